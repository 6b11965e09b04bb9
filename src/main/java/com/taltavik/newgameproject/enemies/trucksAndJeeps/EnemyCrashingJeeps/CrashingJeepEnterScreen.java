/*
 * Opening state, id 1, for both jeeps of a pair: it runs the crashTimer countdown while driving
 * in, then picks the next states by the jeep's type. Only the front jeep, which owns the
 * companion, moves the pair, pushing itself right and the companion left by the same amount each
 * update.
 */
package com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyCrashingJeeps;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;

public class CrashingJeepEnterScreen extends CrashingJeepState{
    public Timer timer;
    public CrashingJeepEnterScreen(EnemyCrashingJeep jeep)
    {
        super(1, jeep);
        timer = new Timer(jeep.crashTimer);

    }

    @Override
    public void update() {
        if(jeep.companion != null){
            // Movement stops once the front jeep would pass 20% into the view: with view x 1000
            // and width 800 the limit is 1160, so a jeep at 1150 with speed 15 stays put.
            if(jeep.position.x + jeep.velocity.x <= CameraController.getViewX() +  CameraController.getViewWidth() * 0.2f) {
                jeep.position.x += jeep.velocity.x;
                jeep.companion.position.x -= jeep.velocity.x;
            }
        }
        if (timer.update()) {
            timer.stop();

            // Type 0 sends both jeeps to the suicide run (2); any other type splits them, the
            // front-slot jeep to going-back (5) drawn below the player and the companion to
            // coming-front (4) drawn above, or a jeep with no companion to 4 itself.
            if(jeep.type == 0) {
                jeep.changeJeepState(2);
                if(jeep.companion != null) {
                    jeep.companion.changeJeepState(2);
                }
            }
            else {
                if(jeep.currentSlot == jeep.frontSlot) {
                    jeep.changeJeepState(5);
                    jeep.drawOrder = ViewGameplay.player.drawOrder -1;
                }
                if(jeep.companion != null) {
                    jeep.companion.changeJeepState(4);
                    jeep.companion.drawOrder = ViewGameplay.player.drawOrder + 2;
                }
                else {
                    jeep.changeJeepState(4);
                }
            }
        }

        EnemyUtils.applyGravity(jeep);
        EnemyUtils.updateGroundCollision(jeep);
    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void onAnimationEvent(int id, float value, String string) {

    }

    @Override
    public void enter() {
        timer.play();
        jeep.animation.play(Constants.POLICEJEEP.DRIVE, false, -1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject obj) {

    }

    public boolean deallocating32 = false;
    @Override
    public void deallocateState() {
        if(deallocating32)return;
        deallocating32 = true;
        if(timer != null) {
            timer.dispose();
        }
        timer = null;
        super.deallocateState();
        deallocating32 = false;
    }
}
