/*
 * Plays the boss's death clip once; when any clip completes in this state, the boss is flagged for
 * removal and every playing sound is stopped.
 */
package com.taltavik.newgameproject.enemies.bosses.giantRobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;

public class GiantRoboDie extends EnemyGiantRoboStates {

    public GiantRoboDie(EnemyBossGiantRobo robo) {
        super(1001, robo);
    }

    @Override
    public void enter() {
        robo.animation.play(Constants.GIANT_ROBO.DIE, false, 1);
    }

    @Override
    public void update() {

    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        // There is no track check, so the completion of whatever clip is playing ends the fight.
        robo.setRemove(true);
        SoundManager.stopAll();
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String animName) {

    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void exit() {

    }
}
