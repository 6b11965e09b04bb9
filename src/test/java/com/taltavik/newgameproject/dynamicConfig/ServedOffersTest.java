/*
 * Runs the game under Robolectric against the backend that BackendUp brings up once for the class,
 * and checks two routes by which served in-app offers reach the game. The first test waits for the
 * "coinOffer" client to be registered with a hit area on the level select. It then taps the offer
 * open, buys it with test purchases approved, waits for its 500 coins and closes the dialogs that
 * follow. The second test builds the IapOnlyRequestTask by reflection, runs it off the main thread
 * and checks what DynamicConfigManager's static listener received. Billing flags, the listener and
 * the backend are static, so each is reset after use.
 */
package com.taltavik.newgameproject.dynamicConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import com.android.billingclient.api.BillingClient;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GUI.ViewLevelSelect;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.riextensions.BackendUp;
import com.taltavik.riextensions.ExtensionTestHost;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.IAPPackListener;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;

/**
 * With the backend stand-in up, the offers that its answer names (iap_pack, with the files they
 * name) show on the game's views: the coin pack's button on the level select opens the offer, and
 * its BUY starts the purchase; the billing stand-in, approved by this test, sells it and the offer
 * grants its coins.
 */
@RunWith(RobolectricTestRunner.class)
public class ServedOffersTest {
    @BeforeClass
    public static void up() throws Exception {
        // Only the backend is brought up here; each test starts the game itself through
        // BackendUp.startGame.
        BackendUp.up();
    }

    @AfterClass
    public static void down() throws Exception {
        // The first test turns approval on, so the class teardown turns it off and resets the test
        // store before the backend goes down.
        BillingClient.setTestPurchasesApproved(false);
        BillingClient.resetTestStore();
        BackendUp.down();
    }

    @Test
    public void theServedCoinOfferShowsOnTheLevelSelectAndABoughtOneIsGranted() throws Exception {
        BackendUp.startGame("lastLevelUnlocked_NEW", "2");
        // Waits up to 30 s for all three conditions at once: the level select is the current view,
        // the client registered under "coinOffer" is among the active clients, and its collision
        // exists, so its button has an area the tap can land in.
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewLevelSelect
                && DynamicConfigClient.clients.contains(DynamicConfigClient.clientsByProductId.get("coinOffer"))
                && ((DynamicIAPClient) DynamicConfigClient.clientsByProductId.get("coinOffer")).collision != null, 30_000));
        DynamicIAPClient offer = (DynamicIAPClient) DynamicConfigClient.clientsByProductId.get("coinOffer");
        GUIObject button = offer.button;
        // Taps the button's centre; for example, left 100 and right 300 give x 200.
        ViewsFixture.tap((button.left + button.right) / 2, (button.top + button.bottom) / 2);
        // The offer must be showing right after the tap, before any wait.
        assertEquals(DynamicIAPProduct.State.SHOWING, offer.product.state);
        // This wait's result is not asserted; it only lets the panel finish sliding in before the
        // BUY tap at a fixed screen point.
        ViewsFixture.until(() -> offer.slideOffset > 0.99f, 5_000);

        // The count is read before approving purchases, so the expected total is this value plus
        // the pack's 500.
        int coins = ScoreManager.getCoins();
        BillingClient.setTestPurchasesApproved(true);
        ViewsFixture.tapOffMainThread(640, 495);
        // Waits up to 10 s for exactly 500 more coins, not merely for any increase.
        assertTrue(ViewsFixture.until(() -> ScoreManager.getCoins() == coins + 500, 10_000));
        // the store's and the offer's thank-you dialogs close with their OK, as a player closes them
        assertTrue(ViewsFixture.until(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only AndroidDialogbox dialogs are closed, through their neutral button; until
                // repeats this pass until no shown dialog is still showing.
                if (dialog.isShowing() && dialog instanceof AndroidDialogbox) ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            }
            return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
        }, 5_000));
    }

    @Test
    public void anIapOnlyRequestHandsItsListenerThePacksParamsAsTheFeedbackDoes() throws Exception {
        BackendUp.startGame();
        // A one-element array lets the anonymous listener store its argument, since a captured
        // local must be effectively final.
        JSONObject[] received = new JSONObject[1];
        // The listener is static, so it is cleared in finally to keep it from receiving callbacks
        // in later tests.
        DynamicConfigManager.iapPackListener = new IAPPackListener() {
            @Override
            public void onIapPackReceived(JSONObject iapPackParams) {
                received[0] = iapPackParams;
            }

            @Override
            public void onSubPackReceived(JSONObject subPackParams) {
            }
        };
        try {
            // The task is loaded by name and its no-argument constructor made accessible so this
            // test, outside its package, can create it.
            Constructor<?> task = Class.forName("com.taltavik.riextensions.pushmessage.dynamicConfig.IapOnlyRequestTask").getDeclaredConstructor();
            task.setAccessible(true);
            Runnable request = (Runnable) task.newInstance();
            // The request runs off the main thread, and the assertion below expects the listener
            // to have been called by the time offMainThread returns.
            ExtensionTestHost.offMainThread(() -> {
                request.run();
                return null;
            });
            assertEquals("coinOffer-1", received[0].optString("signature"));
        } finally {
            DynamicConfigManager.iapPackListener = null;
        }
    }
}
