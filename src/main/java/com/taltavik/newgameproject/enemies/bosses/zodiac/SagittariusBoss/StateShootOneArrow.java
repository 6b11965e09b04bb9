/*
 * Runs the Sagittarius boss's single-arrow attack. The start, main and end clips play in order,
 * each started when the previous one completes, and completing the end clip requests state 1.
 * While the player is in shooting range, the boss turns toward them each update.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.SagittariusBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class StateShootOneArrow extends SagittariusStates {
    public StateShootOneArrow(EnemyBossSagittarius boss) {
        super(2, boss);
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_SAGITTARIUS.SHOOT_ONE_ARROW_START, false, 1);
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
        // Animation event 10 is the release point; the arrow uses singleArrowSpeed rather than the
        // multi-arrow speed.
        if (eventIndex == 10)
            boss.fireArrow(boss.singleArrowSpeed);
    }

    @Override
    public void onAnimationComplete(int index) {
        if (index == Constants.ZODIAC_BOSS_SAGITTARIUS.SHOOT_ONE_ARROW_START)
            boss.animation.play(Constants.ZODIAC_BOSS_SAGITTARIUS.SHOOT_ONE_ARROW, false, 1);
        else if (index == Constants.ZODIAC_BOSS_SAGITTARIUS.SHOOT_ONE_ARROW)
            boss.animation.play(Constants.ZODIAC_BOSS_SAGITTARIUS.SHOOT_ONE_ARROW_END, false, 1);
        else if (index == Constants.ZODIAC_BOSS_SAGITTARIUS.SHOOT_ONE_ARROW_END)
            boss.requestState(1);

    }
}
