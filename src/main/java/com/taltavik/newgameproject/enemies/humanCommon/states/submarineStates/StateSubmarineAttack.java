/*
 * Attacks on a timer by playing enemy.fallAnim once per attackTimer tick, and events with id 10 on
 * that animation call enemy.onAttackEvent. enter starts the timer and plays fallAnim at once, and
 * idleAnim loops after each fallAnim completes. Each frame update requests state 33 when the enemy
 * is not facing the player. It requests dieState, unless fallAnim is playing, when the player has
 * touched it, is out of shoot range, or is further than rangeY from headBone vertically.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.submarineStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.views.ViewGameplay;

public class StateSubmarineAttack extends EnemyState {
    /**
     * Created with enemy.knockbackSpeed as its constructor argument; deallocateState disposes of
     * it and nulls it.
     */
    public Timer attackTimer;
    /**
     * Set by a collision with an object of ID 100; nothing in this class clears it.
     */
    public boolean playerNear;
    public boolean exiting = false;

    public StateSubmarineAttack(Enemy enemy) {
        super(133, enemy);
        attackTimer = new Timer(enemy.knockbackSpeed);
    }

    @Override
    public void deallocateState() {
        if (exiting) {
            return;
        }
        exiting = true;
        // The null check keeps a second deallocation from disposing the timer again.
        if (attackTimer != null) attackTimer.dispose();
        attackTimer = null;
        super.deallocateState();
        exiting = false;
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == enemy.fallAnim) {
            enemy.animation.play(enemy.idleAnim, false, -1);
        }
    }

    @Override
    public void onAnimationEvent(int animId, float animTime, String frameName) {
        if (animId == 10) {
            enemy.onAttackEvent();

        }
    }

    @Override
    public void enter() {
        if (!enemy.isPlayerInShootRange()) {
            enemy.requestState(enemy.dieState);
            return;
        }

        attackTimer.play();
        enemy.animation.play(enemy.fallAnim, false, 1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {
        if (other.ID == 100) {
            playerNear = true;
        }
    }

    @Override
    public void update() {
        // turn around when not facing the player
        if (!enemy.isFacingPlayer()) {
            // 33 is the id StateSubmarineFlip passes to its superclass. There is no return here,
            // so the rest of update still runs this frame.
            enemy.requestState(33);
        }

        if (playerNear || !enemy.isPlayerInShootRange() || Math.abs(ViewGameplay.player.position.y - enemy.headBone.getWorldY()) > enemy.rangeY) {
            // An attack already in progress is left to finish before the state changes.
            if (enemy.animation.animationId != enemy.fallAnim) {
                enemy.requestState(enemy.dieState);
            }
        }

        if (attackTimer.update()) {
            // The tick is used up even while the player is ignored; it just starts no attack.
            if (!ViewGameplay.player.isIgnoredByEnemies()) {
                enemy.animation.play(enemy.fallAnim, false, 1);
            }
        }

        EnemyUtils.updateGroundSnap(enemy);
    }
}
