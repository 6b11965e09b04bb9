package com.taltavik.newgameproject.enemies.bosses.zodiac.GeminiBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

/**
 * Shoot state (id 4): plays the shoot animation once, turns every animation event into an attack,
 * then hands back to whichever state was active before it.
 */
public class GeminiShoot extends GeminiStates{
    public GeminiShoot( EnemyBossGemini enemy) {
        super(4,enemy);
    }

    @Override
    public void onAnimationComplete(int completedAnimId) {
        // Completion of any other animation, such as the one running at entry, starts the one-shot
        // SHOOT; SHOOT's own completion returns to previousState's id.
        if (completedAnimId == Constants.ZODIAC_BOSS_GEMINI.SHOOT)
            boss.requestState(boss.previousState.stateId);
        else
            boss.animation.play(Constants.ZODIAC_BOSS_GEMINI.SHOOT,false,1);
    }

    @Override
    public void onAnimationEvent(int eventId, float frame, String eventName) {
        boss.onAttackEvent();
    }

    @Override
    public void enter() {
        boss.animation.setState(1);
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
