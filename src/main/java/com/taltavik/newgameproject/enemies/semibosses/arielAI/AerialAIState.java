/*
 * Base for the aerial boss's states: each state holds its owner and shares the hover motion, which
 * eases the owner's x toward the player's x plus a sine wobble and steps the owner's shared angle.
 * Deallocating any state tears down the whole owner.
 */
package com.taltavik.newgameproject.enemies.semibosses.arielAI;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.State;
import com.taltavik.newgameproject.views.ViewGameplay;

public abstract class AerialAIState extends State {
    public EnemySemiBossAerialAI owner;

    public float amplitude = GameManager.screenWidth * 0.05f;
    public float angleStep = 0.5f;

    public boolean exiting = false;

    public AerialAIState(int stateID, EnemySemiBossAerialAI owner) {
        this.stateId = stateID;
        this.owner = owner;
    }

    // Follows the player on x with a sine wobble.
    public void hover(){
        owner.position.x = Utility.lerp(owner.position.x, (ViewGameplay.player.position.x + (amplitude * Utility.sinDeg(owner.angle))), owner.playerChaseSpeed);
        if ((owner.angle += angleStep) >= 360) owner.angle = 0;
    }

    @Override
    public void deallocateState() {
        // The exiting flag stops re-entry, because the owner's teardown calls deallocateState on
        // every state in turn, including this one.
        if(exiting) return;
        exiting = true;
        if(owner!=null){
            owner._deallocateClass();
        }
        owner = null;
        super.deallocateState();
        exiting = false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
