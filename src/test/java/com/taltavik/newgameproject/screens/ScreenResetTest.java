/*
 * Kills the player on level 1-3 while a life is to spare and follows the reset screen, id 406, as
 * it closes and opens until the player is alive again. Death is forced by setting HP to 1 and
 * applying shock damage, and only after the start immunity has worn off. The backend is up for the
 * whole class. The respawn check needs both that the player has left PlayerStateDie and that its
 * HP is above 1.
 */
package com.taltavik.newgameproject.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerStateDie;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.BackendUp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With the backend stand-in up, showPlayerDieAd is on and level 1-3 gives a life to spare
 * (lives_in_levels): a death there closes the reset doors (ScreenReset) over the level, and their
 * opening respawns the player, one life down, with his health back (1-3's first soldier may hit
 * him again at once).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenResetTest {
    @BeforeClass
    public static void up() throws Exception {
        BackendUp.up();
    }

    @AfterClass
    public static void down() throws Exception {
        BackendUp.down();
    }

    @Test
    public void aDeathWithALifeToSpareClosesAndOpensTheDoorsAndRespawns() {
        BackendUp.startGame("lastLevelUnlocked_NEW", "2");
        LevelInfo.selectLevelById(LevelInfo.getLevelIndex(1, 3));
        Game.showViewAtCenter(500);
        assertTrue("the level loads", ViewsFixture.until(() -> GameManager.currentView instanceof ViewGameplay
                && ViewGameplay.boosterScreen != null && !(ViewGameplay.currentScreen instanceof ScreenLoading), 60_000));
        ViewsFixture.skipBooster();
        assertTrue(Game.showPlayerDieAd);
        // Two lives at the start, so one death leaves one.
        assertEquals("a life to spare", 2, PlayerProfile.getCurrentLives());

        Player player = ViewGameplay.player;
        // Damage comes only after the start immunity has ended, so the shock can take the last HP.
        assertTrue(ViewsFixture.until(() -> !player.isImmune, 10_000));
        // As a player does, he walks from the start pad to the next one, where his respawn point is kept.
        ViewsFixture.tap(200, 540);
        assertTrue("on the next pad", ViewsFixture.until(() -> player.position.x >= 1000, 20_000));
        ViewsFixture.until(() -> false, 1_000);
        // With one HP left, a single shock is enough to kill.
        player.currentHP = 1;
        player.applyShockDamage();
        assertTrue("the doors close", ViewsFixture.until(() -> ViewGameplay.currentScreen == ViewGameplay.resetScreen, 15_000));
        assertEquals(406, ViewGameplay.currentScreen.id);
        assertTrue("the doors open", ViewsFixture.until(() -> ViewGameplay.currentScreen == null, 15_000));
        // HP above 1 rules out the single HP set before the death, so only restored health passes;
        // leaving PlayerStateDie alone could pass first.
        boolean respawned = ViewsFixture.until(() -> !(player.stateManager.currentState instanceof PlayerStateDie)
                && player.currentHP > 1, 30_000);
        assertTrue("respawned", respawned);
        // Exactly one life is spent: 2 - 1 = 1.
        assertEquals(1, PlayerProfile.getCurrentLives());
    }
}
