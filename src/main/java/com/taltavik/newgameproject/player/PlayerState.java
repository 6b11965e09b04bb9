/*
 * Base of the player's state machine. Each state reacts to animation start, end and events, sets
 * up in onEnter and tears down in onExit. It names its successor, or null, through
 * computeNextState, which getNextState exposes. All states share one static player, which must be
 * set before any hook runs; releasePlayer deallocates it and clearPlayer only drops it.
 * getStandState and getMoveState choose a follow-up from the player's held inputs and look flags.
 */
package com.taltavik.newgameproject.player;

public abstract class PlayerState
{
    /**
     * Shared by every state instance; getStandState and getMoveState dereference it without a null
     * check.
     */
    public static Player player;
    public int stateId;
    public boolean isDisposing = false;

    public final void enter(PlayerState from)
    {
        onEnter(from);
    }

    public final void exit(PlayerState to)
    {
        onExit(to);
    }

    public void update()
    {
    }

    public final PlayerState getNextState()
    {
        return computeNextState();
    }

    public void onAnimationStart(int id) {
    }

    public abstract void onAnimationEnd(int id);

    public abstract void onAnimationEvent(int id, float val, String label);

    public abstract void onEnter(PlayerState prevState);

    public abstract void onExit(PlayerState nextState);

    public abstract PlayerState computeNextState();

    public static void releasePlayer() {
        if(player != null)
            player._deallocateClass();
        player = null;
    }

    public static void clearPlayer() {
        player = null;
    }

    public static PlayerState getStandState() {
        // Look up takes precedence over look down when both are set.
        if (player.lookUp) {
            return PlayerStateStandLookUp.getInstance();
        }
        if (player.lookDown) {
            return PlayerStateStandLookDown.getInstance();
        }
        return PlayerStateStand.getInstance();
    }

    public static PlayerState getMoveState() {
        // Running needs a horizontal key held, no hover board and down released; otherwise one of
        // the stand variants is chosen.
        if ((player.leftHeld || player.rightHeld) && !player.hoverBoardAttached && !player.downHeld) {
            return PlayerStateRun.getInstance();
        }
        return getStandState();
    }


    public void dispose()
    {

        if(isDisposing) return;
        isDisposing = false;

    }
}
