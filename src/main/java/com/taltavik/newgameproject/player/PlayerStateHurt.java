/*
 * Holds the player's hurt reaction as one shared state object. configure puts the attacker on the
 * instance and the damage in a static field, and then the manager switches to this state. Entering
 * plays the hurt animation once, resets the combo and clears any incoming bullet. Horizontal input
 * still steers the player through the inherited move logic. The state ends after the first
 * animation end and hands over to the parachute, lie or a move state.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.Constants;

public class PlayerStateHurt extends PlayerStateMoveAbstract {
    /**
     * Static, so it is shared by every instance; clearPlayer sets it back to zero when it drops
     * the instance.
     */
    public static int damage;
    public Entity attacker;
    public int previousStateId;
    public boolean exitReady;
    public boolean exiting6 = false;

    public static PlayerStateHurt instance = null;

    //Singleton class, acessable by getInstance().
    public PlayerStateHurt() {
        stateId = 15;
    }

    public static void releasePlayer() {
        if (instance != null) instance.dispose();
        instance = null;
    }

    /**
     * Drops the instance without disposing it, so an attacker it still holds is not deallocated
     * here.
     */
    public static void clearPlayer() {
        damage = 0;
        instance = null;
    }

    public static PlayerStateHurt getInstance() {
        if (instance == null) instance = new PlayerStateHurt();
        return instance;
    }

    public static void configure(Entity attacker, int damage) {
        PlayerStateHurt.getInstance().attacker = attacker;
        PlayerStateHurt.damage = damage;
    }

    @Override
    public void dispose() {
        // Stops a nested dispose from running the body twice. The flag is cleared at the end so
        // that a later dispose runs again.
        if (exiting6) return;
        exiting6 = true;

        if (attacker != null) attacker._deallocateClass();
        attacker = null;
        super.dispose();
        exiting6 = false;
    }

    @Override
    public void onAnimationEnd(int animId) {
        exitReady = true;
    }

    @Override
    public void onAnimationEvent(int id, float frame, String name) {
    }

    @Override
    public void onEnter(PlayerState from) {
        previousStateId = from.stateId;
        playHurtAnimation();
        ComboManager.resetCombo();
        exitReady = false;
        player.incomingBullet = null;
    }

    @Override
    public void onExit(PlayerState to) {
        // Only forgets the attacker. dispose is the only path here that calls _deallocateClass on
        // it.
        attacker = null;
    }

    @Override
    public PlayerState computeNextState() {
        PlayerState playerState = super.computeNextState();
        if (playerState != null) return playerState;

        if (player.parachute != null) player.syncParachutePosition();

        return nextState();
    }

    /**
     * Until an animation has ended this returns null. After that an attached parachute wins, then
     * lying (down held and on the ground), and otherwise getMoveState decides.
     */
    public PlayerState nextState() {
        if (exitReady) {
            if (player.parachute != null) return PlayerStateParachute.getInstance();
            if (player.downHeld && player.isOnGround) return PlayerStateLie.getInstance();

            return getMoveState();
        }

        return null;
    }

    public void playHurtAnimation() {
        player.animation.play(Constants.Player.HURT, false, 1);
    }
}
