/*
 * An abstract base for enemy states, declaring enter, update and exit hooks along with
 * animation-complete, animation-event and collision callbacks. stateId identifies the state, and
 * toString returns the concrete class's simple name.
 */
package com.taltavik.newgameproject.enemies;

import com.taltavik.gamemanager.GameObject;

abstract public class State {
    public int stateId;
    public boolean deallocating = false;
    public abstract void update();
    public abstract void onAnimationComplete(int animId);
    public abstract void onAnimationEvent(int trackIndex, float trackTime, String eventName);
    public abstract void exit();
    public abstract void enter();
    public abstract void onCollide(GameObject collidedObject);

    public void deallocateState() {
        if(deallocating) return;
        deallocating = false;
    }

    @Override
    public String toString(){
        return getClass().getSimpleName();
    }
}
