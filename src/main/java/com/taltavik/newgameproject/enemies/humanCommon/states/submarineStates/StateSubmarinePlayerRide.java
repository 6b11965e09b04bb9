/*
 * Takes the player aboard. enter stops the enemy and spawns a PLAYER_IN effect at spawnBone, tied
 * to that bone and the enemy. It then plays crouchAnim once and sets the draw order one below the
 * player's. Any completion afterwards loops walkAnim. An enemy with a parentWave sends event 607
 * to itself and then drops the wave. update only mirrors the skeleton when facingDirection is 1.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.submarineStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.TankState;
import com.taltavik.newgameproject.views.ViewGameplay;

public class StateSubmarinePlayerRide extends TankState {
    public StateSubmarinePlayerRide(Enemy enemy) {
        super(136, enemy);
    }

    @Override
    public void onAnimationComplete(int animId) {
        enemy.animation.play(enemy.walkAnim, false, -1);
    }

    @Override
    public void onAnimationEvent(int animId, float animTime, String frameName) {

    }

    @Override
    public void enter() {
        enemy.velocity.x = enemy.velocity.y = 0;
        // The effect handle is kept in enemy.spawnEffect so other code on the enemy can reach it.
        enemy.spawnEffect = VFX.createVFX(VFX.PLAYER_IN, enemy.spawnBone.getWorldX(), enemy.spawnBone.getWorldY(), true, -1, 0, 2.0f, false, 1f, 1f, 1f, 1f, enemy.spawnBone, enemy, false, false);
        enemy.animation.play(enemy.crouchAnim, false, 1);
        enemy.drawOrder = ViewGameplay.player.drawOrder - 1;


        // parentWave is nulled after the event, so entering this state again does not send 607 a
        // second time.
        if (enemy.parentWave != null) {
            enemy.onExternalEvent(607, enemy);
            enemy.parentWave = null;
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
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == 1);
    }
}
