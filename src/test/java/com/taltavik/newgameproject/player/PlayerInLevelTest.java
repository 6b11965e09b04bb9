/*
 * Plays the first level through the real views, feeding touch events to the HUD and running frames
 * until a condition holds or time runs out. The tests check walking, jumping, death and respawn
 * through the save-me screen, and an airstrike. walkToTheTank is the shared set-up that leaves the
 * player standing at the pad before the tank.
 */
package com.taltavik.newgameproject.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.controller.VirtualJoystick;
import com.taltavik.newgameproject.GUI.GameplayAbilityButtons;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.android.LevelPlay;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player in the first level, played from the start through the HUD as a user plays it: a tap
 * on the start pad walks him on without a shot, the HUD's jump button then makes him jump, and the
 * stand tank in front of the second pad shoots him until he dies and the save-me screen shows; its
 * FREE button brings him back by drop pod, open to harm again; the HUD's AIR button bombs the tank.
 * (FirstLevelPlayTest walks him there and shoots the tank dead.)
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerInLevelTest {

    @Test
    public void jumpButtonLiftsTheWalkingPlayerAndHeLandsAgain() {
        LevelPlay play = LevelPlay.start();
        assertFalse("the level's load failed", LevelPlay.loadFailed());
        Player player = ViewGameplay.player;
        Gun gun = PlayerInventory.currentGun;
        Entity startPad = LevelPlay.entity("StopPlayerStart");
        // the start pad holds him, standing, until it is tapped
        play.run(5_000, () -> player.stopPlayerObject == startPad && player.stateManager.currentState instanceof PlayerStateStand);
        // a tap as a finger makes it, held for a few frames
        float padX = startPad.position.x - CameraController.getViewX();
        float padY = startPad.position.y - 60 - CameraController.viewRect.getY();
        play.touchScreen(MotionEvent.ACTION_DOWN, padX, padY);
        // A condition that is never true makes the run last the full 150 ms, so the finger stays
        // down for several frames.
        play.run(150, () -> false);
        play.touchScreen(MotionEvent.ACTION_UP, padX, padY);
        // A full clip shows the tap moved the player without firing.
        assertEquals("the pad tap fired a shot", gun.clipSize, gun.ammoInClip);
        play.run(2_000, () -> player.velocity.x > 0);
        assertTrue("the pad tap did not start the walk", player.rightHeld && player.velocity.x > 0);

        // The ground height is recorded while he walks, so the landing can be compared against it.
        float groundY = player.position.y;
        Point jump = ((VirtualJoystick) ControllerManager.current).jumpPosition;
        // Down and up come with no frames in between, so this is a quick press.
        play.touchScreen(MotionEvent.ACTION_DOWN, jump.x, jump.y);
        play.touchScreen(MotionEvent.ACTION_UP, jump.x, jump.y);
        // PlayerConfig's jumpHeight 14 under gravity 0.8 rises about 115
        play.run(3_000, () -> player.position.y < groundY - 100);
        // A smaller y means higher up. The 100 threshold leaves a margin below the rise the config
        // gives.
        assertTrue("the player did not jump: y " + player.position.y, player.position.y < groundY - 100);
        assertTrue(player.stateManager.currentState instanceof PlayerStateJump);
        play.run(3_000, () -> player.isOnGround);
        // He lands back within 1 unit of the recorded ground height.
        assertEquals("he did not land", groundY, player.position.y, 1);
    }

    @Test
    public void tankShotsKillThePlayerAndSaveMesFreeRespawnBringsHimBack() {
        LevelPlay play = walkToTheTank();
        Player player = ViewGameplay.player;
        // one hit left, not the ten a new player has (each shot of the tank takes one)
        player.currentHP = 1;
        // 15 s gives the tank time to fire its hit and the death to finish.
        play.run(15_000, () -> ViewGameplay.currentScreen == ViewGameplay.saveMeScreen);
        assertTrue("the player is not dead", player.stateManager.currentState instanceof PlayerStateDie);
        assertEquals(0, PlayerProfile.getCurrentLives());
        assertSame("the save-me screen did not show", ViewGameplay.saveMeScreen, ViewGameplay.currentScreen);
        // 418 is the save-me screen's id.
        assertEquals(418, ViewGameplay.currentScreen.id);
        // 640, 305 are the screen coordinates of the FREE button.
        play.tapScreen(640, 305); // FREE: the first two levels respawn with no ad
        play.run(5_000, () -> ViewGameplay.currentScreen == null);
        assertTrue("FREE did not respawn him", player.isRespawning);
        // the drop pod lands and puts him out, and the respawn effect's end ends his respawn
        play.run(10_000, () -> !player.isRespawning);
        assertFalse("the respawn never ends: he can't be hurt", player.isRespawningState());
        // The respawn restores full health, not the single hit point the player was left with.
        assertEquals(player.maxHP, player.currentHP, 0);
        assertEquals(1, PlayerProfile.getCurrentLives());

        // harm reaches him again once his respawn immunity is over (the pod may have crushed the
        // tank, so a shock hazard's hit does it)
        play.run(5_000, () -> !player.isImmune);
        // With one hit point left, one shock hit is enough to kill him.
        player.currentHP = 1;
        player.applyShockDamage();
        play.run(15_000, () -> ViewGameplay.currentScreen == ViewGameplay.saveMeScreen);
        assertSame("he could not be killed again", ViewGameplay.saveMeScreen, ViewGameplay.currentScreen);
        assertEquals(0, PlayerProfile.getCurrentLives());
    }

    @Test
    public void theAirStrikeButtonBombsTheTank() {
        LevelPlay play = walkToTheTank();
        Entity tank = LevelPlay.entity("EnemySimpleStandTank1");
        float tankHP = tank.currentHP;
        // one airstrike bought, as a returning player has it (a new player has none)
        PlayerAbilitiesAndGuns.incrementBuyCount("PowerUpAirstrike");
        // The airstrike is the first slot, as the key check confirms.
        GameplayAbilityButtons air = ViewGameplay.abilityButtons[0];
        assertEquals("airStrike", air.abilityKey);
        play.tapScreen(air.position.x, air.position.y);
        // This is checked with no frames run after the tap, so the airstrike screen opens during
        // the tap itself.
        assertTrue("the airstrike did not start", ViewGameplay.airstrikeScreen.isActive());
        play.run(5_000, () -> tank.currentHP < tankHP);
        assertTrue("the bombs did not hurt the tank", tank.currentHP < tankHP);
    }

    /** Starts the first level and walks the player from the start pad to the pad before the tank. */
    static LevelPlay walkToTheTank() {
        LevelPlay play = LevelPlay.start();
        assertFalse("the level's load failed", LevelPlay.loadFailed());
        Player player = ViewGameplay.player;
        Entity startPad = LevelPlay.entity("StopPlayerStart");
        Entity fightPad = LevelPlay.entity("StopPlayerFight");
        play.run(5_000, () -> player.stopPlayerObject == startPad);
        // Unlike touchScreen, tap takes world coordinates; the point is 60 less in y than the pad.
        play.tap(startPad.position.x, startPad.position.y - 60);
        play.run(20_000, () -> player.position.x >= fightPad.position.x);
        // The run ends at the first frame with x at or past the pad. A 1-unit tolerance shows he
        // stopped there and didn't walk past it.
        assertEquals("the player did not walk to the pad in front of the tank", fightPad.position.x, player.position.x, 1);
        return play;
    }
}
