/*
 * Fires chasers through spawnAnim, played with attackloop as its count. Each attack event in it
 * calls onAttackEvent, and once spawnAnim ends the tank goes to its die state. Updates keep the
 * tank grounded and turned toward the player.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.tankStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class StateShootChaser extends TankState {
    public StateShootChaser(Enemy parent) {
        super(31, parent);
    }

    @Override
    public void onAnimationComplete(final int id) {
        if (id == enemy.spawnAnim)
            enemy.requestState(enemy.dieState);
    }

    @Override
    public void onAnimationEvent(final int event, final float currentFrame, final String name) {
        // event 10 is the attack event
        if (event == 10)
            enemy.onAttackEvent();
    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.spawnAnim, true, enemy.attackloop);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(final GameObject other) {

    }

    @Override
    public void update() {
        // The snap height here is collision max Y itself, not twice its depth below the position
        // as in the bullet and flip states.
        if (enemy.rotation == 0)
            enemy.hitStunTime = enemy.collision.getMaxY();
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.snapToGround(enemy, enemy.hitStunTime);
        enemy.faceTowardPlayer();
    }
}
