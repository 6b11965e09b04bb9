/*
 * Runs a chain of leaping attacks aimed at the player. enter() launches an arc toward the player's
 * x, and update() moves the robo, caps its fall and probes for ground with snapToGround(). When
 * FALL completes, the robo dives straight down with raised gravity, speed cap and damage, which
 * exit() puts back. Each LAND either requests state 4 for another jump or, after noOfJumpAttacks
 * landings, plays LAND_END, which then requests state 1.
 */
package com.taltavik.newgameproject.enemies.semibosses.ninjarobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;

public class JumpAttack extends NinjaStates {
    public CollisionPoly landingPoly;
    public int jumpCount;
    /**
     * Distance from position.y to the bottom of the collision bounds, taken at the start of
     * update() from last frame's bounds and used by snapToGround() to rest the feet on the
     * surface.
     */
    public float feetOffset;

    public JumpAttack(int id, EnemySemiBossNinjaRobo robo) {
        super(id, robo);
    }
    public boolean disposing14 = false;

    @Override
    public void deallocateState() {
        if (disposing14) return;
        disposing14 = true;
        if (landingPoly != null) landingPoly.dispose();
        landingPoly = null;
        super.deallocateState();
        disposing14 = false;
    }

    @Override
    public void onAnimationComplete(int animID) {
        if (animID == Constants.NINJA_BOSS.FALL) {
            robo.velocity.y = 6;
            robo.maxVelocityY = 200;
            robo.gravity = 30;
            robo.velocity.x = 0;
            robo.damage = robo.jumpAttackDamage;
        } else if (animID == Constants.NINJA_BOSS.JUMP_START) {
            robo.animation.play(Constants.NINJA_BOSS.JUMP_LOOP, false, -1);
            // landingPoly is read again when the wind-up ends, so it follows the player's platform
            // at takeoff rather than at entry.
            landingPoly = ViewGameplay.player.getGroundPoly();
            if (landingPoly == null) landingPoly = robo.groundPoly;
        } else if (animID == Constants.NINJA_BOSS.LAND_END) {
            robo.faceTowardPlayer();
            robo.requestState(1);
        } else if (animID == Constants.NINJA_BOSS.LAND) {
            robo.faceTowardPlayer();
            // With noOfJumpAttacks 3, the first two landings request state 4 again and the third
            // plays LAND_END.
            jumpCount++;
            if (jumpCount == robo.noOfJumpAttacks) robo.animation.play(Constants.NINJA_BOSS.LAND_END, false, 1);
            else robo.requestState(4);
        }
    }

    @Override
    public void onAnimationEvent(int animationID, float frameNo, String events) {

    }

    @Override
    public void enter() {
        robo.animation.play(Constants.NINJA_BOSS.JUMP_START, false, 1);
        robo.isOnGround = false;
        landingPoly = ViewGameplay.player.getGroundPoly();
        // Coming from state 4, which is what LAND requests to chain a jump, keeps the count; any
        // other previous state starts a new chain.
        if (robo.previousState.stateId != 4) {
            jumpCount = 0;
        }
        if (landingPoly == null) landingPoly = robo.groundPoly;
        // launch toward the player so that the vertical part of the speed rises exactly by distance
        float distance = robo.position.y - CameraController.getViewY();
        // angle = atan(2 * distance / |dx|) and the vertical launch speed works out to sqrt(2 *
        // distance * gravity); distance 200, dx 400, gravity 1 gives 45 degrees and a velocity of
        // about (±20, -20).
        float angle = Utility.atanDeg(distance * 4f / (Math.abs(robo.position.x - ViewGameplay.player.position.x) * 2f));
        float velocity = (float) (Math.sqrt(2f * distance * robo.gravity) / Utility.sinDeg(angle));
        robo.velocity.x = ViewGameplay.player.position.x > robo.position.x ? velocity * Utility.cosDeg(angle) : -velocity * Utility.cosDeg(angle);
        robo.velocity.y = -velocity * Utility.sinDeg(angle);
    }

    @Override
    public void exit() {
        robo.maxVelocityY = robo.defaultMaxVelocityY;
        robo.gravity = robo.defaultGravity;
        robo.damage = robo.acidBodyDamage;
    }

    @Override
    public void onCollide(GameObject other) {
        // Only objects with ID 100 are hurt, using robo.damage, which is jumpAttackDamage only
        // after the dive starts.
        if (other.ID == 100) other.takeDamage(robo);
    }

    @Override
    public void update() {
        feetOffset = robo.collision.getMaxY() - robo.position.y;
        robo.position.x += robo.velocity.x;
        EnemyUtils.applyGravity(robo);
        robo.velocity.y = robo.velocity.y > 90 ? 90 : robo.velocity.y;
        // Probing starts once upward speed drops under 1, near the top of the arc; finding no
        // ground there stops sideways motion and plays FALL.
        if (robo.velocity.y > -1) {
            snapToGround(100);
            if (!robo.isOnGround) {
                robo.animation.play(Constants.NINJA_BOSS.FALL, false, 1);
                robo.velocity.x = 0;
            }
        }
        if (robo.isOnGround && robo.animation.animationId != Constants.NINJA_BOSS.LAND_END) {
            robo.animation.play(Constants.NINJA_BOSS.LAND, false, 1);
            robo.velocity.x = 0;
        }

        robo.animation.skeleton.skeleton.setFlipX(robo.facingDirection == 1);
        robo.animation.advance();
        robo.collision.updateBounds();
    }

    // probes below the feet, halving the probe distance until a landing poly is found
    public void snapToGround(int toGroundY) {
        float y = robo.position.y + (robo.collision.getMaxY() - robo.position.y) + toGroundY;
        CollisionPoly poly = PolygonMap.getInstance().getPolygonAtMasked(robo.position.x, y, CollisionPoly.FLAG_IGNORE_ENEMY);
        // A found poly counts only if it is the landing poly or not skippable, so skippable
        // platforms other than the target are passed through.
        if (poly != null && (landingPoly.collisionId == poly.collisionId || !poly.skippable)) {
            float newY = Utility.closestValue(poly.getYRange(robo.position.x), robo.position.y);
            robo.position.y = (float) Math.ceil(newY - feetOffset);
            robo.isOnGround = true;
            robo.velocity.y = 0;
            return;
        } else if (toGroundY < 10) {
            robo.isOnGround = false;
            return;
        }
        // Probe distances go 100, 50, 25, 13, 7; after the probe at 7 fails, the recursion stops
        // with isOnGround false.
        snapToGround(toGroundY - toGroundY / 2);
    }
}
