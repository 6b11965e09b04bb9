/*
 * Runs dynamic-offer purchases end to end through IAP, InAppBillingImpl and the billing client's
 * test store. setUp clears the store and installs listeners that record message titles, purchases
 * and status keys into the three lists. It then waits for billing to become ready. Each test
 * builds an offer and buys it through ExtensionTestHost.offMainThread, so main-thread callbacks
 * keep running. It then checks the recorded lists, the offer's state and what the store still
 * owns.
 */
package com.taltavik.riextensions.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.taltavik.riextensions.ExtensionTestHost;
import com.taltavik.riextensions.iap.billing.InAppBillingImpl;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchases of a dynamic offer through IAP and the billing stand-in: an unpaid flow grants nothing
 * and reports a failure; a paid one (approved by the stand-in's test-only call) is acknowledged,
 * consumed when consumable, granted once and reported with the purchased sku.
 */
@RunWith(RobolectricTestRunner.class)
public class IAPPurchaseTest {
    /**
     * Filled by the listeners set in setUp; a new test instance starts each list empty.
     */
    private final List<String> statuses = new ArrayList<>();
    private final List<IAPPurchase> purchases = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ExtensionTestHost.start();
        BillingClient.resetTestStore();
        // Only the title is kept, such as Cancelled for an unpaid flow.
        IAP.messageListener = (title, message) -> messages.add(title);
        IAP.handlePendingPurchases(pending -> { });
        // the last test's connection is still marked ready until this init's thread resets it
        InAppBillingImpl.ready = false;
        IAP.init();
        // Setup fails if the connection does not report ready before await gives up.
        assertTrue(ExtensionTestHost.await(InAppBillingImpl::isReady));
        // the game's listener (DynamicConfigClient) records the purchase and leaves the report to the product
        DynamicConfigManager.setListener(new DynamicConfigManager.DynamicConfigListener() {
            public boolean onPurchaseRequested(DynamicIAPProduct product, IAPPurchase purchase) {
                purchases.add(purchase);
                // The listener hands the purchase back to the product and returns false, so
                // granting and status reporting happen in the product.
                product.processPurchase(purchase);
                return false;
            }
            public void onProductStatusChanged(DynamicIAPProduct product, String statusKey) {
                statuses.add(statusKey);
            }
            public void onProductUpdated(DynamicIAPProduct product, boolean enabled) { }
            public void onIapPackReceived(JSONObject iapPack) { }
            public void onProductShown(DynamicIAPProduct product) { }
            public void onConfigReset() { }
        });
    }

    @After
    public void tearDown() {
        BillingClient.resetTestStore();
        DynamicConfigManager.setListener(null);
        IAP.messageListener = null;
    }

    private static DynamicIAPProduct offer(String id, boolean consumable) throws Exception {
        // Set before construction so that building an offer downloads no assets. The config
        // carries only the consumable flag.
        DynamicIAPProduct.skipAssetDownload = true;
        return new DynamicIAPProduct(new JSONObject().put("consumable", consumable), id);
    }

    private static List<Purchase> owned(String type) {
        List<Purchase> result = new ArrayList<>();
        // The list is returned right after the query, so it holds whatever the callback has
        // delivered by then.
        InAppBillingImpl.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(),
                (billingResult, list) -> result.addAll(list));
        return result;
    }

    @Test
    public void unpaidPurchaseGrantsNothing() throws Exception {
        DynamicIAPProduct product = offer("remove_ads", false);
        ExtensionTestHost.offMainThread(() -> { product.purchase(true); return null; });

        // Only the failure status is reported. Nothing is granted, recorded globally, left pending
        // or owned by the store.
        assertEquals(List.of(DynamicIAPProduct.STATUS_FAILED), statuses);
        assertTrue(purchases.isEmpty());
        assertFalse(product.hasBeenPurchased());
        assertEquals(DynamicIAPProduct.State.HIDDEN, product.state);
        assertNull(InAppBillingImpl.getGlobalPurchases().get("remove_ads"));
        assertNull("the pending record of a cancelled purchase is dropped", IAP.getPendingData("remove_ads"));
        assertTrue(owned(BillingClient.ProductType.INAPP).isEmpty());
        assertEquals(List.of("Cancelled"), messages);

        // a new offer object reads the same (unpurchased) state back
        assertFalse(offer("remove_ads", false).hasBeenPurchased());
    }

    @Test
    public void approvedPurchaseIsAcknowledgedGrantedAndReportedOnce() throws Exception {
        // Without this approval the test store's flow ends unpaid, as in the test above.
        BillingClient.setTestPurchasesApproved(true);
        DynamicIAPProduct product = offer("remove_ads", false);
        ExtensionTestHost.offMainThread(() -> { product.purchase(true); return null; });

        assertEquals("the purchased sku is reported, once", List.of("remove_ads"), statuses);
        assertEquals(1, purchases.size());
        assertEquals("remove_ads", purchases.get(0).productId);
        assertTrue(product.hasBeenPurchased());
        assertEquals(DynamicIAPProduct.State.PURCHASED, product.state);
        assertTrue("the purchase outlives the offer object", offer("remove_ads", false).hasBeenPurchased());
        List<Purchase> store = owned(BillingClient.ProductType.INAPP);
        assertEquals(1, store.size());
        assertTrue("a paid purchase is acknowledged", store.get(0).isAcknowledged());
        assertNotNull(InAppBillingImpl.getGlobalPurchases().get("remove_ads"));
        assertNull(IAP.getPendingData("remove_ads"));

        // the same purchase handed in again is not granted twice
        product.purchased = false;
        // With the flag cleared, passing the same purchase again must leave it false: a purchase
        // that was already handled is recognized and not granted a second time.
        product.processPurchase(purchases.get(0));
        assertFalse(product.purchased);
    }

    @Test
    public void approvedConsumablePurchaseIsConsumed() throws Exception {
        BillingClient.setTestPurchasesApproved(true);
        DynamicIAPProduct product = offer("cash_pack_1", true);
        ExtensionTestHost.offMainThread(() -> { product.purchase(true); return null; });

        assertEquals(List.of("cash_pack_1"), statuses);
        assertEquals(1, purchases.size());
        // A consumed purchase leaves no ownership behind. The offer is not marked purchased, the
        // store owns nothing and no global record remains.
        assertFalse("a consumable stays purchasable", product.hasBeenPurchased());
        assertTrue("the store no longer owns a consumed purchase", owned(BillingClient.ProductType.INAPP).isEmpty());
        assertNull(InAppBillingImpl.getGlobalPurchases().get("cash_pack_1"));

        // it can be bought again
        ExtensionTestHost.offMainThread(() -> { product.purchase(true); return null; });
        // The second buy reports a second status with the same sku.
        assertEquals(List.of("cash_pack_1", "cash_pack_1"), statuses);
    }
}
