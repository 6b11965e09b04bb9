/*
 * Moves the robo to the candidate platform farthest from the player. enter() stops the robo, picks
 * targetPoly and plays TELEPORT_OUT. When that ends, the robo is placed at a random x on
 * targetPoly, kept inside the view, and TELEPORT_IN plays before state 1 is requested. exit()
 * resets damageTaken, the value StandState compares with teleportDamageThreshold.
 */
package com.taltavik.newgameproject.enemies.semibosses.ninjarobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class TeleportState extends NinjaStates {
    public CollisionPoly targetPoly = null;

    public TeleportState(int id, EnemySemiBossNinjaRobo robo) {
        super(id, robo);
    }

    public boolean disposing18 = false;

    @Override
    public void deallocateState() {
        if (disposing18) return;
        disposing18 = true;
        if (targetPoly != null) targetPoly.dispose();
        targetPoly = null;
        super.deallocateState();
        disposing18 = false;
    }

    @Override
    public void onAnimationComplete(int animID) {
        if (animID == Constants.NINJA_BOSS.TELEPORT_OUT) {
            robo.position.x = PlatformService.randomIntRange((int) (targetPoly.minX + robo.collision.getWidth()), (int) (targetPoly.maxX - robo.collision.getWidth()));
            // If the picked x is off screen, it is pulled back inside the view by
            // animation.getWidth().
            if (CameraController.getViewX() > robo.position.x) {
                // Example: a view x of 1000, a picked x of 900 and an animation width of 150 give
                // x 1150.
                robo.position.x = CameraController.getViewX() + (robo.animation.getWidth());
            } else if (CameraController.getViewEndX() < robo.position.x) {
                robo.position.x = CameraController.getViewEndX() - robo.animation.getWidth();
            }
            // Places the bottom of the collision bounds on targetPoly.minY: with minY 500 and feet
            // 80 below position.y, y becomes 420.
            robo.position.y = targetPoly.minY - (robo.collision.getMaxY() - robo.position.y);
            AdditiveVFX.createAdditiveVFX(AdditiveVFX.BOSS_MUZZLE_6, robo.position.x, robo.position.y, 1, robo);
            robo.animation.play(Constants.NINJA_BOSS.TELEPORT_IN, false, 1);
        } else if (animID == Constants.NINJA_BOSS.TELEPORT_IN) robo.requestState(1);
    }

    @Override
    public void onAnimationEvent(int animationID, float frameNo, String events) {

    }

    @Override
    public void enter() {
        // targetPoly is not cleared on entry, so when no candidate qualifies on a later visit it
        // keeps the previous pick and the null fallback does not apply.
        robo.velocity.x = robo.velocity.y = 0;
        // pick the candidate poly farthest from the player, other than the current one
        float maxDistance = Float.MIN_VALUE;
        // maxDistance starts at Float.MIN_VALUE, the smallest positive float, so a candidate whose
        // center sits exactly on the player (squared distance 0) is never picked.
        for (int i = 0; i < robo.candidatePolys.size(); i++) {
            CollisionPoly poly = (CollisionPoly) robo.candidatePolys.get(i);
            // groundPoly here is this state's own field, set by its update() during an earlier
            // visit and null before the first.
            if (groundPoly == null || groundPoly.collisionId != poly.collisionId) {
                float x = (poly.maxX + poly.minX) / 2f;
                float y = (poly.maxY + poly.minY) / 2f;
                float distance = Utility.squaredDistance(ViewGameplay.player.position.x, ViewGameplay.player.position.y, x, y);
                if (distance > maxDistance) {
                    targetPoly = poly;
                    maxDistance = distance;
                }
            }
        }
        // With no candidate chosen, it falls back to the robo's groundPoly.
        if (targetPoly == null) targetPoly = robo.groundPoly;
        robo.animation.play(Constants.NINJA_BOSS.TELEPORT_OUT, false, 1);
        AdditiveVFX.createAdditiveVFX(AdditiveVFX.TELEPORT, robo.position.x, robo.position.y, 1, robo);
    }

    @Override
    public void exit() {
        robo.damageTaken = 0;
    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        EnemyUtils.applyGravity(robo);
        updateGroundPoly();
        robo.animation.skeleton.skeleton.setFlipX(robo.facingDirection == 1);
        robo.animation.advance();
        robo.collision.updateBounds();
    }
}
