/*
 * Places a static bitmap decoration on the map and draws it with a depth-based parallax shift. The
 * constructor reads the first bitmap and the map position, takes the bounding box of the rotated
 * corners, and widens it by a margin that grows with the z depth. paint, the *WithParallax
 * getters, shouldUpdateObject and areObjectBoundsInsideRect all use one offset formula: (view or
 * rect center minus position) times parallaxFactor, zeroed on a locked axis. Drawing needs
 * visibleFlag true and the inherited hide false; visibleFlag is set by the constructor, switch
 * events and setVisibleFlag.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.platform.Bitmap;

public class DecorationImage extends Entity {
    /**
     * Set only while _deallocateClass runs, so a nested call during super._deallocateClass returns
     * at once instead of disposing twice.
     */
    public boolean isDeallocating = false;
    public Bitmap bitmap;
    public float width, height;
    public String[] hideConditions;
    /**
     * Bounds before the parallax widening is added.
     */
    public float baseLeft, baseRight, baseTop, baseBottom;
    /**
     * Negative z over 1000, so a z of 200 gives -0.2; depths within 20 of zero get 0, meaning no
     * parallax.
     */
    public float parallaxFactor;
    /**
     * Axes on which the parallax offset is ignored and the constructor skips widening; both are
     * always true for GUI entities.
     */
    public final boolean lockX, lockY;
    /**
     * Rotated, unwidened bounds relative to position; only areObjectBoundsInsideRect reads them,
     * for the rect with id 1001.
     */
    public float leftOffset, rightOffset, bottomOffset, topOffset;
    public boolean visibleFlag;
    /**
     * Bitmap center, passed as the rotation and scale pivot when drawing.
     */
    public Point origin;

    public DecorationImage(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        bitmap = entityMapInfo.bitmaps[0];
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Absolute scale keeps left below right for a flipped sprite: width 100, scaleX -2 and x
        // 500 give left 400 and right 600.
        left = entityMapInfo.position[0] - width / 2.0f * Math.abs(getScaleX());
        baseLeft = left;
        right = entityMapInfo.position[0] + width / 2.0f * Math.abs(getScaleX());
        baseRight = right;
        top = entityMapInfo.position[1] - height / 2.0f * Math.abs(getScaleY());
        baseTop = top;
        bottom = entityMapInfo.position[1] + height / 2.0f * Math.abs(getScaleY());
        baseBottom = bottom;
        // moveWithPlayer overrides the map z depth, both in the map info and in position.z, before
        // parallaxFactor is derived from it.
        if (entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            entityMapInfo.position[2] = Float.parseFloat(entityMapInfo.attributes.get("moveWithPlayer"));
            position.z = entityMapInfo.position[2];
        }
        if (Math.abs(entityMapInfo.position[2]) > 20f) {
            parallaxFactor = -entityMapInfo.position[2] / 1000.0f;
        } else parallaxFactor = 0.0f;

        lockX = (entityMapInfo.attributes.getOrDefault("lockX", "false")).equals("true") || isGUIEntity;
        lockY = (entityMapInfo.attributes.getOrDefault("lockY", "false")).equals("true") || isGUIEntity;

        // Every corner is turned by minus the magnitude of rotation, about the map position.
        float absRotation = -Math.abs(rotation);

        // rotate the four corners around the map position and take their bounding box
        Point p1 = new Point(right, top);      // right, top
        Point p2 = new Point(left, top);       // left, top
        Point p3 = new Point(right, bottom);   // right, bottom
        Point p4 = new Point(left, bottom);     // left, bottom

        Point temp = new Point();
        temp.x = Utility.rotateX(entityMapInfo.position[0], entityMapInfo.position[1], p1.x, p1.y, absRotation);
        temp.y = Utility.rotateY(entityMapInfo.position[0], entityMapInfo.position[1], p1.x, p1.y, absRotation);
        p1.x = temp.x;
        p1.y = temp.y;
        temp.x = Utility.rotateX(entityMapInfo.position[0], entityMapInfo.position[1], p4.x, p4.y, absRotation);
        temp.y = Utility.rotateY(entityMapInfo.position[0], entityMapInfo.position[1], p4.x, p4.y, absRotation);
        p4.x = temp.x;
        p4.y = temp.y;
        temp.x = Utility.rotateX(entityMapInfo.position[0], entityMapInfo.position[1], p2.x, p2.y, absRotation);
        temp.y = Utility.rotateY(entityMapInfo.position[0], entityMapInfo.position[1], p2.x, p2.y, absRotation);
        p2.x = temp.x;
        p2.y = temp.y;
        temp.x = Utility.rotateX(entityMapInfo.position[0], entityMapInfo.position[1], p3.x, p3.y, absRotation);
        temp.y = Utility.rotateY(entityMapInfo.position[0], entityMapInfo.position[1], p3.x, p3.y, absRotation);
        p3.x = temp.x;
        p3.y = temp.y;
        // computeBounds only takes minima and maxima, so the corner order does not change the
        // result.
        Point vertices[] = {p1, p4, p2, p3};
        // Placeholders; computeBounds overwrites all four with minX, maxX, minY, maxY.
        float xpoints[] = {-1, -1, -1, -1};
        computeBounds(xpoints, vertices);

        left = xpoints[0];
        right = xpoints[1];
        top = xpoints[2];
        bottom = xpoints[3];

        baseLeft = left;
        baseRight = right;
        baseBottom = bottom;
        baseTop = top;

        // Taken before widening, so these offsets describe the tight rotated box.
        leftOffset = left - position.x;
        rightOffset = right - position.x;
        bottomOffset = bottom - position.y;
        topOffset = top - position.y;

        // widen the bounds by the parallax shift along each unlocked axis
        if (Math.abs(entityMapInfo.position[2]) <= 1000) {
            if (!lockX) {
                left -= Math.abs(entityMapInfo.position[2]) /
                        (1000.0f - Math.abs(entityMapInfo.position[2])) * (GameManager.screenWidth * 1.5f + width) / 2;
                right += Math.abs(entityMapInfo.position[2]) /
                        (1000.0f - Math.abs(entityMapInfo.position[2])) * (GameManager.screenWidth * 1.5f + width) / 2;
            }

            if (!lockY) {
                top -= Math.abs(entityMapInfo.position[2]) /
                        (1000.0f - Math.abs(entityMapInfo.position[2])) * (GameManager.screenHeight * 1.5f + height) / 2;
                bottom += Math.abs(entityMapInfo.position[2]) /
                        (1000.0f - Math.abs(entityMapInfo.position[2])) * (GameManager.screenHeight * 1.5f + height) / 2;
            }
        }

        // Visible by default; each of the three checks below hides the image through both flags.
        visibleFlag = true;
        if (Game.isTestBuild && (name.contains("stamina") || name.contains("Stamina"))) {
            visibleFlag = false;
            hide = true;
        }
        if (Game.isPremiumUser && isAdSprite()) {
            visibleFlag = false;
            hide = true;
        }
        if (Game.isRewardReady() && isShopSprite()) {
            visibleFlag = false;
            hide = true;
        }
        origin = new Point(width / 2, height / 2);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        // Read only after all objects exist; hideConditions stays null when the attribute is
        // absent.
        String hideConditionString = entityMapInfo.attributes.get("hideCondition");
        if (hideConditionString != null)
            hideConditions = Utility.splitString(hideConditionString, "\\|");
    }

    /**
     * Strict comparisons, so a point on an edge is outside; this uses the stored, widened bounds
     * without any parallax offset.
     */
    public boolean containsPoint(float x_, float y_) {
        return (x_ > left && x_ < right && y_ > top && y_ < bottom);
    }

    /**
     * Checked by exact name in the constructor to hide these sprites when a reward is ready.
     */
    public final boolean isShopSprite() {
        return name.equals("s_plusSign") || name.equals("s_buy1.005") || name.equals("s_airstrike_small");
    }

    /**
     * Checked by exact name in the constructor to hide these sprites for premium users.
     */
    public final boolean isAdSprite() {
        return name.equals("video") || name.equals("upperPanel_ad") || name.equals("upperPanel_3blocks");
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void update() {
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // The timeline may have moved or rescaled the entity, so the bounds are rebuilt from the
        // new position.
        updateObjectBounds();
    }

    /**
     * Unlike the constructor, this ignores rotation, widens both axes whatever the lock flags are,
     * and leaves the four offset fields unchanged.
     */
    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();

        left = position.x - width / 2.0f * Math.abs(getScaleX());
        baseLeft = left;
        right = position.x + width / 2.0f * Math.abs(getScaleX());
        baseRight = right;
        top = position.y - height / 2.0f * Math.abs(getScaleY());
        baseTop = top;
        bottom = position.y + height / 2.0f * Math.abs(getScaleY());
        baseBottom = bottom;
        if (Math.abs(entityMapInfo.position[2]) <= 1000) {

            left -= Math.abs(entityMapInfo.position[2]) /
                    (1000.0f - Math.abs(entityMapInfo.position[2])) * (GameManager.screenWidth * 1.5f + width) / 2;
            right += Math.abs(entityMapInfo.position[2]) /
                    (1000.0f - Math.abs(entityMapInfo.position[2])) * (GameManager.screenWidth * 1.5f + width) / 2;

            top -= Math.abs(entityMapInfo.position[2]) /
                    (1000.0f - Math.abs(entityMapInfo.position[2])) * (GameManager.screenHeight * 1.5f + height) / 2;
            bottom += Math.abs(entityMapInfo.position[2]) /
                    (1000.0f - Math.abs(entityMapInfo.position[2])) * (GameManager.screenHeight * 1.5f + height) / 2;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 triggeredBy, String param, String data) {
        // Only the visible parameter is handled; any data other than true, in any letter case,
        // hides the image.
        if (param.equalsIgnoreCase("visible")) {
            visibleFlag = data.equalsIgnoreCase("true");
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point offset) {
        // A global switch that stops drawing every decoration image.
        if (!ViewOptimization.decoImageStopped) {
            if (visibleFlag && !hide) {
                // With view center x 1000, position x 600 and factor -0.2, the offset is -80, so
                // the image is drawn 80 units left of its position.
                float parallaxOffsetX = (CameraController.getViewCenterX() - position.x)
                        * (lockX ? 0.0f : parallaxFactor);
                float parallaxOffsetY = (CameraController.getViewCenterY() - position.y)
                        * (lockY ? 0.0f : parallaxFactor);
                // Debug transparency forces alpha 100 of 255; otherwise the tint alpha is scaled
                // to 0-255.
                float alpha = Debug.decorationTransparent ? 100 : (tintColor.a * 255);
                // The top-left corner is position minus half the unscaled size; scale and rotation
                // then act about origin, the bitmap center.
                Bitmap.drawBitmapInternal(polyBatch, bitmap,
                        position.x - width / 2.0f - offset.x + parallaxOffsetX,
                        position.y - height / 2.0f - offset.y + parallaxOffsetY, -1, -1, -1, -1,
                        (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), (int) alpha, origin.x, origin.y, rotation, getScaleX(), getScaleY());
                drawBounds(polyBatch, offset);
            }
        }
    }

    @Override
    public float getLeftWithParallax() {
        // These getters use the center of PolygonMap.updateRect, not the camera view center used
        // in paint.
        return left + (PolygonMap.updateRect.getCenterX() - position.x) * (lockX ? 0.0f : parallaxFactor);
    }

    @Override
    public float getRightWithParallax() {
        return right + (PolygonMap.updateRect.getCenterX() - position.x) * (lockX ? 0.0f : parallaxFactor);
    }

    @Override
    public float getTopWithParallax() {
        return top + (PolygonMap.updateRect.getCenterY() - position.y) * (lockY ? 0.0f : parallaxFactor);
    }

    @Override
    public float getBottomWithParallax() {
        return bottom + (PolygonMap.updateRect.getCenterY() - position.y) * (lockY ? 0.0f : parallaxFactor);
    }

    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch polyBatch, Point offset) {
        float parallaxOffsetX = (PolygonMap.updateRect.getCenterX() - position.x) * (lockX ? 0.0f : parallaxFactor);
        float parallaxOffsetY = (PolygonMap.updateRect.getCenterY() - position.y) * (lockY ? 0.0f : parallaxFactor);
        // Each edge is drawn in its own color so it can be told apart; nothing is drawn unless the
        // grid debug flag is on.
        if (Debug.showGrid) {
            Bitmap.drawLine(polyBatch, left + parallaxOffsetX - offset.x, top + parallaxOffsetY - offset.y,
                    left + parallaxOffsetX - offset.x, bottom + parallaxOffsetY - offset.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(polyBatch, right + parallaxOffsetX - offset.x, top + parallaxOffsetY - offset.y,
                    right + parallaxOffsetX - offset.x, bottom + parallaxOffsetY - offset.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(polyBatch, right + parallaxOffsetX - offset.x, top + parallaxOffsetY - offset.y,
                    left + parallaxOffsetX - offset.x, top + parallaxOffsetY - offset.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(polyBatch, right + parallaxOffsetX - offset.x, bottom + parallaxOffsetY - offset.y,
                    left + parallaxOffsetX - offset.x, bottom + parallaxOffsetY - offset.y, 3, 0, 0, 255, 255);

        }
    }

    @Override
    public boolean shouldUpdateObject(Rect updateRect) {
        float parallaxOffsetX = (updateRect.getCenterX() - position.x) * (lockX ? 0.0f : parallaxFactor);
        float parallaxOffsetY = (updateRect.getCenterY() - position.y) * (lockY ? 0.0f : parallaxFactor);
        // Overlap test on the widened bounds shifted by the offset; touching edges do not count as
        // overlap.
        return (left + parallaxOffsetX < updateRect.right && right + parallaxOffsetX > updateRect.left && top + parallaxOffsetY < updateRect.bottom && bottom + parallaxOffsetY > updateRect.top);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect updateRect) {
        // Rect id 1001 is tested against the camera view center and the tight offsets; every other
        // rect uses the widened bounds through shouldUpdateObject.
        if (updateRect.id == 1001) {

            float parallaxOffsetX = (CameraController.getViewCenterX() - position.x) * (lockX ? 0.0f : parallaxFactor);
            float parallaxOffsetY = (CameraController.getViewCenterY() - position.y) * (lockY ? 0.0f : parallaxFactor);

            float left_ = parallaxOffsetX + position.x + leftOffset;
            float right_ = parallaxOffsetX + position.x + rightOffset;
            float top_ = parallaxOffsetY + position.y + topOffset;
            float bottom_ = parallaxOffsetY + position.y + bottomOffset;

            return (left_ < updateRect.right && right_ > updateRect.left && top_ < updateRect.bottom && bottom_ > updateRect.top);
        }

        return shouldUpdateObject(updateRect);
    }

    @Override
    public void animationStateComplete(int track) {

    }

    @Override
    public void animationEvent(int track, float time, String event) {

    }

    @Override
    public void onExternalEvent(int code, Entity parent) {

    }

    public final void computeBounds(float xpoints[], Point vertices[]) {
        // Seeding with the first vertex makes the result valid without sentinels; revisiting index
        // 0 in the loop changes nothing.
        xpoints[0] = xpoints[1] = vertices[0].x;
        xpoints[2] = xpoints[3] = vertices[0].y;
        for (int i = 0; i < vertices.length; i++) {

            if (vertices[i].x < xpoints[0])
                xpoints[0] = vertices[i].x;

            if (vertices[i].x > xpoints[1])
                xpoints[1] = vertices[i].x;

            if (vertices[i].y < xpoints[2])
                xpoints[2] = vertices[i].y;

            if (vertices[i].y > xpoints[3])
                xpoints[3] = vertices[i].y;
        }
    }

    public void setVisibleFlag(boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    @Override
    public void _deallocateClass() {
        // Resetting the flag at the end lets a later call run again, though bitmap and origin are
        // already null by then.
        if (isDeallocating) return;
        isDeallocating = true;
        hideConditions = null;
        if (bitmap != null) {
            // The bitmap is disposed here, not just dropped, before the reference is cleared.
            bitmap.dispose();
        }
        bitmap = null;
        if (origin != null) origin.dispose();
        origin = null;
        // The superclass is torn down only after this class has released its own resources.
        super._deallocateClass();
        isDeallocating = false;
    }

}
