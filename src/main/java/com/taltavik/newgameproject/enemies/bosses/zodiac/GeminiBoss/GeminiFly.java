/*
 * Idle and attack-cycle state (id 3). Each update ticks the rest timer; when it fires and attack
 * loops remain, the boss switches to the shoot state and counts one loop. After all loops are
 * spent it steers back toward its band and the camera's vertical center, so GeminiManager can see
 * the two bosses line up. Until then it bounces toward the band center and, once there, sways
 * around it.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.GeminiBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class GeminiFly extends GeminiStates {
    public int swayAngle;
    public boolean swaying;
    public float centerX;

    public GeminiFly(EnemyBossGemini boss) {
        super(3, boss);
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_GEMINI.FLY,false,-1);
        boss.restTimer.play();
        // Midpoint of the band, e.g. 100 and 200 give 150.
        centerX = boss.flyMinX+(boss.flyMaxX-boss.flyMinX)/2;
        swayAngle = 0;
        swaying = false;
    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        // restTimer.update() is evaluated first, so the timer ticks on every update even after all
        // loops are spent.
        if(boss.restTimer.update()&&(boss.attackloop!=boss.attackLoopCount)){
            boss.requestState(4);
            boss.attackloop++;
        }else{
            if(boss.attackloop==boss.attackLoopCount){
                adjustPosition();
            }else{
                float distanceToCenterX= Math.abs(centerX-boss.position.x);
                // Once swaying starts it stays on until the next enter resets it.
                if(distanceToCenterX>boss.movementSpeed&&!swaying){
                    EnemyUtils.bounceWithinBounds(boss,boss.flyMinX, boss.flyMaxX,boss.boundaryMin, boss.boundaryMax);
                } else {
                    // Sway sideways around the center while bouncing between the vertical bounds
                    boss.position.x = centerX+ Utility.sinDeg(swayAngle)*100;
                    // At 2° per update, one full sway of ±100 px around centerX takes 180 updates.
                    swayAngle+=2;
                    if(EnemyUtils.isOutOfVerticalBounds(boss,boss.boundaryMin, boss.boundaryMax)){
                        // At a vertical limit the direction reverses instead of moving.
                        boss.velocity.y = -boss.velocity.y;
                    } else {
                        EnemyUtils.moveVertically(boss);
                    }
                    swaying = true;
                }
            }
        }
    }
    public boolean deallocating17 = false;
    @Override
    public void deallocateState()
    {
        if(deallocating17) return;
        deallocating17 = true;
        super.deallocateState();
        deallocating17 = false;
    }

    /**
     * Moves toward flyMinX when left of the camera center, or toward flyMaxX when right, stopping
     * within movementSpeed of that edge. It also steps toward the center's y in steps of gravity
     * and stops within one gravity; the manager's alignment check allows twice that.
     */
    public final void adjustPosition() {
        float distanceToLeftBoundary = Math.abs(boss.flyMinX - boss.position.x);
        float distanceToRightBoundary = Math.abs(boss.flyMaxX - boss.position.x);
        if (boss.position.x < boss.cameraCenter.x && distanceToLeftBoundary >=boss.movementSpeed ) {
            boss.movingDirection=boss.flyMinX> boss.position.x ?1:-1;
            EnemyUtils.moveHorizontally(boss);
        }else if(boss.position.x > boss.cameraCenter.x && distanceToRightBoundary >=boss.movementSpeed) {
            boss.movingDirection=boss.flyMaxX> boss.position.x ?1:-1;
            EnemyUtils.moveHorizontally(boss);
        }

        float distanceToCenterY= Math.abs(boss.cameraCenter.y-boss.position.y);
        if(distanceToCenterY>=boss.gravity){
            boss.velocity.y = boss.position.y < boss.cameraCenter.y ? boss.gravity : -boss.gravity;
            EnemyUtils.moveVertically(boss);
        }
    }
}
