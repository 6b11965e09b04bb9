/*
 * Plays the hurt clip once, pushing the boss back each update, then requests state 991.
 */
package com.taltavik.newgameproject.enemies.bosses.giantRobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class GiantRoboHurt extends EnemyGiantRoboStates {

    public GiantRoboHurt(EnemyBossGiantRobo robo) {
        super(992, robo);
    }

    @Override
    public void enter() {
        robo.animation.play(Constants.GIANT_ROBO.HURT, false, 1);
    }

    @Override
    public void update() {
        // The push runs against facingDirection: with facing 1 and hurtVelocityX 4, x drops by 4
        // per update.
        robo.position.x += robo.hurtVelocityX * -robo.facingDirection;
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        robo.requestState(991);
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
