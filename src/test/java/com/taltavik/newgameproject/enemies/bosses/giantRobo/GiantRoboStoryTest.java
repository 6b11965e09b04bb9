/*
 * Plays the end of level 1-3 end to end under Robolectric, with the full views started by
 * ViewsFixture. The player is moved by screen taps, not by calls on the boss. Every wait has a
 * time limit. The pad walks are not asserted, so a stall there surfaces at the next asserted wait.
 */
package com.taltavik.newgameproject.enemies.bosses.giantRobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The end of level 1-3: walking past its switch sets the giant robo ("enemyBossGiantRoboPrologue")
 * walking in to its walk target, where its anticipated attack releases the gameplay: the level fades
 * out (416), is counted cleared, and the story's middle part (506) follows. (The level's other
 * enemies are taken out of the map.)
 */
@RunWith(RobolectricTestRunner.class)
public class GiantRoboStoryTest {

    private static void tapWorld(float x, float y) {
        // Turns a world point into a screen tap by subtracting the view's left and top.
        ViewsFixture.tap(x - CameraController.getViewX(), y - CameraController.viewRect.getY());
    }

    @Test
    public void theGiantRobosAttackFadesTheLevelOutIntoTheStory() {
        ViewsFixture.start("lastLevelUnlocked_NEW", "2");
        int level = LevelInfo.getLevelIndex(1, 3);
        LevelInfo.selectLevelById(level);
        Game.showViewAtCenter(500);
        // Up to 120 s for the gameplay view to show a player with the loading screen gone.
        assertTrue("the level loads", ViewsFixture.until(() -> GameManager.currentView instanceof ViewGameplay
                && ViewGameplay.player != null && !(ViewGameplay.currentScreen instanceof ScreenLoading), 120_000));
        ViewsFixture.skipBooster();
        EnemyBossGiantRobo robo = (EnemyBossGiantRobo) PolygonMap.decorationsByName.get("enemyBossGiantRoboPrologue");
        // Every other enemy is marked for removal so nothing interrupts the walk; the robo is kept
        // by reference comparison.
        for (Object o : PolygonMap.getInstance().allEntities.items) if (o instanceof Enemy && o != robo) ((Entity) o).setRemove(true);

        // The pads are visited in this order. Each tap lands 60 above the player, and the wait
        // ends when the player is within 2 of the next pad's x, or after 20 s without failing.
        for (String pad : new String[]{"StopPlayerFight", "StopPlayerJetpack", "StopPlayerTurret", "StopPlayerTruck", "StopPlayerBike", "StopPlayerGiantRobo"}) {
            Entity next = (Entity) PolygonMap.decorationsByName.get(pad);
            tapWorld(ViewGameplay.player.position.x, ViewGameplay.player.position.y - 60);
            ViewsFixture.until(() -> Math.abs(ViewGameplay.player.position.x - next.position.x) < 2, 20_000);
        }
        assertTrue("the switch set it walking", robo.activated);
        // The fade-out screen must appear within 20 s, and then the story view must report ready
        // within 30 s.
        assertTrue("its attack fades the level out", ViewsFixture.until(() -> ViewGameplay.currentScreen == ViewGameplay.fadeOutScreen, 20_000));
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewStory && ((ViewStory) GameManager.currentView).ready, 30_000));
        assertTrue("the level counts as cleared", LevelInfo.getLevelById(level).isCompleted());
        assertEquals("the next level is unlocked", level + 1, LevelInfo.getLastLevelUnlocked());
    }
}
