package com.taltavik.newgameproject.enemies.bosses.zodiac.GeminiBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GameObjectUtils;

/**
 * Opening move (id 2): flies along the camera-centred ellipse at full movementScale until
 * movementAngle reaches 180, then requests state 3 and leaves with direction 1 and velocity.y =
 * -gravity.
 */
public class GeminiTakePosition extends GeminiStates{
    public GeminiTakePosition( EnemyBossGemini enemy) {
        super(2,enemy);
    }

    @Override
    public void onAnimationComplete(int completedAnimId) {

    }

    @Override
    public void onAnimationEvent(int eventId, float frame, String eventName) {

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_GEMINI.FLY,false,-1);
    }

    @Override
    public void exit() {
        boss.movingDirection = 1;
        boss.velocity.y = -boss.gravity;
    }

    @Override
    public void onCollide(GameObject gameObject) {

    }

    @Override
    public void update() {
        // Tested before moving, so the angle is judged as it stood after the previous frame; once
        // it is at 180 or more, no further move is made.
        if (boss.movementAngle >= 180.0f){
            boss.requestState(3);
            return;
        }

        GameObjectUtils.moveOnCircle(boss,boss.cameraCenter,boss.horizontalRange,boss.verticalRange,boss.movementScale);
    }
}
