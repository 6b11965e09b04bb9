/*
 * Provides a debug cursor object that the arrow-style keys move freely around the scene. Static
 * key handlers set or clear four direction flags, and update reads them on the object's own update
 * and moves position by velocity. paint draws a crosshair with corner brackets relative to the
 * camera offset it receives. The object never collides and reports itself as always in bounds, so
 * it is updated wherever the camera is.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;

public class FreeScrollObject extends GameObject {

    /**
     * These flags are shared by every instance; only onKeyPressed and onKeyReleased change them.
     */
    public static boolean upPressed = false, downPressed = false, rightPressed = false, leftPressed = false;

    public FreeScrollObject(float x, float y) {
        super(-1);
        this.position = new Point(x, y);
        // Each update call moves the cursor by 80 units per held direction.
        this.velocity = new Point(80, 80);
    }

    @Override
    public void update() {
        // The else-if chain moves along only one axis per update, with priority up, down, left,
        // right; holding up and left moves only up. Up decreases y.
        if (upPressed) {
            position.y -= velocity.y;
        } else if (downPressed) {
            position.y += velocity.y;
        } else if (leftPressed) {
            position.x -= velocity.x;
        } else if (rightPressed) {
            position.x += velocity.y;
        }
    }

    @Override
    public void delayedUpdate() {

    }
    
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Draws a white crosshair at position minus the camera offset, from a 45-by-5 bar and a
        // 5-by-45 bar.
        Bitmap.fillRect(polygonSpriteBatch, position.x - point.x - 20, position.y - point.y, 45, 5, 255, 255, 255, 255);
        Bitmap.fillRect(polygonSpriteBatch, position.x - point.x, position.y - point.y - 20, 5, 45, 255, 255, 255, 255);

        // Each following pair of bars draws an L-shaped bracket about 150 units from the centre
        // along both axes, framing the cursor.
        Bitmap.fillRect(polygonSpriteBatch, position.x - point.x - 150 , position.y - point.y - 150, 5, 45, 255, 255, 255, 255);
        Bitmap.fillRect(polygonSpriteBatch, position.x - point.x - 150 , position.y - point.y - 150, 45, 5, 255, 255, 255, 255);

        Bitmap.fillRect(polygonSpriteBatch, position.x - point.x + 150 , position.y - point.y + 150, 5, -45, 255, 255, 255, 255);
        Bitmap.fillRect(polygonSpriteBatch, position.x - point.x + 150 - 40, position.y - point.y + 150, 45, 5, 255, 255, 255, 255);

        Bitmap.fillRect(polygonSpriteBatch, position.x - point.x - 150 , position.y - point.y + 150, 5, -45, 255, 255, 255, 255);
        Bitmap.fillRect(polygonSpriteBatch, position.x - point.x - 150 , position.y - point.y + 150, 45, 5, 255, 255, 255, 255);

        Bitmap.fillRect(polygonSpriteBatch, position.x - point.x + 150 , position.y - point.y - 150 + 50, 5, -45, 255, 255, 255, 255);
        Bitmap.fillRect(polygonSpriteBatch, position.x - point.x + 150 - 40, position.y - point.y - 150 + 5, 45, 5, 255, 255, 255, 255);

        // Marks the exact position with a blue 5-by-5 square.
        Bitmap.fillRect(polygonSpriteBatch, position.x - point.x, position.y - point.y, 5, 5, 0, 0, 255, 255);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void onExternalEvent(int i, Entity entity) {

    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void _deallocateClass() {
        // The flag is set before calling super, so a nested call back into this method during
        // teardown returns at once instead of recursing. It is cleared afterwards.
        if(deallocating)
          return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    public boolean deallocating = false;

    public static void onKeyPressed(int keyCode) {
        // Each of the four key codes sets one flag, and onKeyReleased clears the same flag for the
        // same code; other codes are ignored.
        if(keyCode == 114) {
            upPressed = true;
        } else if(keyCode == 115) {
            downPressed = true;
        } else if(keyCode == 117) {
            rightPressed = true;
        } else if(keyCode == 116) {
            leftPressed = true;
        }
    }

    public static void onKeyReleased(int keyCode) {
        if(keyCode == 114) {
            upPressed = false;
        } else if(keyCode == 115) {
            downPressed = false;
        } else if(keyCode == 117) {
            rightPressed = false;
        } else if(keyCode == 116) {
            leftPressed = false;
        }
    }
}
