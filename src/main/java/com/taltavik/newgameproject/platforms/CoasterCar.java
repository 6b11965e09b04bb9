/*
 * Wraps an Entity as a coaster car that follows a PathWay. advance asks the path for the next
 * velocity, moves the entity by twice that velocity, eases its rotation toward the direction of
 * travel, then calls entity.update. The starting position and rotation are copied at construction,
 * so reset can return the car there after rewinding the path indices. The disposing flag makes a
 * re-entrant dispose call return at once.
 */
package com.taltavik.newgameproject.platforms;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;

public class CoasterCar {
    public Entity entity;
    public boolean disposing = false;
    public boolean reserved = false;
    public boolean reversed;
    public Point initialPosition;
    public float initialRotation;

    public CoasterCar(Entity entity, boolean reversed) {
        this.entity = entity;
        this.reversed = reversed;
        initialPosition = new Point(entity.position);
        initialRotation = entity.rotation;
    }

    public void dispose() {
        if (disposing) return;
        disposing = true;
        if (entity != null) entity._deallocateClass();
        entity = null;
        if (initialPosition != null) initialPosition.dispose();
        initialPosition = null;
        disposing = false;
    }

    // Derives the car angle from the velocity and eases the previous angle towards it.
    public float lerpRotation(Point velocity, float prevAngle) {

        // With both arguments non-negative, the base angle lies in the first quadrant. The
        // branches below mirror it into the quadrant given by the real signs; for x > 0 and y <= 0
        // it stays as computed.
        float angle = Utility.atan2Deg(Math.abs(velocity.x), Math.abs(velocity.y));
        if (velocity.x < 0 && velocity.y < 0) {
            angle = 180 - angle;
        }
        else if (velocity.x < 0 && velocity.y >= 0) {
            angle = 180 + angle;
        }
        else if (velocity.x > 0 && velocity.y > 0) {
            // move the previous angle past 360 so the lerp takes the short way around
            if (prevAngle < 90) prevAngle += 360;
            angle = 360 - angle;
        }


        // A car that is not reversed faces the other way, so its angle is shifted by 180.
        if (!reversed) angle -= 180;
        // Keeps the two angles within 180 of each other before easing. For example, prev 350 and
        // angle 10 differ by 340, so prev becomes -10 and the lerp gives -8 instead of turning
        // almost a full circle.
        if (Math.abs(prevAngle - angle) > 180) {
            prevAngle -= 360;
        }
        DebugScreenDisplay.addDebugValue("Car angle", angle);
        DebugScreenDisplay.addDebugValue("Car prev angle", prevAngle);
        // Each call moves the rotation 10% of the way to the target angle.
        return Utility.lerp(prevAngle, angle, 0.1f);
    }

    public Entity getEntity() {
        return entity;
    }

    public PathWay getPathWay() {
        return entity.pathWay;
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        entity.paint(polygonSpriteBatch, cameraPos);
    }

    public void reset() {
        entity.reset();
        entity.pathWay.restoreIndices();
        entity.position.set(initialPosition);
        entity.rotation = initialRotation;
        entity.update();
    }

    public void setPathWay(PathWay pathWay) {
        entity.pathWay = pathWay;
    }

    public void advance(float dt) {

        // Passes path type 0 and a step of dt*2; the returned velocity replaces the stored one.
        entity.velocity = entity.pathWay.getNextPoint(entity.position, entity.velocity, dt * 2, 0);
        entity.position.x += entity.velocity.x * 2;
        entity.position.y += entity.velocity.y * 2;

        entity.rotation = lerpRotation(entity.velocity, entity.rotation);

        entity.update();
    }

}
