/*
 * Plays one of three randomly picked animations when the enemy is hit, holding it still under
 * gravity and ground collision. When that animation finishes, it returns to the state the enemy
 * was in before. nextState keeps that return target across repeated hits.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.platform.PlatformService;

public class StateHurt extends EnemyState {

    public boolean exiting = false;
    /**
     * State id to request once the hurt animation finishes; enter sets it from the previous state.
     */
    public int nextState;

    public StateHurt(Enemy anEnemy) {
        super(9, anEnemy);
    }

    @Override
    public void deallocateState() {
        if (exiting) return;
        exiting = true;

        super.deallocateState();
        exiting = false;
    }

    @Override
    public void enter() {
        int anim = pickHurtAnimation();
        enemy.animation.play(anim, false, 1);
        int preS = enemy.previousState.stateId;
        // A hit taken while already in this state leaves nextState unchanged. For example, patrol
        // (7) to hurt (9) stores 7, and a second hit with previous state 9 still returns to 7.
        if (preS != stateId) nextState = preS;
        // Horizontal motion stops on entry; update never sets it again, so the enemy stays in
        // place while hurt.
        enemy.velocity.x = 0;
    }

    @Override
    public void update() {
        // The wall turn runs before gravity and ground collision, and the sprite flip is then
        // synced to facingDirection.
        EnemyUtils.turnAroundAtWall(enemy);
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.updateGroundCollision(enemy);
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == -1);
        EnemyUtils.updateSideCollisionPoly(enemy);
    }

    @Override
    public void onCollide(GameObject anotherGameObject) {

    }

    @Override
    public void onAnimationComplete(int animID) {
        // Completions of any other animation are ignored, so only the end of one of the three
        // picked animations triggers the return.
        if (animID != enemy.shootAnimA && animID != enemy.shootAnimB && animID != enemy.shootAnimC) return;
        enemy.requestState(nextState);
    }

    @Override
    public void onAnimationEvent(int eventID, float frameID, String event) {

    }

    private int pickHurtAnimation() {
        // Any result other than 1, 2 or 3 falls back to shootAnimA, so the switch yields an
        // animation whether or not the range includes 4.
        int num = PlatformService.randomIntRange(1, 4);
        return switch (num) {
            case 1 -> enemy.shootAnimA;
            case 2 -> enemy.shootAnimB;
            case 3 -> enemy.shootAnimC;
            default -> enemy.shootAnimA;
        };
    }

    @Override
    public void exit() {

    }
}
