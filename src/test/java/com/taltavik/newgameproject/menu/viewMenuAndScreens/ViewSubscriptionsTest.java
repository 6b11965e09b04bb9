/*
 * Covers the subscriptions view from two ways in: a notification intent and a direct view switch.
 * It then follows a purchase through the billing client to what the game stores and unlocks. Both
 * tests share static game state (purchase flags, Storage, the billing client's test store and
 * Robolectric's dialog list), so the second test resets all of these when it finishes.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A purchase notification tapped while the game runs opens the subscriptions; a tier's purchase goes
 * to the store, which (the billing stand-in) leaves it unpaid: the store's answer is shown, nothing is
 * granted, and back returns to the level select. Paid (the stand-in's test approval), a tier unlocks
 * the guns it grants in the booster view.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewSubscriptionsTest {

    @Test
    public void aNotificationTapOpensTheSubscriptionsAndAnUnpaidPurchaseGrantsNothing() {
        ViewsFixture.start("lastLevelUnlocked_NEW", "2");
        // The JSON under "payload_data" is handled by the launcher as a tapped notification would
        // be. It gives the source and the product SKU that decide which view opens.
        ViewsFixture.launcher.onNewIntent(new Intent().putExtra("payload_data",
                "{\"notificationSource\": \"purchase\", \"productSKU\": \"monthly_majormayhem\"}"));
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewSubscriptions, 10_000));
        ViewSubscriptions view = (ViewSubscriptions) GameManager.currentView;

        ViewsFixture.tap(view.monthlyButton.posX, view.monthlyButton.posY);
        // The store's answer comes as a dialog, so its showing flag marks the end of the purchase
        // attempt.
        assertTrue("the store answers", ViewsFixture.until(() -> AndroidDialogbox.showing, 10_000));
        assertFalse(Game.isMonthlyPurchased);
        // The default "false" means this assertion also passes when the key was never written,
        // which is the expected case when nothing was granted.
        assertEquals("not granted", "false", Storage.getString("monthly_ja3_shown", "false"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        ViewsFixture.tap(view.backButton.posX, view.backButton.posY);
        // The null check covers the moment between views when none is current. The wait ends only
        // once a view with screen id 505 is in place.
        assertTrue(ViewsFixture.until(() -> GameManager.currentView != null && GameManager.currentView.screenId == 505, 10_000));
    }

    @Test
    public void aPaidTierUnlocksTheGunsItGrantsForTheBoosterView() {
        ViewsFixture.start();
        BillingClient.resetTestStore();
        // Approval is set before the tap so the purchase completes as paid.
        BillingClient.setTestPurchasesApproved(true);
        // The finally block resets the store and closes the dialogs even when a wait fails.
        // Without it, approved purchases and open dialogs would carry into later tests.
        try {
            // Opens the subscriptions view by its id instead of through a notification; the next
            // wait confirms which view this is.
            Game.showViewAtCenter(5001);
            assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewSubscriptions, 10_000));
            ViewSubscriptions view = (ViewSubscriptions) GameManager.currentView;
            ViewsFixture.tap(view.monthlyButton.posX, view.monthlyButton.posY);
            // the store's thanks and the tier's, each closed by its button; the items come last
            assertTrue("not granted", ViewsFixture.until(() -> {
                Dialog shown = ShadowDialog.getLatestDialog();
                if (shown instanceof AlertDialog && shown.isShowing()) {
                    ((AlertDialog) shown).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                }
                return Storage.getString("monthly_ja3_shown", "false").equals("true");
            }, 20_000));
        } finally {
            BillingClient.resetTestStore();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        }
        assertTrue(Game.isMonthlyPurchased);
        // a new player's machine gun is locked until a level unlocks it, or a tier
        PlayerAbilitiesAndGuns.loadUnlockedItems();
        assertFalse(PlayerAbilitiesAndGuns.isLocked("PowerUpMachineGun"));
        assertTrue(PlayerAbilitiesAndGuns.isLocked("PowerUpShield"));
        // The static flag is cleared so later tests in the same run don't start with the tier
        // already bought.
        Game.isMonthlyPurchased = false;
    }
}
