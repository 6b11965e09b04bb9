/*
 * Plays a burning death. Enter either starts knockbackAnim in place or, on a random pick while the
 * enemy has speed, runs landAnim3 forward at movementSpeed; either way it starts fireBurn and
 * stops the flicker timer. When landAnim3 ends, knockbackAnim follows. When knockbackAnim ends,
 * the death timer restarts and the fire animations restart. Animation events pick one sound id and
 * play it at most once per entry.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.platform.PlatformService;

public class StateDieFire extends EnemyState {
    /**
     * True only for the landAnim3 run. While false, update zeroes velocity.x and movementSpeed
     * once the enemy is grounded.
     */
    public boolean moving;
    /**
     * Once non-zero, getSoundId keeps returning this value, so every later event reuses the first
     * choice.
     */
    public int soundId;
    /**
     * Reset in enter so that playSoundOnce plays at most one sound per entry.
     */
    public boolean soundPlayed;
    public boolean exiting = false;

    public StateDieFire(Enemy owner) {
        super(12,owner);
    }

    @Override
    public void onAnimationComplete(int AnimID) {
        if (AnimID == enemy.knockbackAnim) {
            // knockbackAnim is the last step: the enemy is stopped for good and the burn effect's
            // animations start over.
            enemy.restartDeathTimer();
            enemy.velocity.x=0;
            enemy.movementSpeed=0;
            enemy.fireBurn.restartAnimations();
        }
        else{
            if (AnimID == enemy.landAnim3) {
                enemy.animation.play(enemy.knockbackAnim, true, 1);
                enemy.velocity.x=0;
                enemy.movementSpeed=0;
            }
        }
    }

    @Override
    public void onAnimationEvent(int EventID, float timeSinceStart, String params) {
        soundId = getSoundId(EventID);
        playSoundOnce();
    }

    private void playSoundOnce() {
        if(!soundPlayed) {
            SoundManager.playSoundVolume(soundId, enemy.volume,false);
            soundPlayed = true;
        }
    }

    @Override
    public void onCollide(GameObject otherObject) {

    }
    @Override
    public void deallocateState() {
        if(exiting)
            return;
        exiting = true;

        super.deallocateState();

        exiting = false;
    }


    @Override
    public void enter() {
        soundPlayed = false;
        enemy.aimBone = null;
        moving = false;
        // An enemy already at zero speed cannot run, so it goes straight to the standing
        // knockback.
        if (enemy.movementSpeed == 0) {//knockback anim
            enemy.animation.play(enemy.knockbackAnim, true, 1);
            moving = false;
        } else {
            // A result of 1 plays knockbackAnim standing with velocity.x zeroed; any other result
            // runs landAnim3 forward at movementSpeed.
            if(PlatformService.randomIntBelow(2) == 1) {
                enemy.animation.play(enemy.knockbackAnim, true, 1);
                enemy.velocity.x=0;
                moving = false;
            } else {
                enemy.animation.play(enemy.landAnim3, false, 1);
                enemy.velocity.x = enemy.movementSpeed;
                moving = true;
            }
        }
        // The burn starts in every branch; exit restarts its animations only if it is still
        // active.
        enemy.fireBurn.start(-1);
        enemy.flickerTimer.stop();
    }

    @Override
    public void update() {
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.turnAroundAtWall(enemy);
        EnemyUtils.updateGroundCollision(enemy);
        EnemyUtils.checkForwardMovement(enemy);
        // set enemy animation according to facing direction
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection==-1);
        // While moving, the speed is kept until landAnim3 completes and onAnimationComplete zeroes
        // it. The other branches are pinned as soon as they touch the ground.
        if(!moving) {
            if(enemy.isOnGround) {
                enemy.velocity.x = 0;
                enemy.movementSpeed = 0;
            }
        }
    }

    @Override
    public void exit() {
        if(enemy.fireBurn.active) {
            enemy.fireBurn.restartAnimations();
        }
    }

    /**
     * Returns the stored soundId once it is set. While soundId is 0, event 259 draws from
     * randomIntRange(261, 263) and any other event draws from randomIntRange(281, 283). The draw
     * is stored by the caller, onAnimationEvent, not here.
     */
    public final int getSoundId(int EventID) {
        if(soundId == 0) {
            if(EventID == 259)
                return PlatformService.randomIntRange(261, 263);
            else
                return PlatformService.randomIntRange(281, 283);
        }
        return soundId;
    }
}
