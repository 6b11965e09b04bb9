package com.taltavik.newgameproject.enemies.bosses.zodiac.SagittariusBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

/**
 * Entry state (id 0): plays ENTER once, then hands over to the state stored in dieState.
 */
public class StateEnter extends SagittariusStates{
    public StateEnter(EnemyBossSagittarius enemy) {
        super(0, enemy);
    }

    @Override
    public void onAnimationComplete(int completedAnimId) {
        // initStates sets dieState to 1, so any animation completion here moves the boss into the
        // fly state.
        boss.requestState(boss.dieState);
    }

    @Override
    public void onAnimationEvent(int eventId, float frame, String eventName) {
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_SAGITTARIUS.ENTER,false ,1);
    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject gameObject) {

    }

    @Override
    public void update() {
    }
}
