/*
 * Plays the chaser attack as a chain of one-shot animations: FLY ending leads to
 * SHOOT_CHASER_START, then SHOOT_CHASER, then SHOOT_CHASER_END, and the last one completing
 * returns to boss.dieState (ARIES_FLY). Every animation event while this state is current fires
 * one bullet through boss.onAttackEvent.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.AriesBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class AriesShootChaser extends AriesStates {
    public AriesShootChaser(EnemyBossAries enemy) {
        super(ARIES_SHOOT_CHASER, enemy);
    }

    @Override
    public void enter() {
        boss.animation.setState(1);
    }

    @Override
    public void update() {

    }

    @Override
    public void onAnimationComplete(int animID) {
        if (animID == Constants.ZODIAC_BOSS_ARIES.FLY) {
            boss.animation.play(Constants.ZODIAC_BOSS_ARIES.SHOOT_CHASER_START, false, 1);
            return;
        }

        if (animID == Constants.ZODIAC_BOSS_ARIES.SHOOT_CHASER_START) {
            boss.animation.play(Constants.ZODIAC_BOSS_ARIES.SHOOT_CHASER, false, 1);
            return;
        }

        if (animID == Constants.ZODIAC_BOSS_ARIES.SHOOT_CHASER) {
            boss.animation.play(Constants.ZODIAC_BOSS_ARIES.SHOOT_CHASER_END, false, 1);
            return;
        }

        if (animID == Constants.ZODIAC_BOSS_ARIES.SHOOT_CHASER_END) {
            boss.requestState(boss.dieState);
        }
    }

    @Override
    public void onAnimationEvent(int eventID, float time, String event) {
        // No check is made on eventID or event, so each event of any animation in the chain spawns
        // a bullet.
        boss.onAttackEvent();
    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject collider) {
    }
}
