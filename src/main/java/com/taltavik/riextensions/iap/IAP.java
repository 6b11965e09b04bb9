/*
 * Wraps in-app billing behind a static API. init starts a single-thread executor that connects,
 * syncs purchases and reports to InitTracker, while purchase, query and consume calls block in
 * waitForInit until InAppBillingImpl is ready. Before each in-app purchase, a pending record keyed
 * pending_ plus the product id is written to Storage and later removed on a clean failure or a
 * completed purchase. restorePendingPurchases then hands any purchases that still have a record to
 * the PendingPurchases listener. Each init also registers an IAP instance as a lifecycle listener,
 * whose onExit ends the billing connection.
 */
package com.taltavik.riextensions.iap;

import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.iap.billing.InAppBillingImpl;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IAP implements LifeCycleEventListener
{
    public static boolean initialized;
    public static boolean enabled;
    public static PurchaseUpdatesFinishedListener purchaseUpdatesListener;
    /**
     * After the purchase sync, init passes whether this dictionary is empty to
     * purchaseUpdatesListener as its noActiveSubscription flag.
     */
    public static DictionaryKeyValueTyped purchaseDictionary;
    public static MessageListener messageListener;
    public static boolean initialized_unused; // the "showMultiSubWarning" remote setting
    /**
     * A single-thread executor owned by init; a repeated init shuts the old one down with
     * shutdownNow before creating a new one.
     */
    public static ExecutorService executor;

    private static void log(final String message) {
        Debug.log("IAP >> " + message);
    }

    public static void init() {
        log("init");
        IAP.initialized = false;
        if (IAP.executor != null) {
            IAP.executor.shutdownNow();
            IAP.executor = null;
        }
        ExtensionManager.lifeCycleListeners.add(new IAP());
        (IAP.executor = Executors.newSingleThreadExecutor()).execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the caller's thread in a fixed order: initialize, IapUtil.init,
                // syncPurchases, then the listener gets the sync result. Any exception skips the
                // remaining steps and marks the InAppBilling module failed.
                try {
                    InitTracker.onModuleStart("InAppBilling");
                    InAppBillingImpl.initialize();
                    IapUtil.init();
                    InAppBillingImpl.syncPurchases();
                    IAP.purchaseUpdatesListener.onPurchaseUpdatesFinished(IAP.purchaseDictionary.size() == 0);
                    InitTracker.onModuleComplete("InAppBilling", InitTracker.status.success);
                }
                catch (Exception ex) {
                    InitTracker.onModuleComplete("InAppBilling", InitTracker.status.failed);
                }
            }
        });
    }

    public static void handlePendingPurchases(final PendingPurchases listener) {
        InAppBillingImpl.setPendingPurchases(listener);
    }

    /**
     * Stores the record under pending_ plus the product id, replacing any earlier record for that
     * product, and returns it.
     */
    public static PendingIAPInfo savePendingInfo(final String productId, final boolean verified, final DictionaryKeyValue dictionaryKeyValue) {
        final PendingIAPInfo pendingIAPInfo = new PendingIAPInfo(productId, verified, dictionaryKeyValue);
        storePendingInfo(pendingIAPInfo);
        return pendingIAPInfo;
    }

    public static String getPendingData(final String productId) {
        return Storage.getString("pending_" + productId, null);
    }

    public static boolean isInitialized() {
        return IAP.initialized;
    }

    public static void setInitialized() {
        IAP.initialized = true;
    }

    /**
     * Follows the same flow as purchaseProduct, but saves the caller's verified flag and extras in
     * the pending record.
     */
    public static IAPPurchaseResponse purchaseWithInfo(final String productId, final PendingIAPInfo pendingIAPInfo, final boolean consumable) {
        if (!InAppBillingImpl.isReady()) {
            return new IAPPurchaseResponse(null, 105, null);
        }
        final boolean hadPending = getPendingData(productId) != null;
        savePendingInfo(productId, pendingIAPInfo.verified, pendingIAPInfo.extras);
        if (InAppBillingImpl.getPendingPurchases() == null) {
            throw new NullPointerException("Pending Purchase Listener Cannot be null");
        }
        log("purchaseProduct " + productId);
        waitForInit();
        final IAPPurchaseResponse purchaseInApp = InAppBillingImpl.purchaseInApp(productId, consumable);
        if (isPurchaseFailed(purchaseInApp) && !hadPending) {
            removePending(productId);
            return purchaseInApp;
        }
        if (purchaseInApp != null && IapUtil.isPurchased(purchaseInApp.purchase)) {
            removePending(productId);
        }
        return purchaseInApp;
    }

    /**
     * Returns a response with detail code 105 at once when billing is not ready; otherwise it
     * blocks the calling thread for the whole store flow. hadPending is read before the new record
     * overwrites it. A failure with no earlier record removes the record, but a failure when one
     * already existed keeps it. A response whose purchase IapUtil reports as purchased always
     * clears the record.
     */
    public static IAPPurchaseResponse purchaseProduct(final String productId, final boolean verified, final boolean consumable) {
        if (!InAppBillingImpl.isReady()) {
            return new IAPPurchaseResponse(null, 105, null);
        }
        final boolean hadPending = getPendingData(productId) != null;
        savePendingInfo(productId, verified, null);
        // A PendingPurchases listener must be set through handlePendingPurchases before buying;
        // without one this throws NullPointerException.
        if (InAppBillingImpl.getPendingPurchases() == null) {
            throw new NullPointerException("Pending Purchase Listener Cannot be null");
        }
        log("purchaseProduct " + productId);
        waitForInit();
        final IAPPurchaseResponse purchaseInApp = InAppBillingImpl.purchaseInApp(productId, consumable);
        if (isPurchaseFailed(purchaseInApp) && !hadPending) {
            removePending(productId);
            return purchaseInApp;
        }
        if (purchaseInApp != null && IapUtil.isPurchased(purchaseInApp.purchase)) {
            removePending(productId);
        }
        return purchaseInApp;
    }

    public static void removePending(final String productId) {
        removePendingData(productId);
    }

    /**
     * Blocks until billing is ready, then asks for subscription products; any error is logged and
     * gives null.
     */
    public static IAPProduct[] queryProductInfo(final String[] productIds) {
        log("getProductInfoById: called");
        waitForInit();
        try {
            return InAppBillingImpl.querySubscriptionProducts(productIds);
        }
        catch (Throwable t) {
            t.printStackTrace();
            Utility.logError("IAP->getProductInfoById", t);
            return null;
        }
    }

    /**
     * Gives null for an empty id array or on error; only a non-empty array reaches the store.
     */
    public static IAPProduct[] getProductInfo(final String[] productIds) {
        log("getProductInfoById: called");
        waitForInit();
        try {
            if (productIds.length > 0) {
                return InAppBillingImpl.queryInAppProducts(productIds);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            Utility.logError("IAP->getProductInfoById", t);
        }
        return null;
    }

    /**
     * Unlike the in-app purchase, no pending record is written, and flag is passed straight to
     * InAppBillingImpl.
     */
    public static IAPPurchaseResponse purchaseSubscription(final String productId, final boolean flag) {
        if (!InAppBillingImpl.isReady()) {
            return new IAPPurchaseResponse(null, 105, null);
        }
        log("purchaseSubscription " + productId);
        waitForInit();
        return InAppBillingImpl.purchaseSubscription(productId, flag);
    }

    // a missing response counts as failed; a no-internet verification does not
    public static boolean isPurchaseFailed(final IAPPurchaseResponse iapPurchaseResponse) {
        if (iapPurchaseResponse == null) {
            return true;
        }
        // With a verification response, only the no_internet status counts as not failed; without
        // one, only detail code 106 counts as not failed.
        if (iapPurchaseResponse.verificationResponse != null) {
            return !iapPurchaseResponse.verificationResponse.responseStatus.equals(IAPVerificationResponse.noInternetStatus);
        }
        return iapPurchaseResponse.detailCode != 106;
    }

    /**
     * Blocks until billing is ready, then consumes the billing Purchase held in billingPurchase;
     * the cast requires that field to hold one.
     */
    public static void consume(final IAPPurchase iapPurchase) {
        log("consume " + iapPurchase.productId);
        waitForInit();
        InAppBillingImpl.consumePurchase((Purchase) iapPurchase.billingPurchase, false);
    }

    public static void removePendingData(final String productId) {
        Storage.remove("pending_" + productId);
        InAppBillingImpl.log("<<PendingPurchase>> Removing From List " + productId);
    }

    /**
     * For each purchase known to InAppBillingImpl that still has a pending record, builds a
     * PendingIAPInfo from the purchase and the stored data. Products known to DynamicIAPManager
     * are kept only if that product has not already handled the purchase, and all others are kept.
     * A non-empty result goes to the listener, and an empty one triggers a quiet sync instead.
     * Nothing happens while billing is not ready.
     */
    public static void restorePendingPurchases() {
        try {
            if (InAppBillingImpl.isReady()) {
                final DictionaryKeyValueTyped<String, PendingIAPInfo> dictionaryKeyValueTyped = new DictionaryKeyValueTyped<String, PendingIAPInfo>();
                final Object[] keys = InAppBillingImpl.getGlobalPurchases().keys();
                for (int i = 0; i < keys.length; ++i) {
                    final IAPPurchase iapPurchase = (IAPPurchase) InAppBillingImpl.getGlobalPurchases().get((String) keys[i]);
                    final String s = (String) keys[i];
                    final String pendingData = getPendingData(s);
                    if (pendingData != null) {
                        InAppBillingImpl.log("<<PendingPurchase>> has data for pending purchase " + pendingData);
                        final PendingIAPInfo pendingIAPInfo = new PendingIAPInfo(iapPurchase, pendingData);
                        if (DynamicIAPManager.products != null && DynamicIAPManager.products.get(s) != null) {
                            final Object[] productKeys = DynamicIAPManager.products.keys();
                            // Scans every dynamic product key for an exact match with s, so the
                            // same key s is put at most once per purchase.
                            for (int j = 0; j < productKeys.length; ++j) {
                                if (productKeys[j].equals(s) && !((DynamicIAPProduct) DynamicIAPManager.products.get(productKeys[j])).isPurchaseHandled(pendingIAPInfo.purchase)) {
                                    dictionaryKeyValueTyped.put(s, pendingIAPInfo);
                                }
                            }
                        }
                        else {
                            dictionaryKeyValueTyped.put(s, pendingIAPInfo);
                        }
                    }
                }
                if (InAppBillingImpl.getPendingPurchases() != null && dictionaryKeyValueTyped.size() > 0) {
                    InAppBillingImpl.getPendingPurchases().onPurchasesReady(dictionaryKeyValueTyped);
                }
                if (dictionaryKeyValueTyped.size() == 0) {
                    InAppBillingImpl.syncPurchasesQuietly();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void storePendingInfo(final PendingIAPInfo pendingIAPInfo) {
        Storage.putString("pending_" + pendingIAPInfo.productId, pendingIAPInfo.toString());
        InAppBillingImpl.log("<<PendingPurchase>> Adding to list " + pendingIAPInfo.productId);
    }

    /**
     * Polls once a second with no timeout, so the calling thread blocks for as long as billing
     * stays not ready.
     */
    public static void waitForInit() {
        if (!InAppBillingImpl.isReady()) {
            log("IAP not initialized, waiting...");
        }
        while (!InAppBillingImpl.isReady()) {
            Utility.sleepMillis(1000);
        }
    }

    /**
     * When a messageListener is registered it gets only s and s1, and n, array and
     * dialogboxListener go unused; otherwise DialogboxManager receives all five.
     */
    public static void showDialog(final int n, final String s, final String s1, final String[] array, final DialogboxListener dialogboxListener) {
        if (IAP.messageListener != null) {
            IAP.messageListener.showMessage(s, s1);
        }
        else {
            DialogboxManager.showDialog(n, s, s1, array, dialogboxListener);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause(final Object o) {
    }

    @Override
    public void onResume(final Object o) {
    }

    @Override
    public void onStop() {
    }

    /**
     * Ends the billing connection when the app exits; the other lifecycle callbacks do nothing.
     */
    @Override
    public void onExit(final Object o) {
        InAppBillingImpl.endConnection();
    }

    @Override
    public void onBackKey(final Object o) {
    }

    @Override
    public void onActivityResult(final int n, final int n2, final Object o) {
    }

    @Override
    public void onFocusChanged(final boolean b, final String s) {
    }

    static {
        // Class-load defaults: billing starts disabled and not initialized, with an empty purchase
        // dictionary.
        IAP.initialized = false;
        IAP.enabled = false;
        IAP.purchaseDictionary = new DictionaryKeyValueTyped();
        IAP.purchaseUpdatesListener = new PurchaseUpdatesFinishedListener() {
            @Override
            public void onPurchaseUpdatesFinished(boolean noActiveSubscription) {
                // an active subscription found by the sync turns on the subscriber tier
                if (!noActiveSubscription) {
                    IAP.setInitialized();
                }
            }
        };
    }

    /**
     * Receives unfinished purchases from restorePendingPurchases as a map from product id to
     * PendingIAPInfo, and only when at least one exists.
     */
    public interface PendingPurchases
    {
        void onPurchasesReady(final DictionaryKeyValueTyped p0);
    }
}
