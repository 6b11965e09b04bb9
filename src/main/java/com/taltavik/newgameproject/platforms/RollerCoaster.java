/*
 * Drives a roller coaster whose cars each follow their own copy of one path behind a snake-shaped
 * collision. While active, each update reads the angle of the front segment, adjusts a shared
 * speed within 1 to 3, hands it to snakeCollision and advances every car by it. A switch turns the
 * coaster on or off, and reaching the path's end turns it off and marks the snake as collided.
 * reset rewinds the path, rebuilds each car's path and leaves the coaster inactive.
 */
package com.taltavik.newgameproject.platforms;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.SnakeCollision;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;

public class RollerCoaster extends GameObject {

    public boolean canUpdate = true;
    public float frontCarAngle;
    public SnakeCollision snakeCollision;
    public boolean active = true;
    public float frontEdgeVelocity;

    public ArrayList cars;

    public RollerCoaster(EntityMapInfo eme) {
        super(308, eme);
        ID = 308;
        // snakeCollision is dereferenced here, so it must already be set when the super
        // constructor returns.
        snakeCollision.owner = this;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean save) {
        this.active = save;
    }

    public boolean deallocating = false;

    /**
     * The deallocating flag blocks nested calls while the snake collision and each non-null car
     * are disposed.
     */
    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        if (snakeCollision != null) {
            snakeCollision._deallocateClass();
        }
        snakeCollision = null;
        if (cars != null) {
            for (int i = 0; i < cars.count(); i++) {
                if (cars.get(i) != null) {
                    ((CoasterCar) cars.get(i)).dispose();
                }
            }
            cars.clear();
        }

        cars = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void deallocate() {
        return;
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Aims velocity at the path's current target vertex before the indices are rewound. Each car
     * then gets its own PathWay copy, is reset and is aimed at the rewound target. Every car after
     * the first has all its vertex speeds set to 1, so only the front car keeps the map's
     * per-vertex speeds. Needs pathWay and cars to be set.
     */
    public void initialize() {
        Point startPoint = new Point(pathWay.vertices[pathWay.toIndex][0], pathWay.vertices[pathWay.toIndex][1]);
        velocity = Utility.normalizedVector(position, startPoint);

        pathWay.restoreIndices();

        for (int i = 0; i < cars.count(); i++) {
            CoasterCar car = (CoasterCar) cars.get(i);
            car.setPathWay(new PathWay(pathWay));
            car.reset();
            car.getEntity().velocity = Utility.normalizedVector(car.getEntity().position, new Point(pathWay.vertices[pathWay.toIndex][0], pathWay.vertices[pathWay.toIndex][1]));
            if (i > 0) {
                for (int j = 0; j < pathWay.vertexSpeeds.length; j++) {
                    car.getPathWay().vertexSpeeds[j] = 1f;
                }
            }
        }
        Debug.logInfo("Initialise Finish");

    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void onPathEndReached() {
        super.onPathEndReached();
        setActive(false);
        snakeCollision.collided = true;
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String message, float state) {
        if (message.equalsIgnoreCase("isActivated")) {
            // Any non-zero state activates the coaster.
            if (state == 0) {
                setActive(false);
            } else {
                setActive(true);
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        // Cars are drawn first and the snake collision last.
        if (cars == null) return;
        for (int i = 0; i < cars.count(); i++) {
            ((CoasterCar) cars.get(i)).paint(spriteBatch, cameraPosition);
        }
        snakeCollision.paint(spriteBatch, cameraPosition);

    }

    /**
     * frontEdgeVelocity restarts at 1, the lowest value update allows, and the coaster stays
     * inactive until switched on.
     */
    @Override
    public void reset() {
        super.reset();
        pathWay.restoreIndices();
        snakeCollision.collided = false;
        snakeCollision.reset();
        frontEdgeVelocity = 1f;
        if (pathWay != null) {
            pathWay.restoreIndices();
        }
        initialize();
        setActive(false);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        if (isActive()) {
            // Segments are built lazily on the first active update.
            if (snakeCollision.pathWays == null) {
                snakeCollision.initSegments();
            }

            frontCarAngle = -Utility.atan2Deg(snakeCollision.pathWays[0].vertices[snakeCollision.pathWays[0].toIndex][0] - snakeCollision.pathWays[0].vertices[snakeCollision.pathWays[0].fromIndex][0], snakeCollision.pathWays[0].vertices[snakeCollision.pathWays[0].toIndex][1] - snakeCollision.pathWays[0].vertices[snakeCollision.pathWays[0].fromIndex][1]);

            DebugScreenDisplay.addDebugValue("frontCarAngle", frontCarAngle);

            // E.g. an angle of 270 adds 0.03 per frame and 225 adds about 0.021, while 90 takes
            // 0.03 away. An angle of 180 goes to the else branch, where cos 90 is 0, so speed is
            // unchanged.
            if (frontCarAngle > 180) {
                frontEdgeVelocity += Utility.cosDeg(Math.abs(270 - frontCarAngle)) * 0.03f;
            } else {
                frontEdgeVelocity -= Utility.cosDeg(Math.abs(90 - frontCarAngle)) * 0.03f;
            }

            // Clamping keeps the shared speed between 1 and 3.
            if (frontEdgeVelocity > 3) {
                frontEdgeVelocity = 3;
            }
            if (frontEdgeVelocity < 1) {
                frontEdgeVelocity = 1;
            }

            snakeCollision.speed = frontEdgeVelocity;
            snakeCollision.update();

            DebugScreenDisplay.addDebugValue("frontEdgeVelocity", frontEdgeVelocity);
            if (cars == null) {
                DebugScreenDisplay.addDebugValue("RollerCoaster", "Car is empty");
                return;
            }

            for (int i = 0; i < cars.count(); i++) {
                CoasterCar car = (CoasterCar) cars.get(i);
                // Each car's exception is caught and printed, so one failing car does not stop the
                // rest from advancing this frame.
                try {
                    car.advance(snakeCollision.speed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
