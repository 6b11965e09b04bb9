/*
 * Opens the booster view by screen id 531 for a player with two levels unlocked and checks both of
 * its exits. The back key must lead to the level select, and the play box must start gameplay on
 * the level chosen beforehand. Level id 2 is selected before the view opens, and that is the level
 * play must start.
 */
package com.taltavik.newgameproject.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The booster screen of the level chosen in the level select: back returns to the level select,
 * play starts that level.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewBoosterTest {

    @Test
    public void backReturnsToTheLevelSelectAndPlayStartsTheChosenLevel() {
        ViewsFixture.start("lastLevelUnlocked_NEW", "2");
        // Selected before the view is shown; the level id asserted at the end comes from this
        // call.
        LevelInfo.selectLevelById(2);
        Game.showViewAtCenter(531);
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewBooster, 10_000));
        // Back goes through the launcher activity, the same way a device back key reaches the
        // game.
        ViewsFixture.launcher.onBackPressed();
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewLevelSelect, 10_000));

        // The booster is opened again from the level select, so play is tested on a view built
        // after a back.
        Game.showViewAtCenter(531);
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewBooster, 10_000));
        ViewBooster booster = (ViewBooster) GameManager.currentView;
        // Lets the new view draw once before its skeleton bounds are read for the play box.
        ViewsFixture.frame();
        SkeletonBounds bounds = booster.collision.bounds;
        for (int i = 0; i < bounds.getBoundingBoxes().size; i++) {
            if (bounds.getBoundingBoxes().get(i).getName().equals("playButtonBox")) {
                Rectangle play = new Polygon(bounds.getPolygons().get(i).toArray()).getBoundingRectangle();
                ViewsFixture.tap(play.x + play.width / 2, play.y + play.height / 2);
            }
        }
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewGameplay, 10_000));
        // 500 is the screen id of the gameplay view.
        assertEquals(500, GameManager.currentView.screenId);
        assertEquals(2, LevelInfo.getCurrentLevel().getLevelId());
    }
}
