/*
 * Final boss state (id 8): plays the destroyed animation once on enter and, when a track
 * completes, flags the boss for removal, which GeminiManager detects to remove itself.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.GeminiBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class GeminiDestroyed extends GeminiStates {

    public GeminiDestroyed(EnemyBossGemini boss) {
        super(8, boss);
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        // Any track's completion triggers removal.
        boss.setRemove(true);
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_GEMINI.DESTROYED,false,1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {

    }
}
