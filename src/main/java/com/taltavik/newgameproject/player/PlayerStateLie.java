/*
 * Keeps the player lying while down is held on the ground. It replays a lying or lying-shoot
 * animation every frame and lets jump drop through a platform. It does not call the move logic, so
 * there is no horizontal movement here. Releasing down or pressing a direction leaves through
 * getMoveState, and losing ground leads to the fall state.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.Constants;

public class PlayerStateLie extends PlayerState {

    public static PlayerStateLie instance = null;
    public boolean exiting = false;

    //Singleton class, acessable by getInstance().
    public PlayerStateLie() {
        stateId = 9;
    }

    public static void releasePlayer() {
        if (instance != null) instance.dispose();
        instance = null;
    }

    public static void clearPlayer() {
        instance = null;
    }

    public static PlayerStateLie getInstance() {
        if (instance == null) instance = new PlayerStateLie();
        return instance;
    }

    @Override
    public void dispose() {
        if (exiting) return;
        exiting = true;

        super.dispose();
        exiting = false;
    }

    @Override
    public void onAnimationEnd(int animId) {
    }

    @Override
    public void onAnimationEvent(int id, float frame, String name) {
        if (id == 10 || id == 11) player.handleAnimationEvent(id, frame, name);
    }

    @Override
    public void onEnter(PlayerState from) {
        // Only an entry from the jump state (id 4) runs standUp; other entries wait for the first
        // computeNextState to pick the animation.
        if (from.stateId == 4) standUp();
    }

    @Override
    public void onExit(PlayerState to) {

    }

    @Override
    public PlayerState computeNextState() {
        // The animation is picked again every frame, so pressing or releasing shoot switches
        // between LIE and LIE_SHOOT at once.
        playLieAnimation();

        // Jump while lying calls skipPlatform instead of jumping; the manager's jump also refuses
        // to start from this state.
        if (player.jumpHeld) {
            player.skipPlatform();
        }

        return nextState();
    }

    public final void standUp() {
        boolean wasAiming = false;
        if (player.isFiringAnim()) {
            player.adjustGroundOffset();
            // A landing in a firing animation lifts the player by 5 units after adjusting the
            // ground offset. It then advances the lie animation two ticks and refreshes the
            // bounds.
            player.position.y += 5.0f;
            wasAiming = true;
        }

        playLieAnimation();

        if (wasAiming) {
            player.animation.update();
            player.animation.update();
            player.collision.updateBounds();
        }
    }

    /**
     * The checks run in order: a released down leaves first, even in midair, and the fall state is
     * reached only while down is still held.
     */
    public PlayerState nextState() {
        ///down released
        if (!player.downHeld) return getMoveState();

        ///on the ground, move input leaves the lie
        if (player.isOnGround) {
            if (player.rightHeld || player.leftHeld) return getMoveState();

            ///stay lying as long as down is held
            return null;
        }

        ///not on the ground any more
        return PlayerStateFall.getInstance();
    }

    private void playLieAnimation() {
        if (player.shootHeld) {
            player.animation.play(Constants.Player.LIE_SHOOT, false, -1);
        } else {
            player.animation.play(Constants.Player.LIE, false, -1);
        }
    }
}
