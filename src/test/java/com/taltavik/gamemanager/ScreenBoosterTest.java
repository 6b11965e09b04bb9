/*
 * Each test starts the game through ViewsFixture and polls with ViewsFixture.until, up to 60
 * seconds, until the booster screen is the current screen. The tests that tap BUY also wait until
 * its skeleton is on the idle animation. Taps go to the centre of a named Spine bounding box found
 * by box, or to a button's position. The top-up test runs BillingClient's test store with
 * approvals on, and in finally it resets the store and dismisses every shown dialog so neither
 * carries over to later tests.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.boosterPack.BoosterManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerStateSwitch;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.guns.HandGun1;
import com.taltavik.newgameproject.player.guns.ShotGun1;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The in-level booster screen, made by the level's load and opened over the first level: it offers
 * the boosters that jsonFiles/boosterConfig.json lists for the level; BUY with too little gold buys
 * nothing and offers a gold pack, with gold it spends the price and hands the booster gun over;
 * SKIP closes it and play goes on with that gun, or with the gun in hand when nothing was bought.
 * A gold pack paid for (the billing stand-in's test approval) adds its gold, which buys the booster
 * that asked for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenBoosterTest {

    @Test
    public void opensOverTheLevelAndBuysABoosterWithGold() {
        ViewsFixture.start();
        assertTrue("the booster screen did not open", ViewsFixture.until(() -> ViewGameplay.boosterScreen != null
                && ViewGameplay.currentScreen == ViewGameplay.boosterScreen && ViewGameplay.boosterScreen.skeleton.animationIndex == ViewGameplay.boosterScreen.idleAnimId, 60_000));
        ScreenBooster booster = ViewGameplay.boosterScreen;
        // Tapping goldenFruitBox1 is what buys the first of these, shotGun1, in the tests below.
        assertArrayEquals(new String[]{"shotGun1", "machineGun1", "rocketLauncher1", "laserGun"}, booster.boosterNames);

        // The box's rectangle is taken once and tapped at its centre both times.
        Rectangle buy = box(booster.collisionSpine.bounds, "goldenFruitBox1");
        ViewsFixture.tap(buy.x + buy.width / 2, buy.y + buy.height / 2);
        assertFalse("bought with no gold", BoosterManager.isActive("shotGun1"));
        // The failed buy opens exactly one subview, the gold offer dialog, which is closed next
        // through its close button.
        assertEquals("no gold pack offered", 1, GameManager.currentView.subViews.count());
        GUIObject close = ((com.taltavik.gamemanager.customGuiOBjects.DialogBoxView) GameManager.currentView.subViews.get(0)).closeButton;
        ViewsFixture.tap(close.getX(), close.getY());
        ViewsFixture.until(() -> GameManager.currentView.subViews.count() == 0, 3_000);
        assertEquals(0, PlayerWallet.premiumCurrency, 0);

        // 500 gold is added; the buy then takes 100, leaving 400.
        PlayerWallet.addCurrency(500, 0, null);
        ViewsFixture.tap(buy.x + buy.width / 2, buy.y + buy.height / 2);
        assertTrue(BoosterManager.isActive("shotGun1"));
        assertEquals(400, PlayerWallet.premiumCurrency, 0);
        assertEquals("shotGun1", booster.boosterIds[0]);
        assertSame(ShotGun1.getInstance(), PlayerInventory.currentGun);

        // SKIP after a buy closes the screen and leaves the bought gun in hand.
        ViewsFixture.tap(booster.exitButton.getX(), booster.exitButton.getY());
        ViewsFixture.until(() -> ViewGameplay.currentScreen == null, 3_000);
        assertNull("SKIP did not close it", ViewGameplay.currentScreen);
        assertSame(ShotGun1.getInstance(), PlayerInventory.currentGun);
    }

    @Test
    public void skipWithNothingBoughtKeepsTheGunInHand() {
        ViewsFixture.start();
        assertTrue(ViewsFixture.until(() -> ViewGameplay.currentScreen != null && ViewGameplay.currentScreen == ViewGameplay.boosterScreen, 60_000));
        ViewsFixture.skipBooster();
        // One frame lets the skip take effect before the player's state is read.
        ViewsFixture.frame();
        // no gun was handed over, so the player does not go through a gun switch
        assertFalse(ViewGameplay.player.stateManager.currentState instanceof PlayerStateSwitch);
        assertSame(HandGun1.getInstance(), PlayerInventory.currentGun);
    }

    @Test
    public void aPaidGoldTopUpPaysForTheBoosterThatAskedForIt() {
        ViewsFixture.start();
        assertTrue(ViewsFixture.until(() -> ViewGameplay.boosterScreen != null
                && ViewGameplay.currentScreen == ViewGameplay.boosterScreen && ViewGameplay.boosterScreen.skeleton.animationIndex == ViewGameplay.boosterScreen.idleAnimId, 60_000));
        ScreenBooster booster = ViewGameplay.boosterScreen;
        BillingClient.resetTestStore();
        BillingClient.setTestPurchasesApproved(true);
        // Coins and gold are read before the purchase, so the checks below can compare against
        // them.
        int pack, coins = ScoreManager.getCoins();
        float gold = PlayerWallet.premiumCurrency;
        try {
            Rectangle buy = box(booster.collisionSpine.bounds, "goldenFruitBox1");
            ViewsFixture.tap(buy.x + buy.width / 2, buy.y + buy.height / 2);
            // "Insufficient Gold": its one button buys the gold pack
            DialogBoxView offer = (DialogBoxView) GameManager.currentView.subViews.get(0);
            // The pack's gold is InformationCenter's description for the item named by the
            // dialog's first callback argument, parsed as an int.
            pack = Integer.parseInt(InformationCenter.getItemDescription(0, offer.callbackArgs[0]));
            ViewsFixture.tap(offer.buttons[0].anchor.getX(), offer.buttons[0].anchor.getY());
            // the store thanks the player; its dialog holds the game until its OK closes it
            assertTrue("the booster was not had", ViewsFixture.until(() -> {
                Dialog shown = ShadowDialog.getLatestDialog();
                // Each poll clicks the neutral button of any AlertDialog that is showing; the loop
                // ends once shotGun1 is active.
                if (shown instanceof AlertDialog && shown.isShowing()) {
                    ((AlertDialog) shown).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                }
                return BoosterManager.isActive("shotGun1");
            }, 30_000));
        } finally {
            BillingClient.resetTestStore();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        }
        // the pack's gold, less the booster's 100
        assertEquals(gold + pack - 100, PlayerWallet.premiumCurrency, 0);
        // The coin total is unchanged by the top-up and the buy.
        assertEquals("the coins pay nothing", coins, ScoreManager.getCoins());
        assertSame(ShotGun1.getInstance(), PlayerInventory.currentGun);
    }

    /**
     * Finds the bounding box by attachment name and returns the axis-aligned rectangle around its
     * polygon. SkeletonBounds keeps its boxes and polygons at matching indices, which is why index
     * i serves both. Throws an AssertionError, failing the test, when no box has the name.
     */
    static Rectangle box(SkeletonBounds bounds, String name) {
        for (int i = 0; i < bounds.getBoundingBoxes().size; i++) {
            if (bounds.getBoundingBoxes().get(i).getName().equals(name)) {
                return new Polygon(bounds.getPolygons().get(i).toArray()).getBoundingRectangle();
            }
        }
        throw new AssertionError("no box " + name);
    }
}
