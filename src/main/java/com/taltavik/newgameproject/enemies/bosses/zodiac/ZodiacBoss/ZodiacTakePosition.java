/*
 * State 2 of the Zodiac boss: flies in a straight line at movementSpeed toward entryPoint and
 * requests state 3 on arrival.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ZodiacBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;

public class ZodiacTakePosition extends ZodiacStates{

    public ZodiacTakePosition(EnemyBossZodiac enemy) {
        super(2, enemy);
    }

    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void onAnimationEvent(int animID, float time, String event) {

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS.FAST_FLY, false, -1);
        // The direction is computed once here, so moving entryPoint later does not steer the boss.
        // The velocity has length movementSpeed, e.g. speed 10 at angle 0 gives (10, 0).
        float angle = (float) Utility.negatedAngleBetween(boss.position, boss.entryPoint);
        boss.velocity.x = boss.movementSpeed * Utility.cosDeg(angle);
        boss.velocity.y = boss.movementSpeed * -Utility.sinDeg(angle);
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void update() {

        // The arrival threshold is one step, so the boss cannot overshoot and bounce: with speed
        // 10 and distance 25, the distance goes to 15, then 5, and state 3 follows.
        if (Utility.pointDistance(boss.position, boss.entryPoint) <= boss.movementSpeed) {
            boss.requestState(3);
            return;

        }

        boss.position.x += boss.velocity.x;
        boss.position.y += boss.velocity.y;
    }

    @Override
    public void exit() {

    }

}
