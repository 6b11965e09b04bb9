/*
 * State 3 of the Zodiac boss. On entry it picks a center point flySpeed to the left, then each
 * frame moves the boss with GameObjectUtils.moveOnCircle while the shared restTimer counts. Each
 * time the timer fires, the boss's attack event runs. This state owns the center point and
 * disposes it on deallocation.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ZodiacBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GameObjectUtils;

public class ZodiacFly extends ZodiacStates {

    public Point targetPoint;
    /**
     * Passed to moveOnCircle together with flyMaxSpeed and flyAcceleration. enter also uses it as
     * the horizontal offset of the center, so the boss starts exactly flySpeed from targetPoint.
     */
    public float flySpeed = 50F;
    public float flyMaxSpeed = 30F;
    public float flyAcceleration = 1f;

    public ZodiacFly(EnemyBossZodiac enemy) {
        super(3, enemy);
    }

    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void onAnimationEvent(int animID, float time, String event) {

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_ARIES.CENTER, false,-1);
        // The center is at the same height: a boss at (500, 300) gives a center of (450, 300).
        this.targetPoint = new Point(boss.position.x - flySpeed, boss.position.y);
        // Resetting here gives a full rest interval before the first attack after each entry.
        boss.restTimer.reset();
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void update() {
        GameObjectUtils.moveOnCircle(boss, targetPoint, flySpeed, flyMaxSpeed, flyAcceleration);

        if (boss.restTimer.update()) {
            boss.onAttackEvent();
        }
    }

    @Override
    public void exit() {
        boss.movementAngle = 0;
    }

    public boolean deallocatingFly = false;
    @Override
    public void deallocateState() {
        if (deallocatingFly) {
            return;
        }
        deallocatingFly = true;
        // targetPoint is null until enter has run, so it is checked before dispose.
        if (targetPoint != null) {
            targetPoint.dispose();
        }
        targetPoint = null;
        super.deallocateState();
        deallocatingFly = false;
    }
}
