/*
 * Entry state (id 1): on enter it plays the fly loop and fixes a target 10% of the view width in
 * from the right edge. Each update slides the boss horizontally toward that target by velocity.x
 * times deltaTime.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.GeminiBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;

public class GeminiEnterScreen extends GeminiStates {
    public float targetX;
    public GeminiEnterScreen(EnemyBossGemini boss) {
        super(1, boss);
    }

    @Override
    public void onAnimationComplete(int trackIndex) {

    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_GEMINI.FLY,false,-1);
        targetX=CameraController.getViewEndX() - CameraController.getViewWidth()*.1F;
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        float distanceToTarget = Math.abs(targetX - boss.position.x);
        // Being within movementSpeed counts as arrived. Only the boss whose name contains "0"
        // moves itself to state 2; the other boss stays here until GeminiManager moves it to state
        // 3.
        if (distanceToTarget>=boss.movementSpeed) {
            if(targetX > boss.position.x){
                boss.position.x += boss.velocity.x*boss.deltaTime;
            } else {
                boss.position.x -= boss.velocity.x*boss.deltaTime;
            }
        } else {
            if(boss.name.contains("0")){
                boss.requestState(2);
            }
        }
    }
    /**
     * Re-entry guard for deallocateState.
     */
    public boolean deallocating16 = false;
    @Override
    public void deallocateState()
    {
        if(deallocating16) return;
        deallocating16 = true;
        super.deallocateState();
        deallocating16 = false;
    }
}
