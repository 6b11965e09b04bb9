package com.taltavik.newgameproject.android;

import static com.taltavik.newgameproject.android.LevelPlay.entity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.controller.VirtualJoystick;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new player's first level, played from the start through the libGDX view as a user plays it:
 * the splash hands over to the gameplay view, the loading screen loads the shipped map and the
 * level is drawn; a tap on the start pad walks the player to the pad in front of the tank (a press
 * on the JUMP button on the way reaches him), taps on the tank shoot it dead, a tap on that pad walks
 * on into the end switch, and the level ends in the level-clear screen with its progress saved; a
 * replay loads the level again.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLevelPlayTest {

    @Test
    public void firstLevelLoadsPlaysAndEnds() {
        LevelPlay play = LevelPlay.start();
        assertTrue("not in the gameplay view: " + GameManager.currentView, GameManager.currentView instanceof ViewGameplay);
        assertFalse("the level's load failed", LevelPlay.loadFailed());
        assertEquals("maps/episode1/area01/mission01/mission01.map", LevelInfo.getMapFile(LevelInfo.getCurrentLevel()));
        int flushes = play.game.polygonBatch.totalRenderCalls;
        play.run(1_000, () -> false);
        assertTrue("the level is not drawn", play.game.polygonBatch.totalRenderCalls > flushes);

        Entity startPad = entity("StopPlayerStart");
        Entity fightPad = entity("StopPlayerFight");
        Entity tank = entity("EnemySimpleStandTank1");
        play.tap(startPad.position.x, startPad.position.y - 60);
        Point jump = ((VirtualJoystick) ControllerManager.current).jumpPosition;
        play.touchScreen(MotionEvent.ACTION_DOWN, jump.x, jump.y);
        assertTrue("the JUMP button's press did not reach the player", ViewGameplay.player.jumpHeld);
        play.touchScreen(MotionEvent.ACTION_UP, jump.x, jump.y);
        play.run(20_000, () -> ViewGameplay.player.position.x >= fightPad.position.x);
        assertEquals("the player did not walk to the pad in front of the tank", fightPad.position.x, ViewGameplay.player.position.x, 1);

        for (int shot = 0; shot < 30 && tank.currentHP > 0; shot++) {
            play.tap(tank.position.x, tank.position.y - 30);
            play.run(400, () -> false);
        }
        assertTrue("the tank did not die", tank.currentHP <= 0);
        play.run(5_000, () -> PolygonMap.getInstance().allEntities.indexOf(tank) < 0);
        assertEquals("the dead tank stays in the map", -1, PolygonMap.getInstance().allEntities.indexOf(tank));

        play.tap(fightPad.position.x, fightPad.position.y - 60);
        play.run(20_000, () -> ViewGameplay.currentScreen == ViewGameplay.levelClearScreen);
        assertSame("the level did not end in the level-clear screen", ViewGameplay.levelClearScreen, ViewGameplay.currentScreen);
        assertEquals(404, ViewGameplay.currentScreen.id);
        assertEquals("the cleared level is not saved", "1", Storage.getString("lastLevelUnlocked_NEW", "0"));

        // replay, as the level-clear, game-over and pause screens ask for it: the level loads again
        ViewGameplay cleared = (ViewGameplay) GameManager.currentView;
        ViewGameplay.nextAttempt();
        play.run(30_000, () -> GameManager.currentView != cleared && GameManager.currentView instanceof ViewGameplay
                && (LevelPlay.loadFailed() || ViewGameplay.currentScreen == null && ViewGameplay.player != null));
        assertTrue("no new gameplay view", GameManager.currentView != cleared && GameManager.currentView instanceof ViewGameplay);
        assertFalse("the replayed level's load failed", LevelPlay.loadFailed());
    }

    @Test
    public void theEndSwitchIsInTheMapOnce() {
        LevelPlay.start();
        Entity end = entity("Switch.levelEnd");
        int count = 0;
        for (Object o : PolygonMap.getInstance().allEntities.items) if (o == end) count++;
        assertEquals("the switch is updated more than once a frame", 1, count);
    }
}
