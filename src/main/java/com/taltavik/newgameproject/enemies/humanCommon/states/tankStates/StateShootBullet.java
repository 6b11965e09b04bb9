/*
 * Fires bullets while the player stays in shoot range. On entry the tank leaves at once for the
 * die state if the player is out of range. Each update plays fallAnim, whose attack events fire
 * shots, keeps the tank grounded and faces it toward the player. When fallAnim ends the tank
 * returns to the standing state 10.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.tankStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;

/*
    * This is the state in which tank fires bullets.
 */

public class StateShootBullet extends TankState {

    public StateShootBullet(Enemy parent) {
        super(22, parent);
    }

    @Override
    public void onAnimationComplete(int id) {
        // 10 is the standing state
        if (id == enemy.fallAnim)
            enemy.requestState(10);
    }

    @Override
    public void onAnimationEvent(int event, float currentFrame, String name) {
        // event 10 is the attack event
        if (event == 10)
            enemy.onAttackEvent();
    }

    @Override
    public void enter() {
        if (!enemy.isPlayerInShootRange())
            enemy.requestState(enemy.dieState);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        // An attackloop of 0 is played as 1 pass, while other values pass through unchanged, so 0
        // gives 1 and 3 gives 3.
        enemy.animation.play(enemy.fallAnim, false, (enemy .attackloop == 0 ? 1 : enemy .attackloop));

        if (enemy.rotation == 0)
            enemy.hitStunTime = 2 * (enemy.collision.getMaxY() - enemy.position.y);
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.snapToGround(enemy, enemy.hitStunTime);

        enemy.faceTowardPlayer();
    }
}
