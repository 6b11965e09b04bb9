package com.taltavik.gamemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.boosterPack.BoosterManager;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.guns.ShotGun1;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The in-level booster screen, made by the level's load and opened over the first level: it offers
 * the boosters that jsonFiles/boosterConfig.json lists for the level; BUY with too little gold buys
 * nothing and offers a gold pack, with gold it spends the price and hands the booster gun over;
 * SKIP closes it and play goes on with that gun.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenBoosterTest {

    @Test
    public void opensOverTheLevelAndBuysABoosterWithGold() {
        ViewsFixture.start();
        assertTrue("the booster screen did not open", ViewsFixture.until(() -> ViewGameplay.boosterScreen != null
                && ViewGameplay.currentScreen == ViewGameplay.boosterScreen && ViewGameplay.boosterScreen.skeleton.animationIndex == ViewGameplay.boosterScreen.idleAnimId, 60_000));
        ScreenBooster booster = ViewGameplay.boosterScreen;
        assertArrayEquals(new String[]{"shotGun1", "machineGun1", "rocketLauncher1", "laserGun"}, booster.boosterNames);

        Rectangle buy = box(booster.collisionSpine.bounds, "goldenFruitBox1");
        ViewsFixture.tap(buy.x + buy.width / 2, buy.y + buy.height / 2);
        assertFalse("bought with no gold", BoosterManager.isActive("shotGun1"));
        assertEquals("no gold pack offered", 1, GameManager.currentView.subViews.count());
        GUIObject close = ((com.taltavik.gamemanager.customGuiOBjects.DialogBoxView) GameManager.currentView.subViews.get(0)).closeButton;
        ViewsFixture.tap(close.getX(), close.getY());
        ViewsFixture.until(() -> GameManager.currentView.subViews.count() == 0, 3_000);
        assertEquals(0, PlayerWallet.premiumCurrency, 0);

        PlayerWallet.addCurrency(500, 0, null);
        ViewsFixture.tap(buy.x + buy.width / 2, buy.y + buy.height / 2);
        assertTrue(BoosterManager.isActive("shotGun1"));
        assertEquals(400, PlayerWallet.premiumCurrency, 0);
        assertEquals("shotGun1", booster.boosterIds[0]);
        assertSame(ShotGun1.getInstance(), PlayerInventory.currentGun);

        ViewsFixture.tap(booster.exitButton.getX(), booster.exitButton.getY());
        ViewsFixture.until(() -> ViewGameplay.currentScreen == null, 3_000);
        assertNull("SKIP did not close it", ViewGameplay.currentScreen);
        assertSame(ShotGun1.getInstance(), PlayerInventory.currentGun);
    }

    static Rectangle box(SkeletonBounds bounds, String name) {
        for (int i = 0; i < bounds.getBoundingBoxes().size; i++) {
            if (bounds.getBoundingBoxes().get(i).getName().equals(name)) {
                return new Polygon(bounds.getPolygons().get(i).toArray()).getBoundingRectangle();
            }
        }
        throw new AssertionError("no box " + name);
    }
}
