/*
 * Carries the boss in from the side after its form animation: each frame it moves horizontally
 * until position.x is at or below boss.enterStopX, then requests boss.dieState, which is
 * ARIES_FLY.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.AriesBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class AriesEnterScreen extends AriesStates {
    public AriesEnterScreen(EnemyBossAries enemy) {
        super(ARIES_ENTER_SCREEN, enemy);
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_ARIES.FLY,false, -1);
    }

    @Override
    public void update() {
        EnemyUtils.moveHorizontally(boss);

        if (boss.position.x <= boss.enterStopX) {
            boss.requestState(boss.dieState);
        }
    }

    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void exit() {
        // AriesFly sets x to startX + amplitude * sin(movementAngle); at -90 the sine is -1, so
        // the flight starts where this state stopped.
        boss.movementAngle = -90;
    }

    @Override
    public void onCollide(GameObject collider) {
    }

    @Override
    public void onAnimationEvent(int eventID, float time, String event) {

    }
}
