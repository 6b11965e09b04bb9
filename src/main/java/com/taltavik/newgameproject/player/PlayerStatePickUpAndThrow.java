/*
 * Grenade pick-up-and-throw player state, kept as a lazily created singleton and driven by
 * animation callbacks. Entering plays the pick-up animation, clears the gun slots and shows the
 * grenade attachment. When the pick-up ends, the hold pose plays until a start callback with id 1
 * begins the throw. Animation event 8 collects the incoming bullet and event 9 spawns the thrown
 * grenade. The end of the throw sets throwReady, so the next state check returns to the move
 * state.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStatePickUpAndThrow extends PlayerState
{
    public static PlayerStatePickUpAndThrow instance;
    /**
     * Set only when the throw animation ends and cleared on each entry, so a re-entered state
     * waits for a fresh throw.
     */
    public boolean throwReady;

    public boolean updating = false;
    /**
     * One record reused for every throw; set() overwrites its position, size, damage and draw
     * order each time.
     */
    public BulletData grenadeBullet;
    public PlayerStatePickUpAndThrow()
    {
        super.stateId = 90;
        grenadeBullet = new BulletData();
    }



    public static PlayerStatePickUpAndThrow getInstance()
    {
        if (instance == null)
        {
            instance = new PlayerStatePickUpAndThrow();
        }
        return instance;
    }

    @Override
    public void dispose() {
        // Guards against re-entry: a nested dispose call made while super.dispose runs returns at
        // once.
        if (updating) {
            return;
        }
        updating = true;
        super.dispose();
        updating = false;
    }

    @Override
    public void onAnimationEnd(int animId) {
        if (animId == Constants.Player.PICK_UP) {
            // After pick-up the hold pose plays; the throw itself starts only from
            // onAnimationStart with id 1.
            player.animation.play(Constants.Player.PICK_UP_HOLD,false,-1);
            return;
        }
        if (animId == Constants.Player.THROW) {
            throwReady = true;
        }
    }

    @Override
    public void onAnimationEvent(int eventId, float eventTime, String eventName) {
        if (eventId == 8) {
            player.incomingBullet.collectedByPlayer();
            return;
        }
        if (eventId == 9) {
            // The power-up scales the base damage and the grenade deals eight times the result;
            // e.g. damage 5 with multiplier 2 gives 10, so the grenade carries 80.
            float dmg =  player.powerUpActive?player.damage*Player.powerUpDamageMultiplier: player.damage;
            grenadeBullet.set(player.position.x, player.position.y,1f,1f,2,2,0,8*dmg,false,ViewGameplay.player.drawOrder+1);
            grenadeBullet.targetX = player.aimTargetX;
            grenadeBullet.targetY = player.aimTargetY;
            grenadeBullet.bulletType = 0;
            grenadeBullet.bulletState = Constants.GRENADE_BULLET;
            grenadeBullet.isThrown = true;
            PlayerCustomBullet.generateBullet(grenadeBullet);
            // Cleared after spawning so the same held bullet is not collected or thrown again.
            player.incomingBullet = null;

            ScoreManager.accuracy.recordAttempt(-1);
        }
    }

    @Override
    public void onEnter(PlayerState lastState) {
        player.animation.play(Constants.Player.PICK_UP, true, 1);
        player.clearGunSlots();
        player.animation.skeleton.skeleton.setAttachment("Grenade", "Grenade");
        throwReady = false;
    }

    @Override
    public void onExit(PlayerState nextState) {
    }

    @Override
    public void onAnimationStart(int animId) {
        if (animId == 1) {
            player.animation.play(Constants.Player.THROW, true, 1);
        }
    }

    @Override
    public PlayerState computeNextState() {
        return resolveNextState();
    }

    public PlayerState resolveNextState() {
        // Pressing left or right also leaves the state, and drops the incoming bullet even if it
        // was never thrown.
        if (throwReady || player.rightHeld || player.leftHeld) {
            player.incomingBullet = null;
            return PlayerState.getMoveState();
        }
        return null;
    }
}
