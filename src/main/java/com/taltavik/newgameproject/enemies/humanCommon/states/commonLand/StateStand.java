/*
 * Keeps a grounded enemy idle with its idle animation looping, turning it toward the player and
 * requesting enemy.spawnState once a living enemy finds the player available, in range and in
 * shoot range. enter either starts the looping idle or, if idle is already current, sets
 * animationStarted so the next completion restarts it. update refreshes the target angle and
 * facing, then runs gravity and collision every frame.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateStand extends EnemyState {
    /**
     * Set by enter only when idle was already playing; the first completion callback clears it, so
     * the looping restart happens once per entry.
     */
    public boolean animationStarted;
    public boolean exiting = false;

    public StateStand(Enemy enemy) {
        super(10, enemy);
    }

    @Override
    public void deallocateState() {
        // A nested call made while super.deallocateState runs returns here instead of recursing;
        // the flag is reset afterwards so a later deallocation still runs.
        if (exiting) {
            return;
        }
        exiting = true;
        super.deallocateState();
        exiting = false;
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animationStarted) {
            animationStarted = false;
            enemy.animation.play(enemy.idleAnim, true, -1);
        }
    }

    @Override
    public void onAnimationEvent(int animId, float animTime, String frameName) {

    }

    @Override
    public void enter() {
        animationStarted = false;
        Animation animation = enemy.animation;
        // Restarting an idle animation that is already running is skipped; the completion handler
        // replays it looping instead.
        if (animation.animationId == enemy.idleAnim) {
            animationStarted = true;
        } else {
            animation.play(enemy.idleAnim, true, -1);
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
        // The target angle stays fixed only when the player is in shoot range but fails the
        // EnemyUtils range check.
        if (!enemy.isPlayerInShootRange() || EnemyUtils.isPlayerInRange(enemy)) {
            enemy.updateTargetAngle();
        }

        // A dead enemy skips the state change but still gets the physics steps below.
        if (enemy.currentHP > 0) {
            if (enemy.isPlayerAvailable() && enemy.isPlayerInRange()) {
                enemy.faceTowardPlayer();
                if (enemy.isPlayerInShootRange()) {
                    enemy.requestState(enemy.spawnState);
                }

            }
        }

        // These steps run every frame whatever the HP, and even on a frame that requested a new
        // state; the skeleton is mirrored when facingDirection is -1.
        enemy.faceTowardPlayer();
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.updateGroundCollision(enemy);
        EnemyUtils.updateSideCollisionPoly(enemy);
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == -1);
    }
}
