package com.taltavik.newgameproject.enemies.bosses.zodiac.SagittariusBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

/**
 * Five-arrow attack (id 3): chains the START, SHOOT and END animations, fires the spread on
 * animation event 10, and returns to fly (state 1) after END. The boss neither moves nor re-aims
 * here, since update is empty.
 */
public class StateShootFiveArrows extends SagittariusStates {
    public StateShootFiveArrows(EnemyBossSagittarius enemy) {
        super(3, enemy);
    }

    @Override
    public void onAnimationComplete(int completedAnimId) {
        // Each completion starts the next phase, and ids of unrelated animations change nothing.
        if (completedAnimId ==Constants.ZODIAC_BOSS_SAGITTARIUS.FIVE_ARROWS_START)
            boss.animation.play(Constants.ZODIAC_BOSS_SAGITTARIUS.FIVE_ARROWS_SHOOT, false, 1);
        if(completedAnimId == Constants.ZODIAC_BOSS_SAGITTARIUS.FIVE_ARROWS_SHOOT)
            boss.animation.play(Constants.ZODIAC_BOSS_SAGITTARIUS.FIVE_ARROWS_END, false, 1);
        if (completedAnimId == Constants.ZODIAC_BOSS_SAGITTARIUS.FIVE_ARROWS_END) {
            boss.requestState(1);
        }
    }

    @Override
    public void onAnimationEvent(int eventId, float frame, String eventName) {
        // Only event 10 fires; the spread uses currentAngle as the fly state left it.
        if (eventId == 10)
            boss.fireFiveArrows();
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_SAGITTARIUS.FIVE_ARROWS_START, false, 1);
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
