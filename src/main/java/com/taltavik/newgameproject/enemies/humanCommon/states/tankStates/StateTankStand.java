package com.taltavik.newgameproject.enemies.humanCommon.states.tankStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;

/*
    * State in which tank stands in its idle animation and, while the player is in range, attacks every 1.5 seconds.
 */
public class StateTankStand extends TankState {
    public Timer standTimer;
    public boolean disposed = false;

    public StateTankStand(Enemy parent) {
        super(10, parent);
    }

    /**
     * Releases the stand timer; the disposed flag blocks a second call from running while the
     * first one is still in progress.
     */
    @Override
    public void deallocateState() {
        if (disposed)
            return;
        disposed = true;
        if (standTimer != null)
            standTimer.dispose();
        standTimer = null;
        disposed = false;
    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void onAnimationEvent(int event, float currentFrame, String name) {

    }

    @Override
    public void enter() {
        // A new 1.5 second timer is created on every entry, so the wait starts over.
        standTimer = new Timer(1.5f);
        enemy.animation.play(enemy.idleAnim, true, -1);
        standTimer.play();
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        // Each time the timer completes while the player is in range, the tank attacks: its
        // spawn state, or one drawn from its pool of attack states when it has one.
        if (isPlayerInRange() && standTimer.update()) {
            enemy.requestState(enemy.spawnStatePool != null ? (Integer) enemy.spawnStatePool.acquire() : enemy.spawnState);
        }

        // The stateId check keeps this from requesting itself when the die state is the standing
        // state.
        if (!isPlayerInRange() && enemy.dieState != stateId) {
            enemy.requestState(enemy.dieState);
        }

        enemy.faceTowardPlayer();

        if (enemy.rotation == 0)
            enemy.hitStunTime = 2 * (enemy.collision.getMaxY() - enemy.position.y);

        EnemyUtils.applyGravity(enemy);
        EnemyUtils.snapToGround(enemy, enemy.hitStunTime);
    }

    /**
     * Range test this state uses; other enemies compare horizontal distance to enemy.range, which
     * must be greater than zero for the player ever to count as in range.
     */
    public final boolean isPlayerInRange() {
       // enemy 2300 uses its shoot range instead of the horizontal distance
       if(enemy .ID == 2300)
           return enemy .isPlayerInShootRange();
       else return Math.abs (enemy .position.x - ViewGameplay.player.position.x) < enemy .range;
    }
}
