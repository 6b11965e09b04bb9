package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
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
 * granted, and back returns to the level select.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewSubscriptionsTest {

    @Test
    public void aNotificationTapOpensTheSubscriptionsAndAnUnpaidPurchaseGrantsNothing() {
        ViewsFixture.start("lastLevelUnlocked_NEW", "2");
        ViewsFixture.launcher.onNewIntent(new Intent().putExtra("payload_data",
                "{\"notificationSource\": \"purchase\", \"productSKU\": \"monthly_majormayhem\"}"));
        assertTrue(GameManager.currentView instanceof ViewSubscriptions);
        ViewSubscriptions view = (ViewSubscriptions) GameManager.currentView;

        ViewsFixture.tap(view.monthlyButton.posX, view.monthlyButton.posY);
        assertTrue("the store answers", ViewsFixture.until(() -> AndroidDialogbox.showing, 10_000));
        assertFalse(Game.isMonthlyPurchased);
        assertEquals("not granted", "false", Storage.getString("monthly_ja3_shown", "false"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        ViewsFixture.tap(view.backButton.posX, view.backButton.posY);
        assertTrue(ViewsFixture.until(() -> GameManager.currentView != null && GameManager.currentView.screenId == 505, 10_000));
    }
}
