/*
 * Runs the boss's main flight loop: position.x swings on a sine around EnemyBossAries.enterX while
 * position.y bounces between minY and maxY. When restTimer runs out, tracking begins, and the boss
 * switches to AriesRam when trackingTimer runs out or the player is in vertical range. The first
 * drop to half HP switches to AriesShootChaser instead.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.AriesBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class AriesFly extends AriesStates {

    public boolean tracking;
    public float amplitude;
    public float startX;
    /**
     * Not cleared by enter, so the half-HP switch happens once for this state object.
     */
    public boolean halfHpReached;

    public AriesFly(EnemyBossAries enemy) {
        super(ARIES_FLY, enemy);
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_ARIES.FLY, false, -1);
        boss.restTimer.play();
        startX = EnemyBossAries.enterX;
        // Example: enterX 1080 and a stop at 980 give amplitude 100, so the swing spans 980 to
        // 1180, one full cycle every 360 updates.
        amplitude = Math.abs(startX - boss.position.x);
        tracking = false;
    }

    @Override
    public void update() {
        if (boss.currentHP <= boss.maxHP * 0.5f && !halfHpReached) {
            boss.requestState(ARIES_SHOOT_CHASER);
            halfHpReached = true;
            return;
        }

        if (boss.restTimer.update()) {
            tracking = true;
            boss.trackingTimer.play();
            return;
        }

        if (tracking && (boss.trackingTimer.update() || boss.isPlayerInShootRange())) {
            boss.requestState(ARIES_RAM);
            return;
        }

        boss.position.x = startX + amplitude * Utility.sinDeg(boss.movementAngle);
        boss.movementAngle += 1;

        if (EnemyUtils.isOutOfVerticalBounds(boss, boss.minY, boss.maxY)) {
            // Flipping velocity.y and skipping the move lets the next frame head back inside the
            // band.
            boss.velocity.y = -boss.velocity.y;
            return;
        }

        EnemyUtils.moveVertically(boss);
    }

    @Override
    public void onAnimationComplete(int animID) {
    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject collider) {
    }

    @Override
    public void onAnimationEvent(int eventID, float time, String event) {
    }

    public boolean deallocatingFlag = false;

    @Override
    public void deallocateState() {
        if (deallocatingFlag) {
            return;
        }

        deallocatingFlag = true;

        super.deallocateState();

        deallocatingFlag = false;
    }
}
