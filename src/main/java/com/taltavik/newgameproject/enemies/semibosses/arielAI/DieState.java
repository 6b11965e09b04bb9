/*
 * Death state, id 9: on entry it stops the enemy, plays the non-looping die animation, shakes the
 * camera and flags any existing beam effects for removal. Afterwards it only advances the
 * animation and bounds, and when the animation finishes it restarts the owner's death timer.
 */
package com.taltavik.newgameproject.enemies.semibosses.arielAI;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class DieState extends AerialAIState{
    public DieState(EnemySemiBossAerialAI owner){
        super(9, owner);
    }

    @Override
    public void onAnimationComplete(int animationID) {
        owner.restartDeathTimer();
    }

    @Override
    public void onAnimationEvent(int animationID, float trackTime, String eventName) {

    }

    @Override
    public void enter() {
        owner.velocity.x = 0;
        owner.velocity.y = 0;
        owner.animation.play(Constants.AERIAL_AI.dieAnim, false, 1);
        owner.shakeCameraOnHit();

        // Each effect is checked for null since it may never have been created.
        if(owner.leftVfx != null)   owner.leftVfx.setRemove(true);
        if(owner.rightVfx != null)  owner.rightVfx.setRemove(true);
        if(owner.centerVfx != null) owner.centerVfx.setRemove(true);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void update() {
        owner.animation.advance();
        owner.collision.updateBounds();
    }
}
