/*
 * Plays a random hurt reaction for a swimmer and then returns to the state it came from. On entry
 * it picks one of three animations, stops horizontal motion and records the previous state's id.
 * The end of any of those three animations requests that id. update turns the swimmer at walls and
 * mirrors the skeleton.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.common;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.platform.PlatformService;

public class StateSwimHurt extends EnemyState {

    /**
     * Kept from an earlier entry when this state is re-entered from itself, so a hurt during a
     * hurt still returns to the first state.
     */
    public int nextState;

    public StateSwimHurt(Enemy enemy) {
        super(3, enemy);
    }

    public boolean isReleasing11 = false;
    @Override
    public void deallocateState() {
        if(isReleasing11)return;
        isReleasing11 = true;
        super.deallocateState();
        isReleasing11 = false;
    }

    @Override
    public void onAnimationComplete(int id) {
        // Completions of any other animation are ignored, so only the chosen hurt animation ends
        // this state.
        if (id != enemy.shootAnimA && id != enemy.shootAnimB && id != enemy.shootAnimC) return;
        enemy.requestState(nextState);
    }

    @Override
    public void onAnimationEvent(int triggerId, float time, String source) {

    }

    @Override
    public void enter() {
        enemy.animation.play(pickHurtAnimation(), false, 1);

        int prevStateId = enemy.previousState.stateId;
        if (prevStateId != stateId) {
            nextState = prevStateId;
        }
        enemy.velocity.x = 0;
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        EnemyUtils.turnAroundAtWall(enemy);
        enemy.animation.skeleton.skeleton.setFlipX( enemy.facingDirection == -1);
    }

    public final int pickHurtAnimation() {
        // Values 1, 2 and 3 map to the three animations; any other value from randomIntRange falls
        // back to shootAnimA.
        int variant = PlatformService.randomIntRange(1, 4);

        switch (variant) {
            case 1:
                return enemy.shootAnimA;
            case 2:
                return enemy.shootAnimB;
            case 3:
                return enemy.shootAnimC;
        }
        return enemy.shootAnimA;
    }
}
