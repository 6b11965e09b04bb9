/*
 * Runs the boss's laser attack as a chain of animations. Entering plays the start clip and
 * attaches an enlarged muzzle effect. When the start clip completes, the aim clip begins, and each
 * animation event spawns a laser and starts a 1.5-second timer. While the boss aims, update slides
 * the lower middle gun's X toward boss.spareDamage and keeps the laser pinned to the muzzle. Once
 * the end clip completes, the boss picks its next state from its remaining health, and exit
 * removes the effect, ends the laser and sets the boss moving toward the screen centre.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossLaser;

public class KomodoLaserShoot extends KomodoStates {

    public ScorpioBossLaser laser;
    public Timer timer ;
    public AdditiveVFX muzzleVfx;
    /**
     * Re-entry guard for this class's deallocateState, kept apart from the base class flag so each
     * level runs once per call.
     */
    public boolean disposing7 = false;
    public KomodoLaserShoot(EnemyBossKomodo boss) {
        super(20, boss);
        // Started in onAnimationEvent and polled every frame in update.
        this.timer = new Timer(1.5F);
    }

    @Override
    public void onAnimationComplete(int animID)
    {
        if(animID == Constants.KOMODO_BOSS.LASER_SHOOT_START)
        {
            boss.animation.play(Constants.KOMODO_BOSS.LASER_SHOOT_AIM,false,-1);

            // The charge-up muzzle effect is dropped as soon as aiming begins.
            if(muzzleVfx!=null) muzzleVfx.setRemove(true);

            return;
        }
        else if(animID == Constants.KOMODO_BOSS.LASER_SHOOT_AIM)
        {
            boss.animation.play(Constants.KOMODO_BOSS.LASER_SHOOT_END,false,1);
            return;

        }else if (boss.currentHP <= boss.maxHP * 0.2 ) {
            boss.requestState(17);
        } else {
            boss.requestState(16);
        }
    }

    private void aimLaser()
    {
        float currentAngle = boss.middleLowerGun.getWorldX();
        float targetAngle = boss.spareDamage;

        // The step is the interpolated world X minus the current world X; with a linear lerp,
        // current 100 and target 150 give 101 minus 100 = 1, and adding that to the local X moves
        // the world X by the same amount.
        float step = Utility.lerp(currentAngle, targetAngle, 0.02f) - boss.middleLowerGun.getWorldX();
        boss.middleLowerGun.setX(boss.middleLowerGun.getX()+step);
    }


    @Override
    public void onAnimationEvent(int animID, float frameTime, String eventName)
    {
        spawnLaser();
        timer.play();
    }

    private void spawnLaser()
    {
        float muzzleX = boss.muzzle.getWorldX();
        float muzzleY = boss.muzzle.getWorldY();

        boss.bulletData.bulletState = AdditiveVFX.BOSS_RAY_MUZZLE1_ORANGE;
        // bulletData is a shared object on the boss, so every field the laser needs is written
        // here just before spawning.
        boss.bulletData.set(muzzleX, muzzleY, 0, 0, boss.getScaleX(), 1, -90, boss.laserDamage, false, boss.drawOrder+ 1);

        boss.bulletData.impactVFX = AdditiveVFX.KOMODO_LASER_IMPACT;
        laser = ScorpioBossLaser.spawn(boss.bulletData);

        // spawn can return null, which leaves update and exit with no laser to steer or end.
        if(laser!=null){
            laser.maxScale = 0.37f;
            laser.growthStep = 0.02f;
        }

    }

    @Override
    public void enter(){
        boss.animation.play(Constants.KOMODO_BOSS.LASER_SHOOT_START,false,1);

        muzzleVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.BOSS_RAY_MUZZLE2_ORANGE, -1, boss, true, boss.muzzle);

        if(muzzleVfx!=null)
        {
            muzzleVfx.drawOrder = muzzleVfx.drawOrder + 1f;
            muzzleVfx.setScale(2f);
        }
    }
    @Override
    public void exit() {

        if(muzzleVfx!=null)
        muzzleVfx.setRemove(true);

        if(laser!=null)
            laser.onExternalEvent(12,boss);

        // The boss turns toward the camera centre so it walks back into view.
        if(boss.position.x > CameraController.getViewCenterX()) //enemy on right side
        {
            boss.movingDirection = -1;
        }
        else
        {
            boss.movingDirection = 1;
        }
        boss.velocity.x = boss.movementSpeed/2;

        // Within a third of the animation width of the right limit, the boss is pushed left by one
        // movementSpeed.
        if(boss.position.x >= CameraController.getRightLimitX() - boss.animation.getWidth()/3)
        {
            boss.position.x -=boss.movementSpeed;
        }
    }
    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {


        if(laser!=null)
        {
          laser.position.x = boss.muzzle.getWorldX();
          laser.position.y = boss.muzzle.getWorldY();


          // At laser state -1 the muzzle effect shrinks by 0.05 per frame until it is no longer
          // above 1; from the scale of 2 set in enter this takes 20 frames.
          if(laser.state == -1)
          {
              if(!(muzzleVfx==null)&& muzzleVfx.getScaleX() > 1f)
              {
                  muzzleVfx.setScale(muzzleVfx.getScaleX() - 0.05f);
              }
          }

        }


        if(boss.animation.animationId == Constants.KOMODO_BOSS.LASER_SHOOT_AIM)
        {
            float currentAngle = boss.middleLowerGun.getWorldX();
            float targetAngle = boss.spareDamage;

            float angleDiff = targetAngle -currentAngle;

            // Within half a unit of the target, the animation state is switched instead of taking
            // another step.
            if(Math.abs(angleDiff) <=  0.5f)
            {
                boss.animation.setState(1);
            }
            else
            {
                aimLaser();
            }
        }

        // While the timer runs, the laser is forced into state 1 every frame; on the frame the
        // timer reports done, it is stopped.
        if (timer.update()) {
            timer.stop();
        }else if(timer.isRunning()){
            if(laser!=null) laser.state = 1;
        }

    }

    @Override
    public void deallocateState() {
        // Stops nested calls during the teardown below from running it twice.
        if (disposing7 == true) {
            return;
        }

        disposing7 = true;

        if (laser != null) {
            laser._deallocateClass();
        }
        laser = null;

        if (timer != null) {
            timer.dispose();
        }
        timer = null;

        if (muzzleVfx != null) {
            muzzleVfx._deallocateClass();
        }
        muzzleVfx = null;

        super.deallocateState();
        disposing7 = false;
    }
}
