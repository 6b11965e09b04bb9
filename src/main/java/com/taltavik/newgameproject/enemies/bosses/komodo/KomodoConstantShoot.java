/*
 * Plays a start animation, then a loop animation, then an end animation, and requests state 17
 * once the end animation or any other unmatched id completes. Each animation event is passed to
 * the boss's onAttackEvent, and low health switches the animation state.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class KomodoConstantShoot  extends KomodoStates {
    public KomodoConstantShoot(EnemyBossKomodo boss) {
        super(18, boss);
    }


    @Override
    public void onAnimationComplete(int frameIndex) {
        if (frameIndex == Constants.KOMODO_BOSS.CONSTANT_SHOOT_START) {
            boss.animation.play(Constants.KOMODO_BOSS.CONSTANT_SHOOT_LOOP, false, -1);
            return;
        }
        if (frameIndex == Constants.KOMODO_BOSS.CONSTANT_SHOOT_LOOP) {
            boss.animation.play(Constants.KOMODO_BOSS.CONSTANT_SHOOT_END, false, 1);
            return;
        }

        boss.requestState(17);
    }

    @Override
    public void onAnimationEvent(int frameIndex, float frameTime, String name) {
        boss.onAttackEvent();
    }


    @Override
    public void update() {
        // With maxHP 1000 this holds from 300 HP downward, and setState(1) is called again on
        // every update while it holds.
        if (boss.currentHP <= boss.maxHP * 0.3) {
            boss.animation.setState(1);
        }
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.KOMODO_BOSS.CONSTANT_SHOOT_START, false, 1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }
}
