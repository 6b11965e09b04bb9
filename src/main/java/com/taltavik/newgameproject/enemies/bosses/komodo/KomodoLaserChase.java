/*
 * Runs a start animation, then a fire animation with a muzzle effect that grows on each update,
 * and requests state 20 when fire completes. During fire the boss stops if the player is in shoot
 * range; otherwise it advances toward the player and then creeps forward, and once it reaches a
 * limit near the view's end x it slides the middleLowerGun bone toward the player. enter halves
 * the horizontal speed and exit restores it, while deallocateState frees the effect.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;

public class KomodoLaserChase   extends KomodoStates{
    public boolean clearing = false;
    public AdditiveVFX laserVfx;
    public boolean lockedOn;

    public boolean targetLocked;
    public KomodoLaserChase(EnemyBossKomodo boss) {
        super(19, boss);
    }

    @Override
    public void deallocateState() {
        if(clearing) return;
        clearing = true;

        if(laserVfx != null)laserVfx._deallocateClass();
        laserVfx = null;

        super.deallocateState();

        clearing = false;
    }

    @Override
    public void onAnimationComplete(int frameIndex) {
        if(frameIndex == Constants.KOMODO_BOSS.LASER_CHASE_START){
            boss.animation.play(Constants.KOMODO_BOSS.LASER_CHASE_FIRE,false,-1);
            // Every later use of laserVfx checks it for null.
            laserVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.BOSS_RAY_MUZZLE2_ORANGE,-1,boss,true,boss.muzzle);
            if(laserVfx != null) laserVfx.setScale(0.01f);
        }else if(frameIndex == Constants.KOMODO_BOSS.LASER_CHASE_FIRE){
            boss.requestState(20);
        }
    }

    @Override
    public void onAnimationEvent(int frameIndex, float frameTime, String name) {

    }

    @Override
    public void update() {
            if (boss.animation.animationId == Constants.KOMODO_BOSS.LASER_CHASE_FIRE) {
                // Growing by 0.01 per update from 0.01, the effect reaches scale 2 after about 200
                // updates and then stops growing.
                if(laserVfx != null && laserVfx.getScaleX() <= 2.0f) {
                    if (laserVfx != null) {
                        laserVfx.setScale(laserVfx.getScaleX() + 0.01f);
                    }
                }

                if(boss.isPlayerInShootRange()){
                    boss.animation.setState(1);
                    boss.velocity.x = 0;
                }else if (boss.position.x < CameraController.getViewEndX() - boss.animation.getWidth() / 3) {
                    float distance = Math.abs(ViewGameplay.player.position.x - boss.position.x);

                    // Once targetLocked is set it stays set until the next enter, so the boss
                    // never returns to tryMoveForwardSimple during this visit.
                    if (distance >= boss.range  && !targetLocked) {
                        EnemyUtils.tryMoveForwardSimple(boss);
                    } else {
                        targetLocked = true;
                        float previous = boss.position.x;
                        // For example, x 100 with the muzzle at 150 gives a target of 150, and the
                        // lerp moves x to 101.
                        float target = previous + Math.abs(previous - boss.muzzle.getWorldX());
                        boss.position.x = Utility.lerp(previous, target, 0.02f);
                    }
                }else{
                    // At or beyond the limit, the gun follows the player only while the x stored
                    // in spareDamage is no greater than the gun's current world x.
                    if(boss.spareDamage<=boss.middleLowerGun.getWorldX()) alignBoneToPlayer();
                }

                // spareDamage records the gun's world x on each update until alignBoneToPlayer
                // sets lockedOn; after that it stays fixed.
                if(!lockedOn)  boss.spareDamage = boss.middleLowerGun.getWorldX();

            }

    }

    /**
     * Moves the gun 2% of the way to the player in world x and adds that offset to the bone's
     * local x, so a gun at 200 and a player at 300 give an offset of 2.
     */
    public final void alignBoneToPlayer() {
        lockedOn = true;
        float targetX = ViewGameplay.player.position.x;
        float newX = Utility.lerp(boss.middleLowerGun.getWorldX(), targetX, 0.02f);
        float offset = newX - boss.middleLowerGun.getWorldX();
        boss.middleLowerGun.setX(boss.middleLowerGun.getX() + offset);
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.KOMODO_BOSS.LASER_CHASE_START,false,1);
        boss.velocity.x = boss.movementSpeed/2;
        targetLocked = false;
        lockedOn = false;
    }

    @Override
    public void exit() {
        if(laserVfx != null) laserVfx.setRemove(true);
        boss.velocity.x = boss.movementSpeed;
    }

    @Override
    public void onCollide(GameObject other) {

    }
}
