/*
 * Runs the boss's chaser-shooting attack as a cycle driven by animations. enter() loads the burst
 * counts from the boss and plays the start clip. Each animation completion then picks the next
 * clip, and a shoot event inside the shoot clip spawns one chaser bullet at the muzzle bone. After
 * totalShoots shoot cycles the end clip plays, and its completion requests state 1, the stand
 * state in the boss's table.
 */
package com.taltavik.newgameproject.enemies.semibosses.ninjarobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class ChaserShootState extends NinjaStates
{
    /**
     * These defaults are overwritten from the boss's config values in enter().
     */
    public int shotsLeft = 3;
    public int shootsPerBurst = 5;
    public int waitsLeft = 1;
    public boolean exiting = false;

    public ChaserShootState(int id, EnemySemiBossNinjaRobo boss) {
        super(id, boss);
    }

    @Override
    public void deallocateState() {
        // Guards against re-entry while the base class tears the state down; the flag is cleared
        // afterwards so a later call still runs.
        if(exiting) return;
        exiting = true;
        super.deallocateState();
        exiting = false;
    }

    @Override
    public void onAnimationComplete(int animId)
    {
        if (animId == Constants.NINJA_BOSS.CHASER_SHOOT_START){
            playShootCycle();
        }
        else if (animId == Constants.NINJA_BOSS.CHASER_SHOOT_WAIT) {
            robo.faceTowardPlayer();
            robo.animation.play(Constants.NINJA_BOSS.CHASER_SHOOT, false, shootsPerBurst);
        }
        else if (animId == Constants.NINJA_BOSS.CHASER_SHOOT) {
            // One shoot cycle has finished. With totalShoots 3, the third completion reaches zero
            // and plays the end clip instead of another cycle.
            shotsLeft--;
            if (shotsLeft <= 0) {
                robo.animation.play(Constants.NINJA_BOSS.CHASER_SHOOT_END, false, 1);
            }
            else {
                playShootCycle();
            }
        }
        else if (animId == Constants.NINJA_BOSS.CHASER_SHOOT_END) {
            robo.requestState(1);
        }
    }

    @Override
    public void onAnimationEvent(int eventId, float trackTime, String eventName)
    {
        // A bullet spawns only for event id 10 and only while the shoot clip is playing, so the
        // same event in other clips is ignored.
        if (eventId != 10) 
            return;
        if (robo.animation.animationId != Constants.NINJA_BOSS.CHASER_SHOOT) 
            return;

        // Facing 1 gives angle 0 and direction (1, -0); any other facing gives 180 and roughly
        // (-1, 0), with the sprite rotation 180 degrees less.
        float angleDeg = (robo.facingDirection == 1) ? 0.0f : 180.0f;
        BulletData data = robo.bulletData;
        data.set(robo.position.x, robo.position.y, 
                Utility.cosDeg(angleDeg), -Utility.sinDeg(angleDeg), 
                1.0f, 1.0f, angleDeg - 180.0f, 
                robo.chaserDamage, false, 
                robo.drawOrder + 1.0f);
        data.owner = robo;
        data.hp = 10.0f;
        data.bulletState = Constants.BulletState.CHASER;
        // The spawn point given to set() is replaced by the muzzle bone's world position.
        data.positionX = robo.muzzleBone.getWorldX();
        data.positionY = robo.muzzleBone.getWorldY();
        data.speed = 4.0f;
        ChaserBullet.spawn(data);
    }

    @Override
    public void enter()
    {
        shotsLeft = robo.totalShoots;
        shootsPerBurst = robo.noOfShoot;
        waitsLeft = robo.noOfWaits;
        robo.animation.play(Constants.NINJA_BOSS.CHASER_SHOOT_START, true, 1);
        robo.faceTowardPlayer();
    }

    @Override
    public void exit() {
    }

    @Override
    public void update()
    {
        EnemyUtils.applyGravity(robo);
        updateGroundPoly();

        robo.animation.skeleton.skeleton.setFlipX(robo.facingDirection == 1);
        robo.animation.advance();
        robo.collision.updateBounds();
    }

    public final void playShootCycle()
    {
        // waitsLeft is passed as the wait clip's play count. It is not decremented here, so every
        // cycle reruns the wait while it is positive.
        if (waitsLeft > 0) {
            robo.animation.play(Constants.NINJA_BOSS.CHASER_SHOOT_WAIT, false, waitsLeft);
        }
        else {
            robo.animation.play(Constants.NINJA_BOSS.CHASER_SHOOT, true, shootsPerBurst);
        }
    }

    @Override
    public void onCollide(GameObject other) {
    }
}
