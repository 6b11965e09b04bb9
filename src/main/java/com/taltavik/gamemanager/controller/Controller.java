/*
 * Base class for input controllers. A static pair of type values keeps the current and previous
 * controller type, and each instance owns a TapToHoldConverter for SHOOT. update() ticks that
 * converter before the subclass's onUpdate(), and paint() hands off to the subclass's draw().
 * Static helpers hit-test a point against a rectangle or a bitmap.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * All controllers extend this class.
 * Controller types:
 * 1 : Keyboard
 * 3 : Virtual Joystick
 */

public abstract class Controller {

    /**
     * Per-instance type set by each subclass, e.g. 1 for KeyboardController; it is separate from
     * the static currentType.
     */
    public int type;
    public ControllerListener listener;

    public boolean enabled = false;

    public Controller() {
        tapToHold = new TapToHoldConverter(this, AG2Action.SHOOT);
    }

    public TapToHoldConverter tapToHold;
    public static int previousType, currentType;

    /**
     * Edges count as inside, and the top edge is centre.y minus half the height; e.g. height 10,
     * width 20 and centre (100, 50) accept x 90 to 110 and y 45 to 55, so (110, 55) is inside.
     */
    public static boolean isPointInRect(float rectHeight, float rectWidth, Point rectCentre, int touchX, int touchY) {
        float halfDownSide = rectHeight / 2f;
        float halfRightSide = rectWidth / 2f;

        float topSide = rectCentre.y - halfDownSide;
        float bottomSide = rectCentre.y + halfDownSide;
        float leftSide = rectCentre.x - halfRightSide;
        float rightSide = rectCentre.x + halfRightSide;

        if (touchX < leftSide || touchX > rightSide) {
            return false;
        }
        if (touchY < topSide || touchY > bottomSide) {
            return false;
        }

        return true;
    }

    public static boolean isPointInBitmap(Bitmap bitmap, Point centre, int touchX, int touchY) {
        if (bitmap == null || centre == null) {
            return false;
        }

        return Controller.isPointInRect(bitmap.getHeight(), bitmap.getWidth(), centre, touchX, touchY);
    }

    /**
     * Keeps one step of history: setType(1) then setType(3) leaves previous 1 and current 3, and
     * ControllerManager.restoreType() then swaps them back.
     */
    public static void setType(int t) {
        previousType = currentType;
        currentType = t;
    }

    public static void clearState() {
        previousType = 0;
        currentType = 0;
    }


    public final void paint(PolygonSpriteBatch g) {
        draw(g);
    }
    public final void update() {
        tapToHold.update();
        onUpdate();
    }
    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }

    public abstract void deallocate();
    public abstract void draw(PolygonSpriteBatch g);
    public abstract void onKeyDown(int key);
    public abstract void onKeyUp(int key);
    public abstract void onTouchDown(int x, int y, int id);
    public abstract void onTouchUp(int x, int y, int id);
    public abstract void onTouchDragged(int x, int y, int id);
    public abstract void onStart();
    public abstract void onStop();
    public abstract void onPause();
    public abstract void onUpdate();
}
