/*
 * Idle state 993 for the Giant Robo: it replays the wait animation and counts the loops. After
 * each loop it first checks how far away the player is horizontally and requests state 991 if the
 * gap is more than a third of the view width. Otherwise it requests the chaser-attack state 1002
 * once the count has reached 2.
 */
package com.taltavik.newgameproject.enemies.bosses.giantRobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * State in which Giant Robo waits without attacking
 */
public class GiantRoboWait extends EnemyGiantRoboStates{

    /**
     * Set to 1 by enter and raised once per finished loop. The animation therefore plays twice:
     * the loop that ends with the count at 1 replays the wait and raises the count to 2, and the
     * next one requests 1002.
     */
    public int waitCount;
    public boolean deallocating = false;

    public GiantRoboWait(EnemyBossGiantRobo enemy) {
        super(993, enemy);
    }

    @Override
    public void deallocateState() {
        // Re-entry guard: a nested call made while super.deallocateState runs returns at once
        // instead of recursing.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super.deallocateState();
        deallocating = false;
    }

    @Override
    public void onAnimationComplete(int animFinished) {
        // Player is too far away, leave the waiting state
        if(Math.abs(robo.position.x - ViewGameplay.player.position.x) > CameraController.getViewWidth()/3.0f){
            robo.requestState(991);
            return;
        }
        // This runs only after the distance check, so a far-off player ends the wait on any loop,
        // whatever the count.
        if (waitCount == 2) {
            robo.requestState(1002);
        } else {
            waitCount++;
            robo.animation.play(Constants.GIANT_ROBO.WAIT, true, 1);
        }
    }

    @Override
    public void onAnimationEvent(int eventIndex, float time, String eventName) {

    }

    @Override
    public void enter() {
        robo.animation.play(Constants.GIANT_ROBO.WAIT, false, 1);
        waitCount = 1;
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {

    }
}
