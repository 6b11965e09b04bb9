/*
 * Stops the enemy and plays jumpAnim2 on entry, holding it under gravity and ground collision
 * while it faces and aims at the player. When jumpAnim2 finishes, it requests dieState. Its id 20
 * is the one other shield states request on low health, and event 10 fires onAttackEvent.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateShieldGone extends EnemyState {

    public boolean exiting = false;

    public int standLoops;

    public StateShieldGone(Enemy anEnemy) {
        super(20, anEnemy);
    }

    @Override
    public void deallocateState() {
        // A nested call during teardown returns at once, so the base teardown runs once per outer
        // call.
        if (exiting) return;
        exiting = true;

        super.deallocateState();
        exiting = false;
    }

    @Override
    public void enter() {
        standLoops = enemy.standloop;
        enemy.animation.play(enemy.jumpAnim2, true, 1);
        enemy.velocity.x = 0;
    }

    @Override
    public void update() {
        // Side collision is refreshed before gravity and ground collision. Facing and aim are
        // updated before the flip, so the skeleton matches the new facingDirection.
        EnemyUtils.updateSideCollisionPoly(enemy);
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.updateGroundCollision(enemy);
        enemy.faceTowardPlayer();
        enemy.updateTargetAngle();
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == -1);
    }

    @Override
    public void onCollide(GameObject anotherGameObject) {

    }

    @Override
    public void onAnimationComplete(int animID) {
        // Only the end of jumpAnim2 leaves the state; other completions are ignored.
        if (animID == enemy.jumpAnim2) {
            enemy.requestState(enemy.dieState);
        }
    }

    @Override
    public void onAnimationEvent(int eventID, float frameID, String event) {
        if (eventID == 10) {
            enemy.onAttackEvent();
        }
    }

    @Override
    public void exit() {

    }
}
