/*
 * Plays levels 1-1, 1-2 and 1-5 through LevelPlay. start() and load() set up a level, tap() aims
 * at world coordinates, tapScreen() and touchScreen() aim at screen coordinates, and run() plays
 * frames for up to the given milliseconds, stopping early once the condition holds. run() does not
 * fail when its time runs out, so each wait is followed by an assertion on the same condition.
 * Game state lives in static fields such as ViewGameplay and ScoreManager, which is why each test
 * calls LevelPlay.start() first. The helpers shootDead and walk wrap the common tap-then-wait
 * steps.
 */
package com.taltavik.newgameproject.android;

import static com.taltavik.newgameproject.android.LevelPlay.entity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.controller.VirtualJoystick;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.GUI.GameplayAbilityButtons;
import com.taltavik.newgameproject.GUI.ScreenLevelClear;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The mechanics of levels 1-1, 1-2 and 1-5, played from the start through the libGDX view: the
 * level's time from the end of the helicopter entry, hostages freed by kills with their coins and
 * the goals' stars; the tutorial card and the pickups with slow motion; the warning, the waves with
 * the HUD's counter, the bike and the tank ride.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelMechanicsTest {

    /** Shoots at the entity until it has no hit points left (30 shots at most). */
    static void shootDead(LevelPlay play, Entity target) {
        for (int shot = 0; shot < 30 && target.currentHP > 0; shot++) {
            // y grows downward, so this aims 30 units above the entity's position.
            play.tap(target.position.x, target.position.y - 30);
            // The condition is never true, so each shot gets the full 400 ms to fly and land
            // before the next one.
            play.run(400, () -> false);
        }
        // Checked again here because the loop also stops quietly after 30 shots.
        assertTrue(target.name + " did not die", target.currentHP <= 0);
    }

    /** Taps a walk pad and plays until the player has reached the next one. */
    static void walk(LevelPlay play, String from, String to) {
        Entity pad = entity(from), next = entity(to);
        // A tap 60 units above the pad starts the walk; the player's stopPlayerObject only becomes
        // the next pad once it gets there.
        play.tap(pad.position.x, pad.position.y - 60);
        play.run(30_000, () -> ViewGameplay.player.stopPlayerObject == next);
        assertSame("the player did not walk to " + to, next, ViewGameplay.player.stopPlayerObject);
    }

    @Test
    public void hostagesFreedByKillsDropCoinsAndTheGoalsEarnTheirStars() {
        LevelPlay play = LevelPlay.start();
        // Up to 20 seconds covers the helicopter entry, and the level's time counts only after it.
        play.run(20_000, () -> ScoreManager.getElapsedTime() >= 1);
        assertTrue("the level's time does not run after the entry", ScoreManager.getElapsedTime() >= 1);

        walk(play, "StopPlayerStart", "StopPlayerFight");
        assertEquals("a hostage is freed before its kill", 0, ScoreManager.hostagesRescued);
        shootDead(play, entity("EnemySimpleStandTank1"));
        // One kill frees both of this fight's hostages.
        play.run(3_000, () -> ScoreManager.hostagesRescued == 2);
        assertEquals(2, ScoreManager.hostagesRescued);

        Coin coin = null;
        // Only coins of type 1 are picked; if several are found, the last one in allEntities is
        // kept.
        for (Object o : PolygonMap.getInstance().allEntities.items) if (o instanceof Coin && ((Coin) o).type == 1) coin = (Coin) o;
        assertTrue("no coin was dropped", coin != null);
        int coins = ScoreManager.getCoins();
        // The lambda below needs an effectively final variable, and coin is assigned inside the
        // loop.
        Coin dropped = coin;
        // The tap waits until the coin's pickup delay timer has stopped running.
        play.run(5_000, () -> !dropped.pickupDelayTimer.isRunning());
        play.tap(coin.position.x, coin.position.y - 30);
        play.run(8_000, () -> ScoreManager.getCoins() == coins + 5);
        assertEquals("the coin's 5 did not reach the wallet", coins + 5, ScoreManager.getCoins());

        Entity pad = entity("StopPlayerFight");
        // Tapping the fight pad again once the fight is over leads on to the level-clear screen.
        play.tap(pad.position.x, pad.position.y - 60);
        play.run(20_000, () -> ViewGameplay.currentScreen == ViewGameplay.levelClearScreen);
        ScreenLevelClear clear = ViewGameplay.levelClearScreen;
        assertSame(clear, ViewGameplay.currentScreen);
        assertTrue("two hostages freed, the hostage star is not earned", clear.hostageAchieved);
        assertTrue("every shot hit, the accuracy star is not earned", clear.accuracyAchieved);
        assertTrue(clear.timeAchieved);
        // Level 1-1 is recorded under the key "0".
        assertTrue("the level select will not show the hostage star", LevelInfo.hostageAchievedLevels.contains("0"));
    }

    @Test
    public void theTutorialCardClosesAndAPickedUpSlowMotionIsUsed() {
        LevelPlay play = LevelPlay.start();
        // Opens world 1, level 2.
        play.load(1, 2);
        Entity pad = entity("StopPlayerStart");
        play.tap(pad.position.x, pad.position.y - 60);
        play.run(20_000, () -> ViewGameplay.currentScreen == ViewGameplay.tutorialScreen);
        assertSame("the card did not open ScreenTutorial", ViewGameplay.tutorialScreen, ViewGameplay.currentScreen);
        assertEquals(412, ViewGameplay.currentScreen.id);
        // The first tap must leave the card open.
        play.tapScreen(640, 360);
        assertSame("the card closed before its scene was shown", ViewGameplay.tutorialScreen, ViewGameplay.currentScreen);
        // Waits until the scene's animation state reaches -1 before the closing tap.
        play.run(15_000, () -> ScreenTutorial.tutorialScene.animation.state == -1);
        play.tapScreen(640, 360);
        play.run(3_000, () -> ViewGameplay.currentScreen == null);
        assertNull("the card does not close", ViewGameplay.currentScreen);

        // walking on, the player picks up the slow motion; it flies to its button and counts there
        play.run(30_000, () -> Integer.valueOf(1).equals(PlayerAbilitiesAndGuns.buyCounts.get("PowerUpSlowMo")));
        assertEquals(1, PlayerAbilitiesAndGuns.buyCounts.get("PowerUpSlowMo"));
        GameplayAbilityButtons slowMo = ViewGameplay.findAbilityButton("slowMo");
        play.tapScreen(slowMo.position.x, slowMo.position.y);
        // Using the slow motion sets the time scale to 0.2 and spends the one picked up.
        assertEquals(0.2f, ViewGameplay.timeScale, 0);
        assertTrue("ScreenSlowMo is not shown", ViewGameplay.slowMoScreen.active);
        assertEquals(0, PlayerAbilitiesAndGuns.buyCounts.get("PowerUpSlowMo"));
    }

    @Test
    public void theWarningStartsTheCountedWavesThenTheBikeAndTheTankRideEndTheLevel() {
        LevelPlay play = LevelPlay.start();
        // Opens world 1, level 5.
        play.load(1, 5);
        Switch_v2 fight = (Switch_v2) entity("Switch.fight");
        WaveManager waves = (WaveManager) entity("Wave_Manager.1");
        Entity pad = entity("StopPlayerStart");
        play.tap(pad.position.x, pad.position.y - 60);
        play.run(10_000, () -> ViewGameplay.currentScreen == ViewGameplay.warningScreen);
        assertEquals("no warning", 421, ViewGameplay.currentScreen.id);
        // The fight switch stays off while the warning shows and turns on when it closes.
        assertFalse(fight.isActive);
        play.run(10_000, () -> ViewGameplay.currentScreen == null);
        assertTrue("the warning did not fire its switch", fight.isActive);
        assertTrue("the waves did not start", waves.active);

        // The HUD shows the wave number only once the player stands at the fight pad and waveInfo
        // is no longer waiting.
        play.run(10_000, () -> ViewGameplay.player.stopPlayerObject == entity("StopPlayerFight") && !HUDManager.waveInfo.waiting);
        assertEquals("the HUD does not count wave 1", "1", HUDManager.waveInfo.hundredsSlot.getAttachment().getName());
        for (int wave = 1; wave <= 2; wave++) {
            Entity tank = entity("EnemySimpleStandTank1.wave" + wave);
            // Each wave's tank exists in advance under a ".wave" name, but it joins allEntities
            // only when its wave spawns it.
            play.run(10_000, () -> PolygonMap.getInstance().allEntities.indexOf(tank) >= 0);
            shootDead(play, tank);
            // A final copy for the lambdas: after wave n the kill count is n and the HUD shows n +
            // 1.
            int done = wave;
            play.run(10_000, () -> PlayerProfile.getKills() == done);
            play.run(10_000, () -> HUDManager.waveInfo.hundredsSlot.getAttachment().getName().equals("" + (done + 1)));
            assertEquals("the HUD does not count wave " + (wave + 1), "" + (wave + 1), HUDManager.waveInfo.hundredsSlot.getAttachment().getName());
        }
        // The hostages here are freed by the wave kills.
        assertEquals(2, ScoreManager.hostagesRescued);

        Entity fightPad = entity("StopPlayerFight");
        play.tap(fightPad.position.x, fightPad.position.y - 60);
        // Tapping the fight pad triggers the bike switch, and riding swaps the player's skeleton
        // for one whose resource name contains "ride".
        play.run(20_000, () -> ViewGameplay.player.riding);
        assertTrue("the bike switch did not seat the player", ViewGameplay.player.riding);
        assertTrue(ViewGameplay.player.animation.skeleton.resourceName.contains("ride"));
        play.run(20_000, () -> !ViewGameplay.player.riding);
        assertTrue("the bike was not left", ViewGameplay.player.animation.skeleton.resourceName.contains("SkinNew"));

        Entity tankPad = entity("StopPlayerTank");
        // There is no tap here: the bike ride itself brings the player to the tank pad.
        play.run(20_000, () -> ViewGameplay.player.stopPlayerObject == tankPad);
        shootDead(play, entity("EnemySimpleStandTank1.ride"));
        walk(play, "StopPlayerTank", "StopPlayerRide");
        // The jump button's place comes from the current virtual joystick; a down then an up make
        // one press.
        Point jump = ((VirtualJoystick) ControllerManager.current).jumpPosition;
        play.touchScreen(MotionEvent.ACTION_DOWN, jump.x, jump.y);
        play.touchScreen(MotionEvent.ACTION_UP, jump.x, jump.y);
        // Getting into the tank replaces ViewGameplay.player with a PlayerTank.
        play.run(10_000, () -> ViewGameplay.player instanceof PlayerTank);
        assertTrue("the player did not get into the tank", ViewGameplay.player instanceof PlayerTank);
        play.run(30_000, () -> ViewGameplay.currentScreen == ViewGameplay.levelClearScreen);
        assertSame("the tank did not drive to the level's end", ViewGameplay.levelClearScreen, ViewGameplay.currentScreen);
    }

    /** An entity's sounds fade out to nothing past the sound rect below the view, as above it. */
    @Test
    public void anEntityFarBelowTheViewIsAsSilentAsOneFarAboveIt() {
        // The level is started only for its camera and its tank; the test plays no frames.
        LevelPlay.start();
        Entity tank = entity("EnemySimpleStandTank1");
        tank.position.x = CameraController.getViewCenterX();
        tank.position.y = CameraController.getViewY() - 1000;
        // The bounds are refreshed from the moved position before the volume is worked out.
        tank.updateObjectBounds();
        tank.setVolumeRelativeToCamera();
        assertEquals("above the view", 0, tank.volume, 0f);
        // 1000 below the view's bottom mirrors the 1000 above its top used before.
        tank.position.y = CameraController.getViewBottom() + 1000;
        tank.updateObjectBounds();
        tank.setVolumeRelativeToCamera();
        assertEquals("below the view", 0, tank.volume, 0f);
    }
}
