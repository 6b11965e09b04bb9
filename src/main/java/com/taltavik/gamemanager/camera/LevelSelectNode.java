/*
 * Camera node for level selection, carrying an area number from the "area" attribute. Each
 * lerpToConfig call moves the camera rect from the start rect toward the active config's rect by
 * linear interpolation. Progress goes up by 0.02 per call, and transitioning ends once it comes
 * within 0.02 of 1.
 */
package com.taltavik.gamemanager.camera;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

public class LevelSelectNode extends CamNode {

    public boolean isReleasing = false;

    public int areaId;

    public LevelSelectNode(String name, Point pos, DictionaryKeyValue map, DictionaryKeyValue attrs) {
        super(name, pos, map, attrs);
        // Integer.parseInt throws NumberFormatException if "area" is missing or not a whole
        // number.
        areaId = Integer.parseInt((String) attrs.get("area"));
    }

    @Override
    public void dispose() {
        if (isReleasing) return;
        isReleasing = true;

        super.dispose();
        isReleasing = false;
    }

    @Override
    public void setStartRect(Rect r) {
        super.setStartRect(r);
        // Restarts the transition from the new start rect.
        transitionProgress = 0;
    }

    @Override
    public void lerpToConfig() {

        // Target width is screen width over camScale, so 1280 / 2 gives 640, and the height
        // follows from the screen aspect.
        float newScale = GameManager.screenWidth / (activeConfig.camScale);
        float newHeight = newScale / screenAspect;
        Rect dest = new Rect(activeConfig.camPosition.x, activeConfig.camPosition.y, newScale, newHeight);
        if (CameraController.lockTarget) {
            playerPosition.x = dest.getCenterX();
            playerPosition.y = dest.getCenterY();
        }

        // About 50 calls take progress from 0 to 1; since the step is added after interpolating,
        // the first call uses 0.
        if (Math.abs(transitionProgress - 1.0f) < 0.02f) {
            transitioning = false;
        }

        cameraRect.setX(Utility.lerp(startRect.getX(), dest.getX(), transitionProgress));
        cameraRect.setY(Utility.lerp(startRect.getY(), dest.getY(), transitionProgress));
        cameraRect.setWidth(Utility.lerp(startRect.getWidth(), dest.getWidth(), transitionProgress));
        cameraRect.setHeight(Utility.lerp(startRect.getHeight(), dest.getHeight(), transitionProgress));
        transitionProgress += 0.02f;

        targetRect.copyFrom(cameraRect);
        // The zoom jumps straight to the config's scale while the rect is still interpolating.
        zoomLevel = activeConfig.camScale;

    }

}
