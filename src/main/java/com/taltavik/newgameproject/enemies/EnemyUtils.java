/*
 * Static helpers that move an enemy, resolve it against the shared PolygonMap and measure it
 * against the player. Movement helpers read position, velocity, movingDirection and deltaTime from
 * the Enemy and write position back. Collision helpers probe points on the edges of the enemy's
 * collision box and cache the polygon they find in belowCollisionPoly, sideCollisionPoly or
 * aboveCollisionPoly, which is passed back to findPolygonNearby on the next call. They also set
 * isOnGround or canMoveForward, which the combo methods read right after, so a check must run
 * before the move that depends on it. Feet sit at position.y plus half the box height, so larger y
 * is lower here, and gravity adds to velocity.y.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

/**
 * Shared movement, collision, and utility methods for enemies.
 */
public class EnemyUtils {

    // =================================================================
    // 1. PHYSICS & MOVEMENT HELPERS
    // =================================================================

    public static void moveHorizontally(Enemy enemy) {
        // movingDirection supplies the sign and velocity.x is used as a speed; for example
        // direction -1, speed 120 and deltaTime 0.016 move x by -1.92.
        enemy.position.x += enemy.movingDirection * enemy.velocity.x * enemy.deltaTime;
    }

    /**
     * Unlike the horizontal case, velocity.y carries its own sign, so no direction factor is
     * applied.
     */
    public static void moveVertically(Enemy enemy) {
        enemy.position.y += enemy.velocity.y * enemy.deltaTime;
    }

    /**
     * Each axis either reverses or moves on a given call, never both. The bounds tests only fire
     * while the enemy is still heading outward, so an enemy that has overshot moves back inside on
     * the next call. For example, with maxX 500, x 502 and direction +1, the direction flips to
     * -1; on the next call the test is false and the enemy moves left.
     */
    public static void bounceWithinBounds(Enemy enemy, float minX, float maxX, float minY, float maxY) {
        if (isOutOfVerticalBounds(enemy, minY, maxY)) {
            enemy.velocity.y = -enemy.velocity.y;
        } else {
            moveVertically(enemy);
        }

        if (isOutOfHorizontalBounds(enemy, minX, maxX)) {
            enemy.movingDirection = -enemy.movingDirection;
        } else {
            moveHorizontally(enemy);
        }
    }

    public static void applyGravity(Enemy enemy) {
        // With a parent ID of 111 or a carrier parent, gravity is skipped entirely and position is
        // left untouched.
        if (enemy.parent.ID == 111 || Constants.isCarrierObject(enemy.parent.ID)) {
            return;
        }

        // Platform parents and parent ID 9991 are detached before falling, so gravity applies from
        // this call on.
        if (Constants.isPlatformObject(enemy.parent.ID) || enemy.parent.ID == 9991) {
            enemy.breakFromParent();
        }

        // Velocity integrates first and is clamped only on the downward side; for example gravity
        // 900 at deltaTime 0.02 adds 18 per call until maxVelocityY caps it. Upward speed is not
        // limited here.
        if (!enemy.isOnGround) {
            enemy.velocity.y = enemy.velocity.y + enemy.gravity * enemy.deltaTime;
            if (enemy.velocity.y > enemy.maxVelocityY) {
                enemy.velocity.y = enemy.maxVelocityY;
            }
            enemy.position.y += enemy.velocity.y * enemy.deltaTime;
        }
    }

    // =================================================================
    // 2. COLLISION POLYGON HANDLING
    // =================================================================

    public static void updateBelowCollisionPoly(Enemy enemy) {
        // The probe point is the bottom centre of the box. The cached belowCollisionPoly is handed
        // to findPolygonNearby as a starting hint.
        float feetX = enemy.position.x;
        float feetY = enemy.position.y + (enemy.collision.getHeight() / 2.0f);

        CollisionPoly poly = PolygonMap.getInstance().findPolygonNearby(feetX, feetY, CollisionPoly.FLAG_IGNORE_ENEMY, enemy.belowCollisionPoly);

        // When nothing is found at the feet, a masked lookup at the top edge of the box is tried
        // instead. A death collider at either point deals 999 damage.
        if (poly == null) {
            float abdominalY = enemy.position.y - (enemy.collision.getHeight() / 2.0f);
            poly = PolygonMap.getInstance().getPolygonAtMasked(feetX, abdominalY, CollisionPoly.FLAG_IGNORE_ENEMY);
            if (poly != null && poly.isDeathCollider) {
                enemy.takeDamage(null, 999.0f);
            }
        } else if (poly.isDeathCollider) {
            enemy.takeDamage(null, 999.0f);
        }

        // A miss leaves the previous cached polygon in place rather than clearing it.
        if (poly != null) {
            enemy.belowCollisionPoly = poly;
        }
    }

    /**
     * The right edge is probed first with the cached side polygon. If that finds nothing, the left
     * edge is tried with a plain masked lookup, using the same death-collider and caching rules as
     * updateBelowCollisionPoly.
     */
    public static void updateSideCollisionPoly(Enemy enemy) {
        float sideX = enemy.position.x + (enemy.collision.getWidth() / 2.0f);
        float sideY = enemy.position.y;

        CollisionPoly poly = PolygonMap.getInstance().findPolygonNearby(sideX, sideY, CollisionPoly.FLAG_IGNORE_ENEMY, enemy.sideCollisionPoly);

        if (poly == null) {
            sideX = enemy.position.x - (enemy.collision.getWidth() / 2.0f);
            poly = PolygonMap.getInstance().getPolygonAtMasked(sideX, sideY, CollisionPoly.FLAG_IGNORE_ENEMY);
            if (poly != null && poly.isDeathCollider) {
                enemy.takeDamage(null, 999.0f);
            }
        } else if (poly.isDeathCollider) {
            enemy.takeDamage(null, 999.0f);
        }

        if (poly != null) {
            enemy.sideCollisionPoly = poly;
        }
    }

    // =================================================================
    // 3. VERTICAL MOVEMENT, FALL & LANDING
    // =================================================================

    public static void updateVerticalMovement(Enemy enemy) {
        // This pairing lands through updateGroundCollision, which snaps without slope rotation.
        applyGravity(enemy);
        updateGroundCollision(enemy);
    }

    /**
     * This pairing lands through snapToGround, which also tilts the enemy to the slope.
     */
    public static void updateFallingAndLanding(Enemy enemy) {
        applyGravity(enemy);
        updateGroundSnap(enemy);
    }

    public static boolean hasGroundAhead(Enemy enemy) {
        // The probes sit at the leading lower corner, and the mask also excludes death colliders,
        // so lethal ground never counts as ground ahead.
        CollisionPoly poly = PolygonMap.getInstance().getPolygonAtMasked(
            enemy.position.x + (enemy.movingDirection * (enemy.collision.getWidth() * 0.5f)),
            enemy.position.y + (enemy.collision.getHeight() / 2.0f),
            CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH_COLLIDER
        );

        // On a platform or carrier parent that has a collision shape, that shape alone decides the
        // result and the map probe is ignored.
        if (Constants.isPlatformObject(enemy.parent.ID) || Constants.isCarrierObject(enemy.parent.ID)) {
            if (((GameObject) enemy.parent).collision != null) {
                return ((GameObject) enemy.parent).collision.containsPoint(
                    enemy.position.x + (enemy.movingDirection * (enemy.collision.getWidth() * 0.5f)),
                    enemy.position.y + (enemy.collision.getHeight() / 2.0f)
                );
            }
        }

        // The result is true if any of three depths hits: the feet (0.5 of height), 0.6 and 0.75.
        // With a height of 100, a drop of up to 25 units below the feet still counts as ground, so
        // small steps down are not treated as ledges.
        if (poly == null && PolygonMap.getInstance().getPolygonAtMasked(
                enemy.position.x + (enemy.movingDirection * (enemy.collision.getWidth() * 0.5f)),
                enemy.position.y + (enemy.collision.getHeight() * 0.6f),
                CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH_COLLIDER
            ) == null) {
            return PolygonMap.getInstance().getPolygonAtMasked(
                enemy.position.x + (enemy.movingDirection * (enemy.collision.getWidth() * 0.5f)),
                enemy.position.y + (enemy.collision.getHeight() * 0.75f),
                CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH_COLLIDER
            ) != null;
        }

        return true;
    }

    public static void checkForwardMovement(Enemy enemy) {
        // The probe point is the leading edge plus this call's travel, at centre height; for
        // example x 100, width 40, speed 200, deltaTime 0.05 and direction +1 give 100 + (20 + 10)
        // = 130.
        float forwardX = enemy.position.x + ((enemy.collision.getWidth() / 2.0f) + (enemy.velocity.x * enemy.deltaTime)) * enemy.movingDirection;
        float forwardY = enemy.position.y;

        CollisionPoly poly = PolygonMap.getInstance().findPolygonNearby(forwardX, forwardY, CollisionPoly.FLAG_IGNORE_ENEMY, enemy.sideCollisionPoly);

        // With no wall ahead, a living grounded enemy stops only at a ledge. Airborne enemies and
        // those with currentHP at or below zero are always allowed forward.
        if (poly == null) {
            if (enemy.isOnGround) {
                if (enemy.currentHP > 0 && !hasGroundAhead(enemy)) {
                    enemy.canMoveForward = false;
                } else {
                    enemy.canMoveForward = true;
                }
            } else {
                enemy.canMoveForward = true;
            }
            return;
        }

        enemy.sideCollisionPoly = poly;

        // facingDirection is pointed toward the polygon's first vertex x before the 999 damage.
        // Processing then continues, so a death collider still blocks below.
        if (poly.isDeathCollider) {
            enemy.facingDirection = poly.position[0] > enemy.position.x ? 1 : -1;
            enemy.takeDamage(null, 999.0f);
        }

        // A hurt polygon without collision never blocks movement; it only deals its damage.
        if (poly.isHurtNoCollision) {
            enemy.canMoveForward = true;
            enemy.takeDamage(null, poly.damage);
            return;
        }

        // Intersections come as pairs, and only even indices are candidates. The loop keeps the
        // one nearest the predicted leading edge, the same point that was probed above.
        float[] rangeX = poly.getXIntersectionsExtended(enemy.position.y);
        int i = 0;

        for (int j = 2; j < rangeX.length; j += 2) {
            float distX2Closest = Math.abs(enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() / 2.0f + enemy.movingDirection * enemy.velocity.x * enemy.deltaTime - rangeX[i]);
            float distX2next = Math.abs(enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() / 2.0f + enemy.movingDirection * enemy.velocity.x * enemy.deltaTime - rangeX[j]);
            if (distX2Closest > distX2next) {
                i = j;
            }
        }

        // When the paired value times movingDirection lies strictly between -60 and 0, the enemy
        // stops in place and its speed is zeroed. For example, direction -1 with a paired value of
        // 30 gives -30, which is in range.
        if (rangeX[i + 1] * enemy.movingDirection < 0 && rangeX[i + 1] * enemy.movingDirection > -60) {
            enemy.canMoveForward = false;
            enemy.velocity.x = 0;
        } else {
            // Otherwise the enemy is pushed back so its leading edge rests on the intersection;
            // for example an intersection at 130 with width 40 and direction +1 gives x 110.
            // Either branch leaves canMoveForward false, so any wall contact blocks.
            enemy.position.x = rangeX[i] + (-enemy.movingDirection * enemy.collision.getWidth() / 2.0f);
            enemy.canMoveForward = false;
        }
    }

    public static void checkSideClear(Enemy enemy) {
        // This uses the same probe point as checkForwardMovement but adds death colliders to the
        // mask. It has no ledge test, deals no damage and does not update the cache; any polygon
        // found blocks.
        float forwardX = enemy.position.x + ((enemy.collision.getWidth() * 0.5f) + (enemy.velocity.x * enemy.deltaTime)) * enemy.movingDirection;
        float forwardY = enemy.position.y;

        CollisionPoly poly = PolygonMap.getInstance().findPolygonNearby(forwardX, forwardY, CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH_COLLIDER, enemy.sideCollisionPoly);
        if (poly == null) {
            enemy.canMoveForward = true;
        } else {
            enemy.canMoveForward = false;
        }
    }

    public static boolean handleCeilingCollision(Enemy enemy) {
        float posX = enemy.position.x;
        float posY = enemy.position.y - (enemy.collision.getHeight() / 2.0f);

        // The probe is the top centre of the box, using the cached polygon above as the hint.
        CollisionPoly poly = PolygonMap.getInstance().findPolygonNearby(posX, posY, CollisionPoly.FLAG_IGNORE_ENEMY, enemy.aboveCollisionPoly);

        if (poly != null) {
            enemy.aboveCollisionPoly = poly;
            // The top edge is placed on the polygon's Y value nearest the probe, and the position
            // is rounded up with ceil, which moves it downward. For example, topY 200.4 with
            // height 60 gives ceil(230.4) = 231.
            float topY = Utility.closestValue(poly.getYRange(posX), posY);
            enemy.position.y = (float) Math.ceil(topY + (enemy.collision.getHeight() / 2.0f));
            return true;
        }

        return false;
    }

    // =================================================================
    // CHECKS & BOUNDS
    // =================================================================

    public static boolean isOutOfHorizontalBounds(Enemy enemy, float minX, float maxX) {
        // A position outside the range counts only while moving further out, which lets
        // bounceWithinBounds return without flipping every call.
        return (enemy.movingDirection > 0 && enemy.position.x > maxX) || (enemy.movingDirection < 0 && enemy.position.x < minX);
    }

    public static boolean isOutOfVerticalBounds(Enemy enemy, float minY, float maxY) {
        return (enemy.velocity.y > 0 && enemy.position.y > maxY) || (enemy.velocity.y < 0 && enemy.position.y < minY);
    }

    /**
     * Reusable combo: face the player, check collision ahead, move if clear.
     * Returns true if the way ahead is blocked.
     */
    public static boolean tryMoveForward(Enemy enemy) {
        // faceTowardPlayer runs before the check, so any change it makes to the direction is what
        // the probe uses.
        enemy.faceTowardPlayer();
        checkForwardMovement(enemy);

        if (enemy.canMoveForward) {
            moveHorizontally(enemy);
            return false;
        } else {
            return true; // blocked
        }
    }

    /**
     * Simpler version using checkSideClear instead of checkForwardMovement.
     */
    public static boolean tryMoveForwardSimple(Enemy enemy) {
        enemy.faceTowardPlayer();
        checkSideClear(enemy);

        if (enemy.canMoveForward) {
            moveHorizontally(enemy);
            return false;
        } else {
            return true; // blocked
        }
    }

    // =================================================================
    // 5. TARGETING & MATH
    // =================================================================

    public static float distanceToMainPlayer(float x, float y) {
        return (float) Utility.negatedAngle(x, y, ViewGameplay.player.rotatorPoint.x, ViewGameplay.player.rotatorPoint.y);
    }

    public static float distanceToGivenPlayer(float x, float y, Player player) {
        return (float) Utility.negatedAngle(x, y, player.rotatorPoint.x, player.rotatorPoint.y);
    }

    public static float getMainBoneDistance(Enemy enemy) {
        return getBoneDistance(enemy, enemy.aimBone);
    }

    /**
     * A missing bone is reported through GameError, and -1 is returned as a sentinel instead of a
     * measurement.
     */
    public static float getBoneDistance(Enemy enemy, Bone bone) {
        if (bone == null) {
            GameError.showError("Bone Not found for enemy " + enemy);
            return -1;
        }
        return distanceToMainPlayer(bone.getWorldX(), bone.getWorldY());
    }

    public static float getTipBoneDistance(Enemy enemy) {
        // The skeleton's root bone is used as the reference point here.
        Bone boneTip = enemy.animation.skeleton.skeleton.getRootBone();
        return distanceToMainPlayer(boneTip.getWorldX(), boneTip.getWorldY());
    }

    public static boolean isPlayerInRange(Enemy enemy) {
        // Enemy ID 43 checks only horizontal distance, within 1.2 animation widths.
        if (enemy.ID == 43) {
            return Math.abs(ViewGameplay.player.position.x - enemy.position.x) < enemy.animation.getWidth() * 1.2f;
        } else {
            // All other enemies need both tests to pass; with an animation width of 100 and height
            // of 80, the player must be within 290 horizontally and 96 vertically.
            return Math.abs(ViewGameplay.player.position.x - enemy.position.x) < enemy.animation.getWidth() * 2.9f &&
                   Math.abs(ViewGameplay.player.position.y - enemy.position.y) < enemy.animation.getHeight() * 1.2f;
        }
    }

    // =================================================================
    // 6. DRAW & ANIMATION
    // =================================================================

    public static void draw(Enemy enemy, PolygonSpriteBatch p, Point cameraOffset) {
        // The skeleton is drawn before any colour is set, so a colour set here shows from the next
        // draw call onward.
        SpineSkeleton.drawAt(p, enemy.animation.skeleton.skeleton, cameraOffset);
        if (enemy.tintColor != null) {
            enemy.animation.skeleton.skeleton.setColor(enemy.tintColor);
        }
        // Because this runs after the tint, flashColor overrides tintColor whenever givesPowerUp
        // is set.
        if (enemy.givesPowerUp) {
            enemy.animation.skeleton.skeleton.setColor(enemy.flashColor);
        }
        if (enemy.collision != null) {
            enemy.collision.debugRender(p, cameraOffset);
        }
    }

    public static void turnAroundAtWall(Enemy enemy) {
        // checkForwardMovement reports both walls and ledges as blocked, so the enemy turns at
        // either one.
        checkForwardMovement(enemy);

        if (!enemy.canMoveForward) {
            // Both directions are negated independently, so their relation to each other is kept.
            enemy.movingDirection = -enemy.movingDirection;
            enemy.facingDirection = -enemy.facingDirection;
        } else {
            moveHorizontally(enemy);
        }
    }

    // =================================================================
    // SHARED COLLISION HELPERS
    // =================================================================

    /**
     * Cast a downward ray from the bottom of the collision box,
     * check DictionaryKeyValue polygons at enemy position for hurt types,
     * then find nearby below-collision poly and snap position.
     * Returns the found CollisionPoly or null.
     */
    public static CollisionPoly updateGroundCollision(Enemy enemy) {
        return updateGroundCollisionAt(enemy, enemy.collision.getHeight() / 2.0f);
    }

    /**
     * Ground collision with configurable Y offset for the check point.
     */
    public static CollisionPoly updateGroundCollisionAt(Enemy enemy, float checkYOffset) {
        // On a platform parent that has a collision shape, grounding is whether the leading lower
        // corner, or failing that the trailing one, lies inside the parent's shape. Null is
        // returned without any map lookup or damage.
        if (Constants.isPlatformObject(enemy.parent.ID)) {
            if (((GameObject) enemy.parent).collision != null) {
                enemy.isOnGround = ((GameObject) enemy.parent).collision.containsPoint(
                    enemy.position.x + enemy.movingDirection * (enemy.collision.getWidth() * 0.5f),
                    enemy.position.y + checkYOffset
                );
                if (!enemy.isOnGround) {
                    enemy.isOnGround = ((GameObject) enemy.parent).collision.containsPoint(
                        enemy.position.x - enemy.movingDirection * (enemy.collision.getWidth() * 0.5f),
                        enemy.position.y + checkYOffset
                    );
                }
                return null;
            }
        }

        float rayX = enemy.position.x;
        float rayY = enemy.position.y + checkYOffset;

        // Damage from hurt polygons in the cell that contain the check point
        DictionaryKeyValue dictionary = PolygonMap.getInstance().getCellPolygons(rayX, rayY);
        // The cell scan only runs when the cell holds more than one polygon. A hurt polygon that
        // contains the point can deal damage here and again in the nearby check below.
        if (dictionary != null && dictionary.size() > 1) {
            Iterator iterator = dictionary.keyIterator();
            CollisionPoly polygon;
            while (iterator.moveNext()) {
                polygon = (CollisionPoly) dictionary.get((Integer) iterator.getCurrent());
                if ((polygon.isHurtNoCollision || polygon.isHurt) && polygon.containsPoint2(rayX, rayY)) {
                    if (enemy.isHuman) {
                        enemy.takeDamageFromCollider(polygon, polygon.damage);
                    } else {
                        enemy.takeDamage(null, polygon.damage);
                    }
                }
            }
        }

        CollisionPoly poly = PolygonMap.getInstance().findPolygonNearby(rayX, rayY, CollisionPoly.FLAG_IGNORE_ENEMY, enemy.belowCollisionPoly);
        if (poly != null) {
            // A death collider returns without snapping or changing isOnGround. Shock deals the
            // polygon's damage to humans and 9999 to others. Any other death collider sets
            // movingDirection toward its first vertex x, faces the enemy the opposite way, and
            // deals 9999.
            if (poly.isDeathCollider) {
                if (poly.isShock) {
                    if (enemy.isHuman) {
                        enemy.takeDamageFromCollider(poly, poly.damage);
                    } else {
                        enemy.takeDamage(null, 9999.0f);
                    }
                } else {
                    enemy.movingDirection = poly.position[0] > enemy.position.x ? 1 : -1;
                    enemy.facingDirection = -enemy.movingDirection;
                    enemy.takeDamage(null, 9999.0f);
                }
                return poly;
            }
            if (poly.isHurt || poly.isHurtNoCollision) {
                if (enemy.isHuman) {
                    enemy.takeDamageFromCollider(poly, poly.damage);
                } else {
                    enemy.takeDamage(null, poly.damage);
                }
                // After dealing damage, a hurt polygon without collision is not ground, while a
                // plain hurt polygon falls through and is landed on.
                if (poly.isHurtNoCollision) {
                    enemy.isOnGround = false;
                    return null;
                }
            } else if (poly.isMoving && poly.isSolid) {
                poly.movingDecoration.addChild(enemy);
            }
            float[] rangeY = poly.getYRange(rayX);
            float landingY = Utility.closestValue(rangeY, rayY);
            // The check point is placed on the nearest Y value of the polygon, then rounded up;
            // for example landingY 300.2 with offset 25 gives ceil(275.2) = 276.
            enemy.position.y = (float) Math.ceil(landingY - checkYOffset);
            enemy.isOnGround = true;
            enemy.belowCollisionPoly = poly;
            return poly;
        }
        enemy.isOnGround = false;
        return null;
    }

    /**
     * Cast a downward ray to find ground below, handle death/hurt/moving types,
     * snap Y position, and apply slope rotation. Uses enemy.collision.getHeight().
     * Wraps the more advanced snapToGround() with slope rotation support.
     */
    public static void updateGroundSnap(Enemy enemy) {
        // The full box height is passed, and snapToGround halves it for the probe.
        snapToGround(enemy, enemy.collision.getHeight());
    }

    /**
     * Variant of updateGroundSnap that uses a custom height instead of enemy.collision.getHeight().
     * Includes DictionaryKeyValue hurt polygon checking and slope rotation.
     */
    public static void snapToGround(Enemy enemy, float height) {
        float posX = enemy.position.x;
        float posY = enemy.position.y;
        float rayX = posX;
        // The height parameter is a full height, so the probe sits at half of it below the centre.
        float rayY = posY + (height / 2.0f);

        // A platform or carrier parent with a collision shape counts as ground outright, with no
        // probe, damage or rotation.
        if ((Constants.isPlatformObject(enemy.parent.ID) || Constants.isCarrierObject(enemy.parent.ID)) && ((GameObject) enemy.parent).collision != null) {
            enemy.isOnGround = true;
            return;
        }

        // Check DictionaryKeyValue polygons for hurt types
        DictionaryKeyValue dictionary = PolygonMap.getInstance().getCellPolygons(rayX, rayY);
        if (dictionary != null && dictionary.size() > 1) {
            Iterator iterator = dictionary.keyIterator();
            CollisionPoly polygon;
            while (iterator.moveNext()) {
                polygon = (CollisionPoly) dictionary.get((Integer) iterator.getCurrent());
                if ((polygon.isHurtNoCollision || polygon.isHurt) && polygon.containsPoint2(rayX, rayY)) {
                    if (enemy.isHuman) {
                        enemy.takeDamageFromCollider(polygon, polygon.damage);
                    } else {
                        enemy.takeDamage(null, polygon.damage);
                    }
                }
            }
        }

        // Find ground poly below
        CollisionPoly poly = PolygonMap.getInstance().findPolygonNearby(rayX, rayY, CollisionPoly.FLAG_IGNORE_ENEMY, enemy.belowCollisionPoly);
        if (poly != null) {
            // Unlike updateGroundCollisionAt, the cache is set before the type checks, so a death
            // collider is remembered too.
            enemy.belowCollisionPoly = poly;
            // The enemy is turned toward the death collider, takes 9999 damage, and the method
            // returns without changing isOnGround.
            if (poly.isDeathCollider) {
                enemy.movingDirection = poly.position[0] > enemy.position.x ? 1 : -1;
                enemy.facingDirection = -enemy.movingDirection;
                enemy.takeDamage(null, 9999.0f);
                return;
            } else if (poly.isShock) {
                if (enemy.isHuman) {
                    enemy.takeDamageFromCollider(poly, poly.damage);
                } else {
                    enemy.takeDamage(null, poly.damage);
                }
            } else if (poly.isHurt || poly.isHurtNoCollision) {
                if (enemy.isHuman) {
                    enemy.takeDamageFromCollider(poly, poly.damage);
                } else {
                    enemy.takeDamage(null, poly.damage);
                }
                if (poly.isHurtNoCollision) {
                    enemy.isOnGround = false;
                    return;
                }
            } else if (poly.isMoving && poly.isSolid) {
                // For parent ID 111, landFromParachute is called before the enemy is attached to
                // the moving polygon.
                if (enemy.parent != null && enemy.parent.ID == 111) {
                    enemy.landFromParachute();
                }
                poly.movingDecoration.addChild(enemy);
            }

            // Find closest Y intersection
            float[] rangeY = poly.getYIntersectionsExtended(rayX);
            float minY = Math.abs(enemy.position.y - rangeY[0]);
            int closest = 0;
            for (int i = 2; i < rangeY.length; i += 2) {
                float distY = Math.abs(enemy.position.y - rangeY[i]);
                if (distY < minY) {
                    minY = distY;
                    closest = i;
                }
            }

            // Apply slope rotation
            float rotation;
            // An edge angle of 90 gives no tilt; any other angle becomes a rotation scaled by
            // forceMultiplier and signed against movingDirection, so a slope tilts the opposite way
            // for each walking direction.
            if (rangeY[closest + 1] == 90) {
                rotation = 0;
            } else {
                float a2Side = -enemy.movingDirection * rangeY[closest + 1];
                rotation = enemy.forceMultiplier * a2Side;
            }

            // The target is shifted by 360 when it is more than 180 away from the current angle.
            // For example, a current -170 and a target 175 become -170 and -185, so the lerp turns
            // the short way.
            if (Math.abs(enemy.rotation - rotation) > 180) {
                rotation -= 360;
            }
            // A slope steeper than 70 degrees is not landed on. The method returns without
            // snapping or changing isOnGround, and a stunned human has its speed reversed.
            if (Math.abs(rotation) > 70) {
                if (enemy.isHuman && enemy.isInStunAnim()) {
                    enemy.velocity.x = -enemy.velocity.x;
                }
                return;
            }

            // The angle eases 40% of the way per call; from 0 toward 20 it goes to 8, then 12.8.
            enemy.rotation = Utility.lerp(enemy.rotation, rotation, 0.4f);
            // The box bottom is placed on the chosen intersection and rounded up with ceil.
            enemy.position.y = (float) Math.ceil(rangeY[closest] - (height / 2.0f));
            enemy.isOnGround = true;
        } else {
            enemy.isOnGround = false;
        }
    }

    /**
     * Ground collision filtered by a specific collision type.
     * Skips polygons that are skippable and don't match the requested type.
     */
    public static CollisionPoly updateGroundCollisionByType(Enemy enemy, int collisionType, float checkYOffset) {
        // No damage is handled in this variant; only the type filter decides whether the enemy
        // lands.
        float rayX = enemy.position.x;
        float rayY = enemy.position.y + checkYOffset;
        CollisionPoly poly = PolygonMap.getInstance().findPolygonNearby(rayX, rayY, CollisionPoly.FLAG_IGNORE_ENEMY, enemy.belowCollisionPoly);
        if (poly != null) {
            enemy.belowCollisionPoly = poly;
        }
        // A skippable polygon with a different collisionId counts as air, though it stays cached.
        // A non-skippable polygon is always landed on, whatever its type.
        if (poly == null || (collisionType != poly.collisionId && poly.skippable)) {
            enemy.isOnGround = false;
            return null;
        } else {
            float[] rangeY = poly.getYRange(rayX);
            float landingY = Utility.closestValue(rangeY, rayY);
            // The offset point is placed on the nearest Y value and rounded up, as in
            // updateGroundCollisionAt.
            enemy.position.y = (float) Math.ceil(landingY - checkYOffset);
            enemy.isOnGround = true;
            return poly;
        }
    }

}
