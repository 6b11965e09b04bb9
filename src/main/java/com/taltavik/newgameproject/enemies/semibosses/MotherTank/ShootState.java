/*
 * Runs the mother tank's gun attack as one of three patterns chosen on entry: a stationary spin
 * that fires on a timer, a moving back-and-forth sweep that fires at fixed angles, and a moving
 * aimed burst toward the player. enter() calls pickPhase(), which sets speed, animation and start
 * angle and creates the fire timers. update() then advances the chosen pattern, calls
 * keepInBounds() and moves the tank each frame. Every shot goes through fire(), which fills the
 * tank's shared BulletData and spawns a RifleBullet plus a muzzle flash.
 */
package com.taltavik.newgameproject.enemies.semibosses.MotherTank;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.platform.PlatformService;

public class ShootState extends MotherTankStates{

    /**
     * Only aimTimer is built here; the other three stay null until pickPhase() creates fresh ones
     * on each entry.
     */
    public Timer shootTimer,leftFireTimer,rightFireTimer, aimTimer = new Timer(1.5f);
    public boolean releasing;
    public AdditiveVFX muzzleVfx;
    public float angle;
    public int phase;

    public int angleStep = 1;
    public boolean locked = false;
    public int burstCount = 0;
    public boolean readyToFire = false,aimed;
    /**
     * elapsed grows by 2 per phase-1 frame and is reset only in exit().
     */
    public int randomOffset,elapsed = 0;
    public ShootState(int id, EnemySemiBossMotherTank t) {
        super(id, t);
    }

    /**
     * After 540 units of phase-1 elapsed, or once a right-moving tank passes 80% of the view
     * width, this requests state 1; a left-moving tank turns around at 45% of the view width, so
     * it patrols between those two marks.
     */
    private void keepInBounds(){
        if(elapsed >= 540) tank.requestState(1);
        if(tank.movingDirection == -1 && tank.position.x <= CameraController.getViewX() + CameraController.getViewWidth() * 0.45f){
            tank.movingDirection = -tank.movingDirection;
         } else if (tank.movingDirection == 1 && tank.position.x >= CameraController.getViewX() + CameraController.getViewWidth() * 0.8f){
            tank.requestState(1);
        }
    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void onAnimationComplete(int loopCount) {

    }

    @Override
    public void enter() {
        pickPhase();
    }

    @Override
    public void update() {
        // Phase 1 spins the gun 2 degrees per frame from 186 while the tank stands still; elapsed
        // hits 540 after 270 frames, with the gun at -354, and keepInBounds() then requests state
        // 1.
        if(phase == 1 && elapsed <= 540){
            if (shootTimer.update()) {
                fire(1);
            }
            angle -= 2;
            elapsed+=2;
            tank.explosionBone.setRotation(angle);
        } else if (phase == 2){
            // wait until the gun reaches its start angle, then sweep it back and forth
            if(locked || Math.abs(tank.currentAngle - tank.targetAngle) <= 5){
                locked = true;

                // angleStep flips at the limits: from 96 the angle drops to 94, 92, 90, then
                // climbs by 2 to 270 and falls back, keeping the sweep between 90 and 270.
                if(angle <= 90) angleStep = -1; else if(angle >= 270) angleStep = 1;

                // The angle moves in even steps, so a shot fires at each multiple of 20 it passes,
                // 100 through 260, about every ten frames.
                if(angle % 20 == 0) fire(1);
                angle -= (2*angleStep);
                tank.explosionBone.setRotation(angle);
            }
        } else if (phase == 3){
            // After five shots the burst resets, so nothing fires until aimTimer re-aims and the
            // turret settles again.
            if(burstCount >= 5){
                readyToFire = false;
                aimed = false;
                burstCount = 0;
            }
            // Only the timer for the current direction is advanced, and a tick with readyToFire
            // false passes without a shot.
            if(tank.movingDirection == -1){
                if(leftFireTimer.update()){
                    if(readyToFire){
                        burstCount++;
                        fire(2.5f);
                    }
                }
            } else if (tank.movingDirection == 1){
                if(rightFireTimer.update()){
                    if(readyToFire){
                        burstCount++;
                        fire(2.0f);
                    }
                }
            }
            float playerAngle = tank.getAimAngle();

            // Every 1.5 s the target moves to the player's direction, clamped by shootRange, and
            // angle records where the turret is at that moment.
            if(aimTimer.update()){
                aimed = true;
                angle = tank.currentAngle;
                tank.targetAngle =  (tank.shootRange).clampAngle(playerAngle);
            }
            // Firing starts once the turret is within 5 degrees of the new target.
            if(aimed && Math.abs(tank.currentAngle - tank.targetAngle) <= 5) readyToFire = true;
        }
        keepInBounds();
        EnemyUtils.moveHorizontally(tank);
        // The flash is turned against the body bone's world Y rotation, offset by 90 degrees, so
        // it follows the hull.
        if (muzzleVfx != null) muzzleVfx.rotation = -tank.bodyBone.getWorldRotationY() -90;
    }

    @Override
    public void exit() {
        // The flash is only flagged for removal, and clearing elapsed lets the next phase-1 run
        // count from zero.
        if(muzzleVfx != null) muzzleVfx.setRemove(true);
        elapsed = 0;
    }

    @Override
    public void deallocateState() {
        // releasing stops a nested call from releasing the same resources twice.
        if (releasing) return;
        releasing = true;

        if(shootTimer != null) shootTimer.dispose();
        shootTimer = null;
        if(leftFireTimer != null) leftFireTimer.dispose();
        leftFireTimer = null;
        if(rightFireTimer != null) rightFireTimer.dispose();
        rightFireTimer = null;
        if(aimTimer != null) aimTimer.dispose();
        aimTimer = null;
        phasePool = null;
        if(muzzleVfx != null) muzzleVfx._deallocateClass();
        muzzleVfx = null;
        super.deallocateState();
        releasing = false;
    }

    public NumberPool phasePool = new NumberPool<>(new Integer[]{1, 2, 3});
    public final void pickPhase() {
        // phasePool decides which pattern runs; each pattern sets speed, looping animation and the
        // gun's start angle, and phase 2 clears locked so the sweep waits for the turret again.
        phase = (Integer)phasePool.acquire();
        if(phase == 1) {
            tank.velocity.x = 0;
            (tank.animation).play(Constants.MOTHER_TANK.STAND, true, -1);
            tank.targetAngle = 186;
            angle = 186;
        } else if (phase == 2){
            tank.velocity.x = tank.movementSpeed;
            (tank.animation).play(Constants.MOTHER_TANK.MOVE, true, -1);
            tank.targetAngle = 96;
            angle = 96;
            locked = false;
        }else if (phase == 3){
            tank.velocity.x = tank.movementSpeed;
            (tank.animation).play(Constants.MOTHER_TANK.MOVE, true, -1);
            tank.targetAngle = 186;
            aimTimer.play();

        }
        tank.faceTowardPlayer();
        shootTimer = new Timer(0.2f);
        leftFireTimer = new Timer(0.1f);
        rightFireTimer = new Timer(0.06f);

        shootTimer.play();
        leftFireTimer.play();
        rightFireTimer.play();

        // shootMovingDistances holds two integer strings used as bounds; parseInt throws
        // NumberFormatException if either is not a number.
        randomOffset = PlatformService.randomIntRange(Integer.parseInt(tank.shootMovingDistances[0]), Integer.parseInt(tank.shootMovingDistances[1]));

    }

    public final void fire(float cosAdjustment) {
        float xc = tank.bodyBone.getWorldX();
        float yc = tank.bodyBone.getWorldY();

        // The turret angle, mirrored by movingDirection, sets the velocity and, after the branches
        // below, the sprite rotation; e.g. currentAngle 186, moving right and facing -1 gives
        // rotation 186 - 180 = 6.
        float initalAngle = tank.currentAngle * tank.movingDirection;

        float vx =Utility.cosDeg(initalAngle), vy = -Utility.sinDeg(initalAngle);
        if(tank.facingDirection == 1 && phase != 1){
            vx = -vx;
        }
        // turn the aim angle into the bullet's sprite rotation
        if(tank.facingDirection == 1 && phase != 1) {
            if(tank.movingDirection!=-1)initalAngle = 360 - initalAngle;
        }else if (tank.movingDirection == -1){
            initalAngle = 360 - initalAngle;
            initalAngle -= (tank.movingDirection == -1)?180:0;
        }else {
            initalAngle -= 180;
        }
        // vy flips with movingDirection; vx is doubled when moving left and otherwise scaled by
        // cosAdjustment, which is 2.0 for phase-3 shots to the right and 1 in phases 1 and 2.
        vy*=tank.movingDirection;
        if(tank.movingDirection == -1) vx *=2;
        else vx *= cosAdjustment;

        // tank.bulletData is one object shared by every shot and by SpawnState's grenade, so its
        // fields are rewritten for each shot.
        BulletData bulletData = tank.bulletData;
        bulletData.set(xc, yc, vx, vy, tank.getScaleX(), tank.getScaleY(), initalAngle, tank.machineAttackDamage, false, tank.drawOrder+1);
        bulletData.bulletState = Constants.BulletState.MOTHER_TANK_BULLET;
        bulletData.impactVFX = AdditiveVFX.MOTHERTANK_IMPACT6;
        RifleBullet.spawn(bulletData);

        //show small muzzle flash
        muzzleVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.MOTHER_TANK_MUZZLE, 1, tank, true, tank.muzzleBone);
        // Each shot creates a new flash and drops the reference to the previous one; the null
        // check handles createAdditiveVFX returning null.
        if(muzzleVfx != null) muzzleVfx.setScale(2.0f);

        bulletData.owner = tank;
        SoundManager.playSoundVolume(55,tank.volume, false);
    }
}
