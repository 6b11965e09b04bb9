/*
 * Reload player state, kept as a lazily created singleton, that plays a standing or running reload
 * and refills the current gun when animation event 13 fires. onEnter records whether the clip was
 * empty, and any animation end sets reloadPressed. The next state check then returns to the move
 * state. With ammo left, holding shoot cancels the reload early, but an empty clip must play the
 * animation to its end.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.Constants;

public class PlayerStateReload extends PlayerStateMoveAbstract {
    public static PlayerStateReload instance;

    public boolean reloadPressed;
    public boolean noAmmoLeft;
    public boolean reloadingInAir;

    public boolean updating = false;
    public PlayerStateReload() {
        stateId = 29;
    }

    public static PlayerStateReload getInstance() {
        if (instance == null) {
            instance = new PlayerStateReload();
        }
        return instance;
    }

    @Override
    public void dispose() {
        if (updating) {
            return;
        }
        updating = true;
        super.dispose();
        updating = false;
    }

    @Override
    public void onAnimationEnd(int animId) {
        reloadPressed = true;
    }

    @Override
    public void onAnimationEvent(int eventId, float eventTime, String eventName) {
        if (eventId == 13) {
            PlayerInventory.currentGun.reload();
        }
    }

    @Override
    public void onEnter(PlayerState lastState) {
        // Captured once at entry and not updated by the reload at event 13, so a reload that began
        // with an empty clip cannot be cancelled by shooting.
        noAmmoLeft = PlayerInventory.currentGun.ammoInClip == 0;
        reloadingInAir = false;
        reloadPressed = false;

        if(player.leftHeld || player.rightHeld) {
            // A hoverboard or a held down key keeps the standing reload even while a direction is
            // held.
            if (player.hoverBoardAttached || player.downHeld) {
                player.animation.play(Constants.Player.RELOAD, true, 1);
            } else {
                player.animation.play(Constants.Player.RUN_RELOAD, true, 1);
                // Only the running reload lets the inherited movement logic choose the next state.
                reloadingInAir = true;
            }

        }else {
            player.animation.play(Constants.Player.RELOAD, true, 1);
        }
        player.attachGunSlots(PlayerInventory.currentGun, PlayerInventory.currentGun.abilityName);
    }

    @Override
    public void onExit(PlayerState nextState) {}

    @Override
    public PlayerState computeNextState() {
        // Inherited movement transitions win only during a running reload; otherwise only the
        // reload rules below decide.
        if (reloadingInAir) {
            PlayerState nextState = super.computeNextState();
            if (nextState != null) {
                return nextState;
            }
        }
        return resolveNextState();
    }

    public PlayerState resolveNextState() {
        if (noAmmoLeft) {
            if (reloadPressed) {
                return PlayerState.getMoveState();
            }
        } else if (reloadPressed || player.shootHeld) {
            return PlayerState.getMoveState();
        }
        return null;
    }
}
