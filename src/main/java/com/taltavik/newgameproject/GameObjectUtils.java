/*
 * Static helpers that move GameObjects against the PolygonMap's collision polygons, with y growing
 * downward. They cover capped gravity, snapping a probe point onto the nearest ground surface,
 * easing rotation toward a slope's angle, stopping at walls through canMoveForward, probing for
 * ground ahead and elliptical motion. Most lookups pass the polygon stored on the entity
 * (belowCollisionPoly or sideCollisionPoly) to findPolygonNearby as a hint. The composite calls
 * apply gravity first and then snap, so a fall step that ends inside ground is pulled back onto
 * the surface.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;

public class GameObjectUtils {
    public static void applyGravity(GameObject object) {
        if (object.isOnGround)
            return;

        if (object.parent != null && object.parent.ID == 111)
            return;

        // Velocity builds up by gravity on each airborne call and is then capped: with gravity 0.5
        // and maxVelocityY 8, the cap is reached after 16 calls from rest.
        object.velocity.y += object.gravity;
        if (object.velocity.y > object.maxVelocityY)
            object.velocity.y = object.maxVelocityY;

        object.position.y += object.velocity.y;
    }
    /**
     * A pickup whose parent is being removed breaks away from it, so it falls on its own.
     */
    public static void processParent(GameObject object) {
        if (object.parent != null && object.parent.shouldRemove()) {
            object.breakFromParent();
        }
    }

    /**
     * Falls under gravity and lands on the first ground below, probed height under the centre
     * among the polygons that layerMask lets through.
     */
    public static void applyGravityAndBounce(GameObject object, int height, int layerMask) {
        // Gravity runs before the snap so the snap sees the fallen position and can put the object
        // back on the ground in the same call.
        applyGravity(object);
        snapToGroundOffset(object, height, layerMask);
    }

    public static void applyPhysics(GameObject object) {
        applyGravity(object);
        snapToGround(object);
    }
    public static boolean checkCanStepUp(GameObject entity) {

        PolygonMap polygonMap = PolygonMap.getInstance();
        // Probes a point half the width ahead in movingDirection at 0.5, 0.6 and 0.75 of the
        // height below the centre; a hit at any depth returns true, so a grounded entity stops
        // where all three miss, such as at a ledge.
        CollisionPoly colPoly = polygonMap.getPolygonAtMasked(
                entity.position.x + 0.5f * entity.collision.getWidth() * entity.movingDirection,
                entity.position.y + 0.5f * entity.collision.getHeight(),
                CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH_COLLIDER);

        if (colPoly == null) {
            polygonMap = PolygonMap.getInstance();
            colPoly = polygonMap.getPolygonAtMasked(
                    entity.position.x + 0.5f * entity.collision.getWidth() * entity.movingDirection,
                    entity.position.y + 0.6f * entity.collision.getHeight(),
                    CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH_COLLIDER);

            if (colPoly == null) {
                polygonMap = PolygonMap.getInstance();
                colPoly = polygonMap.getPolygonAtMasked(
                        entity.position.x + 0.5f * entity.collision.getWidth() * entity.movingDirection,
                        entity.position.y + 0.75f * entity.collision.getHeight(),
                        CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH_COLLIDER);

                return colPoly != null;
            }
            return true;
        }
        return true;
    }

    //Checks collisions of the sides and sets whether the entity can move forward
    public static void updateSideCollision(GameObject entity) {

        // Probes one full width plus this frame's speed ahead; for example, width 40, velocity.x 3
        // and direction -1 put the probe 43 units to the left.
        float xOffset = (entity.collision.getWidth() + entity.velocity.x) * entity.movingDirection;

        CollisionPoly collPoly = PolygonMap.getInstance().findPolygonNearby(
                entity.position.x + xOffset,
                entity.position.y, CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH_COLLIDER,
                entity.sideCollisionPoly);

        if (collPoly != null) {
            entity.sideCollisionPoly = collPoly;
            // A bullet passes through polygons marked ignoreBullets.
            if (entity.isBullet && collPoly.ignoreBullets) {
                entity.canMoveForward = true;
                return;
            } else {
                // Intersections come in pairs of x and edge angle; the loop picks the x closest to
                // the front edge after this frame's move.
                float[] intersections = collPoly.getXIntersectionsExtended(entity.position.y);

                int intersectionIndex = 0;

                for (int i = 2; i < intersections.length; i += 2) {
                    if (Math.abs(entity.position.x + entity.movingDirection * entity.collision.getWidth() / 2 + entity.movingDirection * entity.velocity.x - intersections[intersectionIndex]) > Math.abs(entity.position.x + entity.movingDirection * entity.collision.getWidth() / 2 + entity.movingDirection * entity.velocity.x - intersections[i])) {
                        intersectionIndex = i;
                    }
                }

                float angle = intersections[intersectionIndex + 1];
                // When the angle times the direction lies between -60 and 0 (say -30 for direction
                // 1), movement stops without moving the entity; any other angle, such as -90,
                // falls through to the contact clamp.
                if ((angle * entity.movingDirection) < 0 && (angle * entity.movingDirection) > -60) {
                    entity.canMoveForward = false;
                    return;
                }

                //we have checked everything, now just stop entity forward motion
                //set entity position to be just in contact with the poly
                float xReference = intersections[intersectionIndex];
                // The centre is placed half a width behind the edge, so the front side just
                // touches it.
                entity.position.x = xReference + -entity.movingDirection * entity.collision.getWidth() / 2;

                entity.canMoveForward = false;
                return;
            }

        }
        // With no wall ahead, a grounded entity with HP left may only continue if ground is found
        // ahead; an airborne or dead one always may.
        if (entity.isOnGround && entity.currentHP > 0) {
            entity.canMoveForward = checkCanStepUp(entity);
            return;
        }

        entity.canMoveForward = true;
    }

    public static void moveOnCircle(GameObject entity, Point center, float xRadius, float yRadius, float speedInDegrees) {
        // Positions on an ellipse using the angle before it is advanced, so with angle 0 and
        // xRadius 10 the entity is placed at center.x + 10.
        entity.position.x = center.x + Utility.cosDeg(entity.movementAngle) * xRadius;
        entity.position.y = center.y + Utility.sinDeg(entity.movementAngle) * yRadius;

        entity.movementAngle += speedInDegrees;
    }


    public static CollisionPoly snapToGround(GameObject entity) {
        float xPos = entity.position.x;
        // The probe sits at the feet, half the collision height below the centre.
        float yPos = entity.position.y + entity.collision.getHeight() / 2;
        CollisionPoly newPoly = PolygonMap.getInstance().findPolygonNearby(
                xPos,
                yPos,
                CollisionPoly.FLAG_IGNORE_ENEMY,
                entity.belowCollisionPoly);

        if (newPoly != null) {
            // Takes the polygon y at xPos closest to the feet, then places the centre half a
            // height above it, rounded up: surface 100.4 with height 40 gives ceil(80.4) = 81.
            float yPolyPos = Utility.closestValue(newPoly.getYRange(xPos), yPos);
            entity.position.y = (float) Math.ceil(yPolyPos - entity.collision.getHeight() / 2);
            entity.isOnGround = true;
            return newPoly;
        }
        // On a miss the stored hint is cleared; on a hit it is left unchanged.
        entity.belowCollisionPoly = newPoly;
        entity.isOnGround = false;
        return null;
    }


    public static CollisionPoly snapToGroundOffset(GameObject entity, float height, int layerMask) {
        float xPos = entity.position.x;
        float yPos = entity.position.y + height;
        CollisionPoly newPoly = PolygonMap.getInstance().findPolygonNearby(
                xPos,
                yPos,
                layerMask,
                entity.belowCollisionPoly);

        if (newPoly != null) {
            float yPolyPos = Utility.closestValue(newPoly.getYRange(xPos), yPos);
            // Unlike snapToGround, the offset is used whole rather than halved, so height 20 over
            // a surface at 200 puts y at 180.
            entity.position.y = (float) Math.ceil(yPolyPos - height);
            entity.isOnGround = true;
            return newPoly;
        }
        entity.belowCollisionPoly = newPoly;
        entity.isOnGround = false;
        return null;
    }

    public static void alignToSlope(GameObject entity, float collisionReferenceHeight, int layerMask) {
        float xPos = entity.position.x;
        float yPos = entity.position.y;
        float groundedPointYOffset = collisionReferenceHeight / 2;
        // The probe sits half the reference height below the centre, but the nearest surface is
        // chosen by distance from the centre itself.
        CollisionPoly collPoly = PolygonMap.getInstance().findPolygonNearby(xPos, yPos + groundedPointYOffset, layerMask, entity.belowCollisionPoly);

        if (collPoly != null) {
            entity.sideCollisionPoly = collPoly;
            float[] intersections = collPoly.getYIntersectionsExtended(xPos);
            int intersectionIndex = 0;
            float distance = Math.abs(entity.position.y - intersections[intersectionIndex]);
            float nearestDistance = distance;

            for (int i = 2; i < intersections.length; i += 2) {
                distance = Math.abs(entity.position.y - intersections[i]);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    intersectionIndex = i;
                }
            }
            float targetRot = intersections[intersectionIndex + 1];
            // The intersection pairs are y and angle; an angle of 90 gives no tilt, and any other
            // angle is negated for direction 1, so 20 becomes -20.
            if (targetRot == 90)
                targetRot = 0;
            else
                targetRot *= -entity.movingDirection;

            //unroll
            if (Math.abs(entity.rotation - targetRot) > 180) {
                // Pulls the target around when it is more than 180 degrees from the current
                // rotation: rotation -170 with target 170 becomes target -190, so the lerp turns
                // through 20 degrees rather than 340.
                targetRot -= 360;
            }

            //rotate to poly direction
            entity.rotation = Utility.lerp(entity.rotation, targetRot, 0.4f);

            // Rotation has just moved 40% of the way toward the target (0 toward -20 gives -8);
            // the centre is then set half the reference height above the chosen surface, rounded
            // up.
            entity.position.y = (float) Math.ceil(intersections[intersectionIndex] - groundedPointYOffset);
            entity.isOnGround = true;
            return;
        }

        entity.isOnGround = false;
    }

    public static void alignToSlopeByCollision(GameObject entity, int layerMask) {
        alignToSlope(entity, entity.collision.getHeight(), layerMask);
    }

    public static CollisionPoly snapToSlope(GameObject entity, int layerMask) {
        float xPos = entity.position.x;
        // Without a collision shape, the height comes from the top and bottom values scaled by
        // scaleY.
        float height = (entity.collision != null) ? entity.collision.getHeight() : (entity.bottom - entity.top) * entity.getScaleY();
        float yPos = entity.position.y;
        float groundedPointYOffset = height / 2;

        CollisionPoly collPoly = PolygonMap.getInstance().findPolygonNearby(xPos, yPos + groundedPointYOffset, layerMask, entity.belowCollisionPoly);

        if (collPoly != null) {
            entity.sideCollisionPoly = collPoly;
            float[] intersections = collPoly.getYIntersectionsExtended(xPos);
            int intersectionIndex = 0;
            float distance = Math.abs(entity.position.y - intersections[intersectionIndex]);
            float nearestDistance = distance;

            for (int i = 2; i < intersections.length; i += 2) {
                distance = Math.abs(entity.position.y - intersections[i]);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    intersectionIndex = i;
                }
            }
            entity.position.y = (float) Math.ceil(intersections[intersectionIndex] - groundedPointYOffset);
            entity.isOnGround = true;
            return collPoly;
        }

        entity.isOnGround = false;
        return null;
    }

    public static void moveForward(GameObject entity) {

        // velocity.x is treated as a speed magnitude and movingDirection supplies the sign,
        // matching how updateSideCollision uses it.
        entity.position.x += entity.movingDirection * entity.velocity.x;

    }
}
