/*
 * Runs the Sagittarius boss's multi-arrow attack as one state of the boss's state machine.
 * Entering plays the start clip, and each completed clip chains to the next: start, then main,
 * then end. Completing the end clip requests state 1. While the player is within shooting range,
 * the boss turns toward them on every update.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.SagittariusBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class StateShootMultiArrows extends SagittariusStates {
    public StateShootMultiArrows(EnemyBossSagittarius boss) {
        super(4, boss);
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_SAGITTARIUS.SHOOT_MULTI_ARROWS_START, false, 1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void update() {
        if(boss.isPlayerInShootRange())
            boss.rotateTowardTarget();
    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void onAnimationEvent(int eventIndex, float trackTime, String eventName) {
        // Arrows come only from animation event 10, so the number of arrows fired equals how many
        // times the clip emits that event; each arrow uses multiArrowSpeed.
        if (eventIndex == 10)
            boss.fireArrow(boss.multiArrowSpeed);
    }

    @Override
    public void onAnimationComplete(int index) {
        if (index == Constants.ZODIAC_BOSS_SAGITTARIUS.SHOOT_MULTI_ARROWS_START)
            boss.animation.play(Constants.ZODIAC_BOSS_SAGITTARIUS.SHOOT_MULTI_ARROWS, false, 1);
        if (index == Constants.ZODIAC_BOSS_SAGITTARIUS.SHOOT_MULTI_ARROWS)
            boss.animation.play(Constants.ZODIAC_BOSS_SAGITTARIUS.SHOOT_MULTI_ARROWS_END, false, 1);
        if (index == Constants.ZODIAC_BOSS_SAGITTARIUS.SHOOT_MULTI_ARROWS_END)
            boss.requestState(1);
    }
}
