/*
 * A game object with no sprite that moves by its velocity on every update. The velocity is set by
 * the switch events "speedX", "speedY" and "removeSpeed", and each horizontal change is also
 * passed to the player's setAutoMoveSpeed. The most recent map-built instance is kept in a static
 * field, and the static init and deallocate hooks clear it. Painting shows only the collision
 * bounds, plus a position and movement label in debug mode.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.views.ViewGameplay;

public class SimpleObject extends GameObject {
    public static SimpleObject instance;
    public boolean isDeallocating = false;

    public Point speedLimit;

    /**
     * Sets only the position. Velocity, speedLimit and collision stay unset with this constructor.
     */
    public SimpleObject(float x, float y) {
        super(9999);
        position = new Point(x, y);
    }

    /**
     * Replaces the static instance, so getInstance returns the object built most recently from map
     * data.
     */
    public SimpleObject(EntityMapInfo enemyInfo) {
        super(9999, enemyInfo);
        velocity = new Point(0, 0);
        speedLimit = new Point(0, 0);
        movementSpeed = 0.0f;
        instance = this;
        collision = new CollisionBlender(this, enemyInfo.bounds);
    }

    public static SimpleObject getInstance() {
        return instance;
    }

    public void delayedUpdate() {
    }

    public void animationStateComplete(int objectId) {
    }

    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    public boolean onCollision(GameObject other) {
        return false;
    }

    public void deallocate() {

    }

    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    public void onDestroy() {
    }


    @Override
    public void onSwitchEvent(Switch_v2 sw, String eventName, float delay) {
        // The delay argument carries the speed value. speedLimit keeps the value given while it
        // was still zero: speedX 3 followed by speedX 5 leaves velocity.x at 5 and speedLimit.x at
        // 3.
        if (eventName.equals("speedX")) {
            velocity.x = delay;
            if (speedLimit.x == 0) {
                speedLimit.x = delay;
            }
            ViewGameplay.player.setAutoMoveSpeed(velocity.x);
        }

        if (eventName.equals("speedY")) {
            velocity.y = delay;
            if (speedLimit.y == 0) {
                speedLimit.y = delay;
            }
        }

        // Clears only the x axis. Vertical velocity and speedLimit.y are kept.
        if (eventName.equals("removeSpeed")) {
            velocity.x = 0;
            speedLimit.x = 0;
            ViewGameplay.player.setAutoMoveSpeed(velocity.x);
        }


    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
        collision.debugRender(batch, cameraPos);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        drawPosition(polygonSpriteBatch, point);
        // A negative horizontal velocity is labelled "stopped" as well.
        if (this.velocity.x > 0) {
            drawString(polygonSpriteBatch, "moving", 0, point);
        } else {
            drawString(polygonSpriteBatch, "stopped", 0, point);
        }
    }

    @Override
    public void updateObjectBounds() {
    }

    @Override
    public void update() {
        // Velocity is added once per update with no time scaling. The collision bounds are
        // refreshed after the move so they match the new position.
        position.x += velocity.x;
        position.y += velocity.y;

        collision.updateBounds();
    }

    public boolean shouldUpdateObject(Rect camera) {
        return true;
    }

    public void _deallocateClass() {
        // The flag guards against re-entry while the superclass teardown runs, and it is reset
        // afterward.
        if (isDeallocating)
            return;

        isDeallocating = true;
        if (speedLimit != null) {
            speedLimit.dispose();
        }
        speedLimit = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    public static void _deallocateStatic() {
        if (instance != null) {
            instance._deallocateClass();
        }
        instance = null;
    }

    public static void _initStatic() {
        instance = null;
    }

    public void resetGameObject() {

    }
}
