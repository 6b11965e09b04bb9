/*
 * Runs a plane-type attack (state 35). It plays the attack animation once, then switches to
 * landAnim2, plays sound 22 and sets shotFired. While the state stays active, each later update
 * calls enemy.onAttackEvent, so the bullet data is refreshed every frame. enter clears the flag so
 * the sequence restarts on re-entry.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateFlyAttack extends EnemyState {
    public StateFlyAttack(Enemy enemy) {
        super(35, enemy);
    }

    @Override
    public void onAnimationComplete(int trackId) {
        // Reaching the end of the attack animation is the trigger, not a Spine event, so
        // onAnimationEvent is left empty.
        enemy.animation.play(enemy.landAnim2, false, -1);
        shotFired = true;
        SoundManager.playSoundVolume(22, enemy.volume, false);
    }

    @Override
    public void onAnimationEvent(int trackId, float duration, String eventName) {

    }

    @Override
    public void enter() {
        enemy.animation.play(Constants.PLANE_SMASHER.ATTACK, false, 1);
        shotFired = false;
    }

    @Override
    public void exit() {

    }


    @Override
    public void onCollide(GameObject other) {

    }

    public boolean shotFired;
    public boolean isReleasing2 = false;
    @Override
    public void update() {

        // Once set, this runs on every update until the state is left or re-entered.
        if (shotFired) {
            enemy.onAttackEvent();
        }
    }

    @Override
    public void deallocateState() {
        // The guard stops a cycle if EnemyState's release of the enemy leads back here.
        if (isReleasing2) return;
        isReleasing2 = true;
        super.deallocateState();
        isReleasing2 = false;
    }
}
