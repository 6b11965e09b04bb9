/*
 * A turn state (id 33) that StateFlyPatrol requests whenever the plane is not facing the player.
 * It plays runAnim once, mirrors the skeleton from facingDirection every update, and turns toward
 * the player on each animation event. When the animation finishes it requests enemy.dieState.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateFlyFlip extends EnemyState {
    public StateFlyFlip(Enemy enemy) {
        super(33, enemy);
    }

    @Override
    public void onAnimationComplete(int trackId) {
        enemy.requestState(enemy.dieState);
    }

    @Override
    public void onAnimationEvent(int trackId, float duration, String eventName) {
        // Any event on any track triggers a turn, so the facing can change mid-animation.
        enemy.faceTowardPlayer();
    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.runAnim, false, 1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        // Facing direction 1 means flipped. Because this runs on every update, the skeleton's flip
        // follows facingDirection as soon as faceTowardPlayer changes it.
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == 1 ? true : false);
    }
}
