/*
 * Flies the Gemini boss around an ellipse centred on the camera at half its movement scale for two
 * full laps, raising an attack each time its angle crosses a multiple of angleStep. enter records
 * the starting angle, update requests state 3 once the angle is 720 degrees past it, and exit sets
 * the vertical heading from the side of the centre where the boss ended.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.GeminiBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GameObjectUtils;

public class GeminiRevolve extends GeminiStates{
    public GeminiRevolve( EnemyBossGemini enemy) {
        super(5,enemy);
    }

    public boolean revolveExiting = false;

    @Override
    public void deallocateState() {
        // Re-entry guard, because the inherited teardown calls back into the boss, which can reach
        // this method again.
        if (revolveExiting) return;
        revolveExiting = true;
        super.deallocateState();
        revolveExiting = false;
    }

    public float startAngle;
    public float angleStep;

    @Override
    public void onAnimationComplete(int completedAnimId) {

    }

    @Override
    public void onAnimationEvent(int eventId, float frame, String eventName) {

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_GEMINI.FLY,false,-1);
        startAngle = boss.movementAngle;
        angleStep = 75;
    }

    @Override
    public void exit() {
        // Left of centre gives direction 1 and velocity.y = -gravity; right of centre, or exactly
        // on it, gives -1 and +gravity.
        if (boss.position.x < boss.cameraCenter.x){
            boss.movingDirection = 1;
            boss.velocity.y = -boss.gravity;
        }else {
            boss.movingDirection = -1;
            boss.velocity.y = boss.gravity;
        }
    }

    @Override
    public void onCollide(GameObject gameObject) {

    }

    @Override
    public void update() {
        float previousAngle = boss.movementAngle;
        GameObjectUtils.moveOnCircle(boss,boss.cameraCenter,boss.horizontalRange,boss.verticalRange,boss.movementScale/2);
        // Checked before the attack test, so the step that completes the laps raises no attack.
        if (boss.movementAngle >= startAngle + 720.0f){
            boss.requestState(3);
            return;
        }
        // Fires each time the angle reaches or passes a multiple of angleStep during this step,
        // so fractional steps from the halved movementScale still fire.
        if( Math.floor(boss.movementAngle/angleStep) != Math.floor(previousAngle/angleStep)) {
            boss.onAttackEvent();
        }

    }
}
