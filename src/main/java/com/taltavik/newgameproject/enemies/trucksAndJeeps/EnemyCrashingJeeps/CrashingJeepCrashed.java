/*
 * Crash state, id 3, and the jeep's death state: the jeep drops to zero HP, slides left under
 * gravity, and is flagged for removal when the one-shot crash animation completes. A back-slot
 * jeep also opens a short timer window during which touching the player (object ID 100) applies a
 * hit.
 */
package com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyCrashingJeeps;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;

public class CrashingJeepCrashed extends CrashingJeepState{

    public Timer timer;
    public CrashingJeepCrashed(EnemyCrashingJeep gameObject) {
        super(3, gameObject);
    }

    @Override
    public void update() {
        jeep.animation.advance();
        jeep.collision.updateBounds();

        jeep.position.x += -15.0f;
        EnemyUtils.applyGravity(jeep);
        EnemyUtils.updateGroundCollision(jeep);

        // Once the timer reports completion it is stopped, so isRunning turns false and onCollide
        // no longer hurts the player.
        if(timer != null && timer.update()) {
            timer.stop();
        }
    }

    @Override
    public void onAnimationComplete(int id) {
        jeep.setRemove(true);
    }

    @Override
    public void onAnimationEvent(int id, float value, String string) {

    }

    @Override
    public void enter() {
        jeep.collision.setLayerName("enemyLayer");
        jeep.animation.play(Constants.POLICEJEEP.CRASH, false, 1);
        jeep.currentHP = 0;
        if(jeep.currentSlot == jeep.backSlot) {
            timer = new Timer(0.1f);
            timer.play();
        }
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject obj) {
        if(obj.ID == 100) {
            if(jeep.currentSlot == jeep.backSlot) {
                if(timer != null && timer.isRunning()) {
                    ViewGameplay.player.applyHitState(null, 1, true, false);
                }
            }
        }
    }
    public boolean deallocating31 = false;
    @Override
    public void deallocateState() {
        // The flag stops re-entry: the base class deallocates the jeep, whose _deallocateClass
        // calls deallocateState on every state again, this one included.
        if(deallocating31)return;
        deallocating31 = true;
        if(timer != null) {
            timer.dispose();
        }
        timer = null;
        super.deallocateState();
        deallocating31 = false;
    }
}
