/*
 * A positioned marker that WaveManager.linkSpawnPoints attaches to managers and waves. Each update
 * places it in one of two ways. When following the camera, it keeps its original offset from the
 * view centre, scaled by zoom. When a parent bone is set, the bone's world position, rotation and
 * scale override that. Map attributes, switch events and cinematic events toggle the axis locks,
 * camera following and an activated flag, and the strike frames, animation indices and flip
 * setting are parsed for other code to read.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.platform.Bitmap;

public class WaveManagerSpawnPoint extends GameObject implements CameraEventListerner {
    public float baseCameraHeight;
    public float offsetY;

    public float baseCameraWidth;
    public float offsetX;

    public boolean lockY;
    public boolean lockX;
    public boolean followCamera;
    public boolean rotateWithParentBone;
    public boolean forwardRotationToEnemy;

    public int[] strikeFrames;
    public int[] animIndices;

    /**
     * Drawn bright in paintDebug when true and dim grey when false.
     */
    public boolean activated;
    public boolean flipEnemy;


    /**
     * Returns null for a missing or empty string; otherwise returns the integers parsed by
     * Utility.parseIntList.
     */
    private int[] parseAnimIndices(String animToSet) {
        if(animToSet == null || animToSet.equals("")) {
           return null;
        }
        return Utility.parseIntList(animToSet);
    }

    /**
     * Unlike parseAnimIndices, only null is rejected; an empty string still goes to parseIntList.
     */
    private int[] parseStrikeFrames(String frames) {
        if(frames == null) {
            return null;
        }

        return Utility.parseIntList(frames);
    }

    public WaveManagerSpawnPoint(EntityMapInfo eInfo) {
        super(379, eInfo);

        // A fixed 100 by 100 box centred on the map position.
        float height = 100;
        float width = 100;

        //Entity Size
        top = this.position.y - height / 2;
        bottom = this.position.y + height / 2;
        right = this.position.x + width / 2;
        left = this.position.x - width / 2;

        lockY = Boolean.parseBoolean(eInfo.attributes.getOrDefault("lockY", "false"));
        lockX = Boolean.parseBoolean(eInfo.attributes.getOrDefault("lockX", "false"));
        followCamera = Boolean.parseBoolean(eInfo.attributes.getOrDefault("followCamera", "false"));

        // The attribute is negated: rotation follows the parent bone unless
        // dontRotateWithParentBone is true.
        rotateWithParentBone = !Boolean.parseBoolean(eInfo.attributes.getOrDefault("dontRotateWithParentBone", "false"));
        // Defaults to true, unlike the other flags.
        forwardRotationToEnemy = Boolean.parseBoolean(eInfo.attributes.getOrDefault("forwardRotationToEnemy", "true"));

        activated = true;

        // Only the constructor registers with CameraController, so turning followCamera on later
        // by an event adds no listener.
        if (followCamera) {
            CameraController.addListener(this);
        }

        strikeFrames = parseStrikeFrames(eInfo.attributes.get("strikeAnimation"));
        animIndices = parseAnimIndices(eInfo.attributes.get("animToSet"));

        flipEnemy = Boolean.parseBoolean(eInfo.attributes.getOrDefault("flipEnemy", "false"));

    }

    private void updateCameraBase() {
        // The base is captured lazily on the first follow update, storing the view size and offset
        // = view centre minus position, so that position = centre minus offset. A zero field means
        // nothing has been captured yet.
        if (baseCameraHeight == 0) {
            baseCameraHeight = CameraController.getViewHeight();
            offsetY = CameraController.getViewCenterY() - this.position.y;
        }

        if (baseCameraWidth == 0) {
            baseCameraWidth = CameraController.getViewWidth();
            offsetX = CameraController.getViewCenterX() - this.position.x;
        }
    }

    //==========COMMON=========//
    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int track) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect camRect) {
        // Always treated as inside and global, so it keeps updating off screen.
        isGlobalEntity = true;
        return true;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onCameraEvent() {
        if (followCamera && baseCameraWidth != 0 && baseCameraHeight != 0) {
            // The offset scales with zoom. For example, an offset of 200 at base width 1000
            // becomes 300 at view width 1500. This waits until updateCameraBase has set the base,
            // since the division is by that base.
            float currentWideScale = CameraController.getViewWidth() / baseCameraWidth;
            float newOffsetX = offsetX * currentWideScale;
            // Creates a position if there is none before writing into it.
            if (position == null) {
                position = new Point();
            }
            this.position.x = (CameraController.getViewCenterX() - newOffsetX);


            float currentHeight = CameraController.getViewHeight();
            float currentHeightScale = currentHeight / baseCameraHeight;
            float newOffsetY = offsetY * currentHeightScale;
            this.position.y = (CameraController.getViewCenterY() - newOffsetY);

            //Entity Size
            top = this.position.y - 50f;
            bottom = this.position.y + 50f;
            right = this.position.x + 50f;
            left = this.position.x - 50f;
        }
    }

    @Override
    public void onCinematicEvent(String s, String[] strings, Cinematic cinematic) {
        // lockX and lockY read the second argument through parseBoolean; followCamera and activate
        // read the first argument and need an exact lowercase "true".
        switch (s) {
            case "lockX":
                lockX = Boolean.parseBoolean(strings[1]);
                break;
            case "lockY":
                lockY = Boolean.parseBoolean(strings[1]);
                break;
            case "followCamera":
                followCamera = strings[0].equals("true");
                break;
            case "activate":
                activated = strings[0].equals("true");
                break;
        }
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch_v2, String param, String value) {
        // Same keys as onCinematicEvent, but takes the value string directly.
        switch (param) {
            case "lockX":
                lockX = Boolean.parseBoolean(value);
                break;

            case "lockY":
                lockY = Boolean.parseBoolean(value);
                break;

            case "followCamera":
                followCamera = value.equals("true");
                break;
            case "activate":
                activated = value.equals("true");
                break;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Resets the box to 100 by 100 around the current position before drawing it.
        float height = 100;
        float width = 100;

        //Entity Size
        top = this.position.y - height / 2;
        bottom = this.position.y + height / 2;
        right = this.position.x + width / 2;
        left = this.position.x - width / 2;
        super.paintDebug(polygonSpriteBatch, point);

        // Full white when activated, grey 96 when not.
        int r = activated ? 255 : 96;
        int g = r;
        int b = r;
        int a = 255;
        // Line width follows the camera zoom step, truncated to an int.
        int lineThickness = (int) CameraController.zoomStep;
        int scaleType = 4;
        float[] point_array =
                {
                        left,
                        top,
                        right,
                        top,
                        right,
                        bottom,
                        left,
                        bottom,

                };
        float[] d = new float[8];
        // Rotates each corner about position by rotation, so the outline matches the point's
        // orientation.
        for (int i = 0; i < 8; i += 2) {
            d[i] = Utility.rotateX(position.x, position.y, point_array[i], point_array[i + 1], rotation);
            d[i + 1] = Utility.rotateY(position.x, position.y, point_array[i], point_array[i + 1], rotation);
        }
        // Offsets by the negated camera point to draw in screen space.
        Bitmap.drawPolygonOutline(polygonSpriteBatch, d, lineThickness, scaleType, r, g, b, a, -point.x, -point.y);

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void update() {
        // Camera following pauses while the camera is locked, and the base is captured before the
        // scaling. With offsetY 200 captured at view height 800, a view height of 400 puts the
        // point 100 units from the centre.
        if (followCamera && !CameraController.isLocked()) {
            updateCameraBase();

            float currentWideScale = CameraController.getViewWidth() / baseCameraWidth;
            float newOffsetX = offsetX * currentWideScale;
            position.x = (CameraController.getViewCenterX() - newOffsetX);


            float currentHeight = CameraController.getViewHeight();
            float currentHeightScale = currentHeight / baseCameraHeight;
            float newOffsetY = offsetY * currentHeightScale;
            position.y = (CameraController.getViewCenterY() - newOffsetY);
        }

        // A parent bone wins over camera following, because this block writes position last.
        if (parentBone != null) {
            // attached to the bone
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if(rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }

            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Snaps to the bone again after a cinematic timeline moves bones, so the point matches the
        // bone's new pose.
        if (parentBone != null) {
            // attached to the bone
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if(rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }
            setScale(parentBone.getScaleX(), parentBone.getScaleY());

        }
    }

    @Override
    public void updateFromParent(float x, float y, float z, float scaleX, float scaleY) {

        // A locked axis ignores the parent's x or y.
        if (lockY) {
            y = 0;
        }

        if (lockX) {
            x = 0;
        }

        // With a bone, x and y are always cleared because update copies the bone position; z is
        // cleared only when rotation follows the bone. Scale still passes through.
        if(parentBone != null) {
            if(rotateWithParentBone) {
                x = 0;
                y = 0;
                z = 0;
            } else {
                x = 0;
                y = 0;
            }
        }

        super.updateFromParent(x, y, z, scaleX, scaleY);
    }

}
