/*
 * Plays level 1-4 through taps alone. It loads the level and removes every enemy but the boss and
 * the fire trap. It then walks the player pad by pad, waits for the boss-fight screen, taps it
 * away, shoots the boss until it dies and walks on to level clear. Every wait goes through
 * ViewsFixture.until with a timeout in milliseconds, so each step starts only once the game has
 * reached the state the step before asked for. Entities are found by their map names in
 * PolygonMap.decorationsByName, so renaming them in the map breaks the test.
 */
package com.taltavik.newgameproject.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The boss of level 1-4, the level's boss (isBossLevel): the jumping semi-boss of its map walks in
 * and rests, its intro cinematic (Cinematic_Node.019, Snippets/Cinematic_Node.019.json) freezes the
 * game on the boss-fight screen (419), a tap plays Cinematic_Node.021, whose "fight" ends the boss's
 * immunity, and the player's gun kills it; walking on, the level clears. On the way the player
 * walks through the fire trap, which burns it (FireVFX, from the pool the level's load starts). (The
 * level's other enemies are taken out of the map.)
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenBossFightTest {

    /**
     * Turns a world point into a screen tap by subtracting the camera's view origin, so taps stay
     * on target as the camera scrolls.
     */
    private static void tapWorld(float x, float y) {
        ViewsFixture.tap(x - CameraController.getViewX(), y - CameraController.viewRect.getY());
    }

    @Test
    public void bossWalksInFreezesOnTheBossFightScreenAndFightsToItsDeathAfterATap() {
        ViewsFixture.start("lastLevelUnlocked_NEW", "4");
        LevelInfo.selectLevelById(LevelInfo.getLevelIndex(1, 4));
        assertTrue(LevelInfo.getCurrentLevel().bossLevel);
        Game.showViewAtCenter(500);
        // The 120 s timeout leaves room for a slow load; the player must exist and the loading
        // screen must be gone before any tap can reach the level.
        assertTrue("the level loads", ViewsFixture.until(() -> GameManager.currentView instanceof ViewGameplay
                && ViewGameplay.player != null && !(ViewGameplay.currentScreen instanceof ScreenLoading), 120_000));
        ViewsFixture.skipBooster();
        Enemy boss = (Enemy) PolygonMap.decorationsByName.get("EnemySemiJumBoss");
        Object fireTrap = PolygonMap.decorationsByName.get("EnemyFireTrap");
        // Only the boss and the fire trap stay in the map; the trap is kept because its burn is
        // asserted below.
        for (Object o : PolygonMap.getInstance().allEntities.items) if (o instanceof Enemy && o != boss && o != fireTrap) ((Entity) o).setRemove(true);

        // the player walks from pad to pad to the boss's, through the fire trap
        boolean[] burnt = {false};
        for (String pad : new String[]{"StopPlayerPlane", "StopPlayerHeli", "StopPlayerRobo", "StopPlayerJelly", "StopPlayerBoss"}) {
            Entity next = (Entity) PolygonMap.decorationsByName.get(pad);
            // Each tap just above the player starts the walk to the next pad, and the wait ends
            // once the player's x is within 2 units of that pad.
            tapWorld(ViewGameplay.player.position.x, ViewGameplay.player.position.y - 60);
            ViewsFixture.until(() -> {
                // The burn is checked on every poll and kept in the array, which the lambda can
                // write to, so a burn that has already ended by arrival is still counted.
                burnt[0] |= ViewGameplay.player.burnVfx != null;
                return Math.abs(ViewGameplay.player.position.x - next.position.x) < 2;
            }, 20_000);
        }
        assertTrue("the fire trap's burn shows on the player", burnt[0]);
        assertTrue("the intro freezes on the boss-fight screen", ViewsFixture.until(() -> ViewGameplay.currentScreen == ViewGameplay.bossFightScreen, 20_000));
        // Immunity is confirmed here so that the later wait shows it is the tap that ends it.
        assertTrue(boss.isImmune);

        // The tap lands at the centre of the 1280x720 screen.
        ViewsFixture.tap(640, 360);
        assertNull(ViewGameplay.currentScreen);
        assertTrue("the fight starts", ViewsFixture.until(() -> !boss.isImmune, 10_000));
        // At most 200 shots, each a tap 10 units to the right of the boss followed by a 300 ms
        // wait, so a boss that never dies fails the assert instead of hanging the test.
        for (int shot = 0; shot < 200 && boss.currentHP > 0; shot++) {
            tapWorld(boss.position.x + 10, boss.position.y);
            ViewsFixture.until(() -> false, 300);
        }
        assertTrue("the boss dies", boss.currentHP <= 0);
        // The dead boss must leave the map's entities before the player walks on.
        assertTrue(ViewsFixture.until(() -> PolygonMap.getInstance().allEntities.indexOf(boss) < 0, 10_000));
        assertFalse(ViewGameplay.player.isInVictoryState());
        tapWorld(ViewGameplay.player.position.x, ViewGameplay.player.position.y - 60);
        assertTrue(ViewsFixture.until(() -> ViewGameplay.currentScreen == ViewGameplay.levelClearScreen, 30_000));
    }
}
