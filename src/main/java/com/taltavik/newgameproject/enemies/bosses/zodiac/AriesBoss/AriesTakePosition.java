/*
 * Returns the boss after a ram: it turns around, moves horizontally at twice movementSpeed until
 * position.x reaches enterStopX, then switches to ARIES_FLY.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.AriesBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class AriesTakePosition extends AriesStates {
    public AriesTakePosition(EnemyBossAries enemy) {
        super(ARIES_TAKE_POSITION, enemy);
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_ARIES.FLY, false, -1);
        boss.velocity.x = boss.movementSpeed * 2;
        // AriesRam leaves movingDirection at -1 once it passes the right edge, so negating it here
        // gives 1.
        boss.movingDirection = -boss.movingDirection;
    }

    @Override
    public void update() {
        EnemyUtils.moveHorizontally(boss);

        if (boss.position.x >= boss.enterStopX) {
            boss.requestState(boss.dieState);
        }
    }

    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void exit() {
        boss.velocity.x = boss.movementSpeed;
        // Restores normal speed and the -90 start angle so AriesFly's sine swing begins at startX
        // - amplitude.
        boss.movementAngle = -90;
    }

    @Override
    public void onCollide(GameObject collider) {
    }

    @Override
    public void onAnimationEvent(int eventID, float time, String event) {

    }
}
