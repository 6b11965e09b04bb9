/*
 * Plays a randomly chosen hurt reaction, then sends the enemy back to the state it was in before.
 * Entry picks one of three animations, records the previous state's id and zeroes horizontal
 * velocity. Update only turns the enemy around at walls and keeps the skeleton flip in sync.
 * Completion of any of the three animations requests the recorded state.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.platform.PlatformService;

public class StateJetpackHurt extends EnemyState{
    public boolean superRunning = false;
    /**
     * State id requested when the hurt animation ends; a hit taken while already hurt leaves it
     * unchanged, so a chain of hits still returns to the state from before the first hit.
     */
    public int resumeState;

    public StateJetpackHurt(Enemy enemy){
        super(128, enemy);
    }

    @Override
    public void deallocateState() {
        if (superRunning){
            return;
        }
        superRunning = true;
        super.deallocateState();
        superRunning = false;
    }

    @Override
    public void update() {
        EnemyUtils.turnAroundAtWall(enemy);
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == -1);
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == enemy.shootAnimA || animId == enemy.shootAnimB || animId == enemy.shootAnimC){
            enemy.requestState(resumeState);
        }
    }

    @Override
    public void onAnimationEvent(int eventId, float frameTime, String eventName) {}

    @Override
    public void onCollide(GameObject other) {}

    @Override
    public void enter() {
        int animToPlay = pickHurtAnimation();
        enemy.animation.play(animToPlay, false, 1);
        // previousState is read with no null check, so the enemy must already have had a state
        // before hurt is entered.
        int prevId = enemy.previousState.stateId;
        if (prevId != stateId) {
            resumeState = prevId;
        }
        // Only x is zeroed; y keeps its current value.
        enemy.velocity.x = 0;
    }

    @Override
    public void exit() {}

    private int pickHurtAnimation() {
        // Values 1 to 3 select an animation; any other value the range returns falls back to
        // shootAnimA.
        int hurtType = PlatformService.randomIntRange(1, 4);
        return switch (hurtType) {
            case 1 -> enemy.shootAnimA;
            case 2 -> enemy.shootAnimB;
            case 3 -> enemy.shootAnimC;
            default -> enemy.shootAnimA;
        };
    }
}
