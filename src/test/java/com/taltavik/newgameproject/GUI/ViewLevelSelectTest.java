/*
 * Builds a level select for a player whose progress is set to 1 and checks how each level button
 * looks and how it reacts to a tap. The first three buttons must show the completed, current and
 * locked idle animations. A tap on the locked one opens a single dialog that its first button
 * closes. A tap on the current one selects level id 1 and opens the booster view.
 */
package com.taltavik.newgameproject.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The level select of a player whose last unlocked level is the second one: the first level shows
 * completed, the second current, the third locked; a tap on the locked one says so, a tap on the
 * current one selects it and opens the booster.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewLevelSelectTest {

    @Test
    public void levelsShowTheirStateAndATapOnAnOpenOneOpensTheBooster() {
        ViewsFixture.start("lastLevelUnlocked_NEW", "2");
        // The start ran with progress 2. The stored value is lowered to 1 and reloaded, so the
        // level select built next marks id 0 completed, id 1 current and id 2 locked.
        Storage.putString("lastLevelUnlocked_NEW", "1");
        LevelInfo.loadProgress(LevelInfo.TYPE_PRIMARY);
        // The view current before screen 505 is requested is kept, so the wait below only ends on
        // a newly built level select, not one the start had already shown.
        GameView first = GameManager.currentView;
        Game.showViewAtCenter(505);
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewLevelSelect
                && GameManager.currentView != first, 10_000));
        ViewLevelSelect view = (ViewLevelSelect) GameManager.currentView;
        ViewLevelSelect.LevelButtons[] levels = view.levelButtons;
        assertEquals("idle_completed", levels[0].skeleton.getAnimationName());
        assertEquals("idle_currentLevel", levels[1].skeleton.getAnimationName());
        assertEquals("idle_lock", levels[2].skeleton.getAnimationName());

        // Taps the locked level at its anchor bone's world position. The view stays and adds
        // exactly one sub-view, the dialog.
        ViewsFixture.tap(levels[2].anchorBone.getWorldX(), levels[2].anchorBone.getWorldY());
        assertEquals(1, view.subViews.count());
        DialogBoxView dialog = (DialogBoxView) view.subViews.get(0);
        // The condition is never true, so this simply runs frames for 500 ms and lets the dialog
        // settle before its button is tapped.
        ViewsFixture.until(() -> false, 500);
        ViewsFixture.tap(dialog.buttons[0].anchor.posX, dialog.buttons[0].anchor.posY);
        assertTrue("the dialog closes", ViewsFixture.until(() -> view.subViews.count() == 0, 5_000));

        // Tapping the current level both selects it and moves on to the booster.
        ViewsFixture.tap(levels[1].anchorBone.getWorldX(), levels[1].anchorBone.getWorldY());
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewBooster, 10_000));
        assertEquals(1, LevelInfo.getCurrentLevel().getLevelId());
    }
}
