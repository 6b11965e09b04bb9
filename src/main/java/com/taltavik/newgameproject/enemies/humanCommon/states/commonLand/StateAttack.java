/*
 * Runs an enemy's attack cycle through animation callbacks. Enter starts a looping idleAnim with
 * attackCount taken from standloop, and each completed idleAnim counts down until fallAnim plays.
 * fallAnim then chains into spawnAnim and landAnim, after which the enemy either starts a new
 * round of idleAnim or requests dieState. Animation event 10 triggers the enemy's attack. Each
 * update applies gravity and ground collision, recomputes targetAngle and flips the skeleton to
 * match facingDirection.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateAttack extends EnemyState {

    /**
     * Counts the idleAnim completions left before fallAnim, reset from standloop on enter and
     * after landAnim. With standloop 3, the third completed idleAnim brings it to 0 and starts
     * fallAnim.
     */
    public int attackCount;
    /**
     * Set only while super.deallocateState() runs, so a re-entrant call returns at once.
     */
    public boolean exiting = false;

    public StateAttack(Enemy owner) {
        super(8,owner);
    }

    @Override
    public void onAnimationComplete(int AnimID) {
        if (AnimID == enemy.idleAnim) {
            if (!enemy.isPlayerInShootRange()) {
                enemy.animation.play(enemy.idleAnim, true, 1);
                enemy.requestState(enemy.dieState);
            }
            attackCount--;
            if(attackCount == 0){
                enemy.animation.play(enemy.fallAnim, false,1);
            }
            else{
                enemy.animation.play(enemy.idleAnim,true,1);
            }
        } else {
            if (AnimID == enemy.fallAnim) {
                // spawnAnim is played with enemy.attackloop as its third argument, where the other
                // calls pass 1; landAnim follows when it completes.
                enemy.animation.play(enemy.spawnAnim, true, enemy.attackloop);
            } else if (AnimID == enemy.spawnAnim) {
                enemy.animation.play(enemy.landAnim, false, 1);
            } else if (AnimID == enemy.landAnim) {
                // landAnim closes the cycle: if the player is still in shoot range, the countdown
                // restarts from standloop; otherwise the enemy is handed to dieState.
                if (enemy.isPlayerInShootRange()) {
                    attackCount = enemy.standloop;
                    enemy.animation.play(enemy.idleAnim, false, 1);
                } else {
                    enemy.requestState(enemy.dieState);
                }
            }
        }
    }

    @Override
    public void onAnimationEvent(int EventID, float timeSinceStart, String params) {
        if (EventID == 10){
            enemy.onAttackEvent();
        }
    }

    @Override
    public void onCollide(GameObject otherObject) {

    }

    @Override
    public void deallocateState() {
        if(exiting)
            return;
        exiting = true;
        super.deallocateState();
        exiting = false;

    }

    @Override
    public void enter() {
        attackCount= enemy.standloop;
        enemy.animation.play(enemy.idleAnim, true, 1);
        // Horizontal velocity is zeroed so the enemy stands still while attacking; gravity in
        // update can still move it vertically.
        enemy.velocity.x = 0;
    }

    @Override
    public void update() {

        EnemyUtils.applyGravity(enemy);
        EnemyUtils.updateGroundCollision(enemy);
        // Enemy ID 13 always aims by clamping getAimAngle into shootRange. Other enemies track the
        // player with updateTargetAngle while in range. Out of range, they clamp the aim angle
        // unless spawnAnim or fallAnim is playing, in which case targetAngle keeps its old value.
        if (enemy.ID == 13) {
            float dist = enemy.getAimAngle();
            enemy.targetAngle=enemy.shootRange.clampAngle(dist);
        }
        else {
            if(EnemyUtils.isPlayerInRange(enemy)){
                enemy.updateTargetAngle();
            }
            else
            if (enemy.animation.animationId != enemy.spawnAnim && enemy.animation.animationId != enemy.fallAnim) {
                float dist = enemy.getAimAngle();
                enemy.targetAngle = enemy.shootRange.clampAngle(dist);
            }
        }
        EnemyUtils.updateSideCollisionPoly(enemy);
        // The flip is set before faceTowardPlayer runs, so if that call changes facingDirection,
        // the skeleton follows on the next update.
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection==-1);
        enemy.faceTowardPlayer();
    }

    @Override
    public void exit() {

    }

}
