/*
 * Puts the tank into a ridden state. On entry it stops, sets its HP to zero, attaches a player-in
 * effect to its spawn bone, draws itself just behind the player and detaches from its wave. Each
 * update holds HP at zero and keeps the tank grounded.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.tankStates;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;

public class StatePlayerRide extends TankState {
    public StatePlayerRide(Enemy parent) {
        super(26, parent);
    }

    @Override
    public void onAnimationComplete(int id) {
        // After the one-pass crouch animation ends, the walk animation takes over; with
        // directPlayerRide set, walk is already playing from entry.
        enemy.animation.play(enemy.walkAnim, false, -1);
    }

    @Override
    public void onAnimationEvent(int event, float currentFrame, String name) {
    }

    @Override
    public void enter() {
        enemy.canPlayerIgnore = true;
        enemy.velocity.x = enemy.velocity.y = 0;
        enemy.currentHP = 0;
        enemy .spawnEffect = VFX.createVFX(VFX.PLAYER_IN, enemy .spawnBone.getWorldX(), enemy .spawnBone.getWorldY(), true, -1, 0, 2.0f, false, 1, 1, 1, 1, enemy .spawnBone, enemy , false, false);
        if (enemy.directPlayerRide)
            enemy .animation.play(enemy.walkAnim, false, -1);
        else
            enemy .animation.play(enemy.crouchAnim, false, 1);

        Entity entity = ViewGameplay.player;
        // The tank's draw order is set one below the player's, so a player at 5.0 gives the tank
        // 4.0; this is skipped when there is no player.
        if (entity != null)
            enemy .drawOrder = entity .drawOrder - 1.0f;

        if (enemy .parentWave != null) {
            // Event 607 is raised while parentWave is still set, and the link is cleared right
            // after, so a later entry does not raise it again.
            enemy .onExternalEvent(607, enemy );
            enemy .parentWave = null;
        }
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        enemy.currentHP = 0;
        if (enemy.rotation == 0)
            enemy.hitStunTime = 2 * (enemy.collision.getMaxY() - enemy.position.y);
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.snapToGround(enemy, enemy.hitStunTime);
    }
}
