/*
 * Aims and fires a single shot at the player. enter() places a crosshair on the player, and the
 * aim timer starts when AIM_START ends. update() eases the crosshair toward the player until most
 * of that time has passed, then plays SHOOT. A SHOOT animation event spawns the bullet toward the
 * crosshair and marks the crosshair for removal; SHOOT_END then requests state 1.
 */
package com.taltavik.newgameproject.enemies.semibosses.ninjarobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.NinjaBossBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;

public class ShootState extends NinjaStates {
    public int loopCount = 5;
    public float aimTime = 3;
    public CrossHair crossHair;
    /**
     * Built from aimTime during field initialization, so changing aimTime afterward does not
     * change the timer's duration.
     */
    public Timer timer = new Timer(aimTime);
    public ShootState(int id, EnemySemiBossNinjaRobo robo) {
        super(id, robo);
    }

    public boolean disposing15 = false;

    @Override
    public void deallocateState() {
        if (disposing15) return;
        disposing15 = true;
        if (timer != null) timer.dispose();
        timer = null;
        crossHair= null;
        super.deallocateState();
        disposing15 = false;
    }

    @Override
    public void onAnimationComplete(int animID) {
        if (animID == Constants.NINJA_BOSS.AIM_START) {
            timer.play();
            robo.animation.play(Constants.NINJA_BOSS.AIM_LOOP, false, loopCount);
        } else if (animID == Constants.NINJA_BOSS.SHOOT) {
            robo.animation.play(Constants.NINJA_BOSS.SHOOT_END, false, 1);
        } else if (animID == Constants.NINJA_BOSS.SHOOT_END) {
            robo.requestState(1);
        }
    }

    @Override
    public void onAnimationEvent(int animationID, float frameNo, String events) {
        if (animationID == 10) {
            if (robo.animation.animationId == Constants.NINJA_BOSS.SHOOT) {
                float angle = (float) Utility.directionAngle(robo.position, crossHair.position);
                BulletData bulletData = new BulletData();
                float x = PolygonMap.paintRect.getCenterX();
                float y = PolygonMap.paintRect.getCenterY();
                float dirX = Utility.cosDeg(angle);
                float dirY = -Utility.sinDeg(angle);
                bulletData.set(x, y, dirX, dirY, 2f, 2f, 0, robo.shootDamage, false, robo.drawOrder + 1);
                // The position given to set() is replaced by the muzzle bone's world position, so
                // the bullet leaves from the muzzle.
                bulletData.positionX = robo.muzzleBone.getWorldX();
                bulletData.positionY = robo.muzzleBone.getWorldY();
                NinjaBossBullet.spawn(bulletData, crossHair);
                crossHair.setRemove(true);
            }
        }
    }

    @Override
    public void enter() {
        robo.animation.play(Constants.NINJA_BOSS.AIM_START, true, 1);
        robo.faceTowardPlayer();
        crossHair = CrossHair.createAndAdd(ViewGameplay.player.position.x, ViewGameplay.player.position.y);
    }

    @Override
    public void exit() {
        // Removes the crosshair when the state is left before the shot has marked it.
        if (!crossHair.shouldRemove()) crossHair.setRemove(true);
    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        if (timer.update()) {
            robo.animation.play(Constants.NINJA_BOSS.SHOOT, false, 1);
        } else if (timer.getElapsedFrames() < timer.getDuration() * .85f && !crossHair.shouldRemove()) {
            // For the first 85% of the timer the crosshair moves 5% of the remaining gap each
            // frame (x from 0 toward 100: 5, then 9.75); in the last 15% it stays put, fixing the
            // aim before SHOOT.
            float x = Utility.lerp(crossHair.position.x, ViewGameplay.player.position.x, .05f);
            float y = Utility.lerp(crossHair.position.y, ViewGameplay.player.position.y, .05f);
            crossHair.moveTo(x, y);
            // While aiming, the robo turns toward the crosshair, not toward the player.
            robo.facingDirection = crossHair.position.x > robo.position.x ? 1 : -1;
        }
        EnemyUtils.applyGravity(robo);
        updateGroundPoly();
        robo.animation.skeleton.skeleton.setFlipX(robo.facingDirection == 1);
        robo.animation.advance();
        robo.collision.updateBounds();
    }
}
