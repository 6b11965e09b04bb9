package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.content.Context;
import android.content.Intent;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameClientInterface;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

/**
 * Runs purchases started from a notification tap and keeps them apart from the cloud save sync.
 * <p>
 * The notification intent is read and the purchase is queued at app launch, then a background
 * thread waits for remote config, the session check, the game and the IAP provider before it
 * issues the purchase. If the cloud sync conflict screen is showing, the purchase is dropped.
 * <p>
 * All the decisions in here are logged under the tag <b>PURCHASE_NOTIFICATION</b>, and one
 * <b>ri_purchaseNotificationResult</b> event is sent for each notification purchase.
 */
public class PurchaseNotificationManager {
    /**
     * These flags are written from the main thread and the purchase thread, so they are volatile.
     */
    public static volatile boolean purchasePending = false; // a purchase has been saved and has not finished yet
    public static volatile boolean purchaseRunning = false; // the purchase thread is alive
    public static volatile boolean purchased = false;       // a fresh purchase went through this run
    public static volatile boolean readyForFulfillment = false;   // set elsewhere once the game can fulfil a purchase
    public static volatile boolean coldStart = false;       // the purchase came from the launch intent or a resumed pending purchase
    public static volatile boolean subscriptionRequested = false; // the notification tap asked the menu for the subscription screen
    public static volatile boolean sessionRolledOver = false;     // a new session began while the app kept running
    public static volatile boolean sessionRestarting = false;     // the session timer decided to restart the app, the pending purchase must survive for the relaunch

    public static volatile String productSku = "";
    public static volatile String purchaseSignature = "NA";
    public static int notificationId;

    public static Thread purchaseThread;

    /** Reads the pending purchase or the subscription tap out of the launch intent. */
    public static void onAppLaunch() {
        resetState();
        // A launch intent that was recognised as a purchase notification, even one that was
        // skipped, stops a saved pending purchase from being resumed.
        if (handleIntent(ExtensionManager.getLaunchIntent(), true)) return;

        // A purchase the previous run saved but never finished.
        resumePendingPurchase();
    }

    /** Entry point of the purchase thread. */
    public static void processPurchase() {
        runPurchase();
    }

    /** A new notification was tapped while the app was already running. */
    public static void onNewIntent(Intent intent) {
        // A tap arriving while a purchase is in progress is ignored so the running state is not
        // reset under it.
        if (purchaseRunning) return;
        resetState();
        handleIntent(intent, false);
    }

    /** Marks that a new session began, unless the app is about to restart. */
    public static void markSessionRollover() {
        if (sessionRestarting) return;
        sessionRolledOver = true;
    }

    /** Called when the session timeout fires; {@code openWillNotHappen} means the app is about to restart. */
    public static void onSessionTimeout(boolean openWillNotHappen) {
        if (openWillNotHappen) {
            // The app is about to be restarted. The pending purchase data is kept so the
            // relaunched app can start it again.
            sessionRestarting = true;
            // Only the in-memory flags are cleared here; the stored pending purchase stays, and
            // runPurchase's finally block also skips clearing it while sessionRestarting is set.
            purchasePending = false;
            purchaseRunning = false;
            logEvent("purchaseDeferred", "reason", "session timeout is restarting the app");
            return;
        }

        // Otherwise the session simply rolled over.
        sessionRolledOver = true;
    }

    // ---------------------------------------------------------------------
    // Intent
    // ---------------------------------------------------------------------

    /** Schedule purchase based on intent */
    public static boolean handleIntent(Intent intent, boolean coldStart) {
        try {
            // The coldStart flag is set before the null checks so it holds even when the intent is
            // not handled.
            PurchaseNotificationManager.coldStart = coldStart;
            if (intent == null) return false;

            String payloadJson = intent.getStringExtra("payload_data");
            if (payloadJson == null) return false;

            JSONObject payload = new JSONObject(payloadJson);
            if (!"purchase".equals(payload.optString("notificationSource", null))) {
                return false;
            }

            String sku = payload.optString("productSKU", null);
            if (sku == null || sku.trim().isEmpty()) {
                logEvent("purchaseSkipped", "reason", "payload has no productSKU");
                // Returning true means the intent was a purchase notification, so onAppLaunch does
                // not go on to resume an older pending purchase.
                return true;
            }
            productSku = sku.trim();

            String signature = payload.optString("signature", null);
            purchaseSignature = (signature == null || signature.trim().isEmpty()) ? "NA" : signature.trim();

            if (!payload.optBoolean("shouldInitiatePurchase", false)) {
                // On a launch tap the screen is not opened here; only a tap while running opens it
                // directly.
                subscriptionRequested = !coldStart;
                if (subscriptionRequested) showSubscriptionScreen();
                String reason = coldStart ? "launch tap, the menu offers it anyway" : null;
                logEvent("subscriptionScreenRequested", "sku", productSku, "requested", String.valueOf(subscriptionRequested), "reason", reason);
                return true;
            }

            if (isSyncConflictScreenShowing()) {
                dropPurchase();
                return true;
            }

            int id = intent.getIntExtra("ID", -1);
            // Compared against the single stored consumed id, so only the most recent started
            // purchase is blocked.
            if (isAlreadyConsumed(id)) {
                logEvent("purchaseSkipped", "id", String.valueOf(id), "sku", productSku, "reason", "already consumed");
                return true;
            }

            notificationId = id;
            purchasePending = true;
            purchaseRunning = true;
            logEvent("purchasePending", "id", String.valueOf(id), "sku", productSku);
            // Saved before the thread starts so a process kill leaves a record that the next
            // launch resumes.
            savePendingPurchase(id, productSku);
            startPurchaseThread();
            return true;

        } catch (Exception e) {
            purchaseRunning = false;
            Debug.log("PurchaseNotificationManager: failed to read intent, " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isAlreadyConsumed(int id) {
        try {
            int consumed = Integer.parseInt(
                    Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "purchase_notif_consumed_id", "-1"));
            return consumed == id;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isSyncConflictScreenShowing() {
        try {
            GameView gameView = ExtensionGDX.currentView;
            // view 13 is the cloud save sync conflict screen
            return gameView != null && gameView.viewId == 13;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    // ---------------------------------------------------------------------
    // Purchase thread
    // ---------------------------------------------------------------------

    public static void startPurchaseThread() {
        purchaseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PurchaseNotificationManager.processPurchase();
            }
        }, "notification_purchase");
        purchaseThread.start();
    }

    /**
     * Waits for remote config, the session check, the game and the IAP provider, then issues the
     * purchase. The cloud save screen is checked again right before the purchase.
     */
    public static void runPurchase() {
        String result = "unknown";
        try {
            if (!waitForRemoteConfig()) {
                result = "remote_config_timeout";
                return;
            }
            if (!waitForSessionCheck()) {
                result = "deferred_for_session_restart";
                return;
            }
            // Only cold starts wait for the game, and a timeout there does not stop the purchase.
            if (coldStart) waitForReadyFulfillment();
            // Checked before waitForIapProvider, which dereferences iapManager.
            if (ExtensionManager.iapProvider == null) {
                result = "no_iap_provider";
                return;
            }

            if (!waitForIapProvider()) {
                result = "purchase_data_not_ready";
                return;
            }

            if (ExtensionManager.iapProvider.isProductOwned(productSku)) {
                result = "already_owned";
                return;
            }

            // The cloud save conflict screen can show right up to the moment the purchase starts.
            if (isSyncConflictScreenShowing()) {
                dropPurchase();
                result = "cloud_sync_conflict";
                return;
            }

            DictionaryKeyValue extras = new DictionaryKeyValue<>();
            extras.put("spot", "notification");
            extras.put("notificationId", String.valueOf(notificationId));
            extras.put("signature", purchaseSignature);

            // Mark it consumed before the call so a crash during the purchase cannot offer it twice.
            saveConsumedId(notificationId);

            logEvent("purchaseStarted", "id", String.valueOf(notificationId), "sku", productSku);
            if (!IAP.isPurchaseFailed(IAP.purchaseWithInfo(productSku, new PendingIAPInfo(productSku, false, extras), true))) {
                purchased = true;
                result = "purchased";
                NotificationManager.cancelPurchaseNotifications();
            } else {
                result = "failed";
            }

        } catch (Exception e) {
            result = "exception:" + e.getMessage();
            e.printStackTrace();
        } finally {
            // When the session timeout decided to restart the app, the pending purchase data stays
            // so the relaunch can start the same purchase again.
            if (!sessionRestarting) clearPendingPurchase();
            purchaseRunning = false;
            logEvent("purchaseFinished", "id", String.valueOf(notificationId), "sku", productSku, "result", result);
            reportResult(result);
        }
    }

    // ---------------------------------------------------------------------
    // Remote config wait
    // ---------------------------------------------------------------------

    /** Waits up to 30 seconds for remote config to be ready. */
    public static boolean waitForRemoteConfig() {
        long waited = 0;
        // Polls every 100 ms, so the limit counts 300 sleeps rather than elapsed wall time.
        while (!RemoteConfigManager.isInitialized() && waited < 30000) {
            Utility.sleepMillis(100);
            waited += 100;
        }
        return RemoteConfigManager.isInitialized();
    }

    // ---------------------------------------------------------------------
    // Cloud save session check
    // ---------------------------------------------------------------------

    /**
     * Waits up to 3 seconds for a session rollover or a restart decision. Returns false when the
     * app is about to restart.
     */
    public static boolean waitForSessionCheck() {
        long waited = 0;
        // Returns after at most about 3 seconds even if neither flag was set; only a restart
        // decision makes it fail.
        while (!sessionRolledOver && !sessionRestarting && waited < 3000) {
            Utility.sleepMillis(100);
            waited += 100;
        }
        if (!sessionRolledOver && !sessionRestarting) {
            logEvent("sessionCheckSkipped", "reason", "onStart did not run, no session rollover to wait for");
        }
        return !sessionRestarting;
    }

    /** Waits up to 30 seconds for the IAP provider to be ready. */
    public static boolean waitForIapProvider() {
        long waited = 0;
        while (!ExtensionManager.iapProvider.isStoreAvailable() && waited < 30000) {
            Utility.sleepMillis(100);
            waited += 100;
        }
        return ExtensionManager.iapProvider.isStoreAvailable();
    }

    // ---------------------------------------------------------------------
    // Launch ordering
    // ---------------------------------------------------------------------

    /**
     * Waits for the game to be ready to fulfil a purchase, up to the remote config timeout.
     */
    public static void waitForReadyFulfillment() {
        long timeoutMs = getReadyTimeoutMs();
        long waited = 0;
        while (!readyForFulfillment && waited < timeoutMs) {
            Utility.sleepMillis(100);
            waited += 100;
        }
        if (!readyForFulfillment) {
            // The purchase still goes ahead.
            logEvent("readyForFulfillmentTimeout", "waitedMs", String.valueOf(waited));
        }
    }

    public static long getReadyTimeoutMs() {
        try {
            // Read from remote config with 10000 ms as the default; a non-numeric value also gives
            // 10000.
            return Long.parseLong(RemoteConfigManager.getValueOrDefault("notificationPurchaseReadyTimeoutMs", "10000"));
        } catch (Exception e) {
            return 10000;
        }
    }

    // ---------------------------------------------------------------------
    // Dropping
    // ---------------------------------------------------------------------

    /** Throws the purchase away for this run and clears the pending purchase data. */
    public static void dropPurchase() {
        // sessionRestarting is cleared so that a dropped purchase is not kept for a relaunch.
        sessionRestarting = false;
        purchasePending = false;
        purchaseRunning = false;
        clearPendingPurchase();
        logEvent("purchaseDropped", "sku", productSku, "reason", "cloud sync conflict screen is showing");
    }

    // ---------------------------------------------------------------------
    // Pending purchase storage
    // ---------------------------------------------------------------------

    /**
     * Written before the purchase starts and cleared when it finishes, so a process kill while the
     * result is unknown leaves it behind for the next launch to resume.
     */
    public static void savePendingPurchase(int id, String sku) {
        try {
            // Stored as "id|sku|signature"; resumePendingPurchase splits on the first two pipes,
            // so a signature may itself contain '|'.
            String value = id + "|" + sku + "|" + purchaseSignature;
            Utility.putPrefString("com.taltavik.non_cloud_prefs", "purchase_notif_pending", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearPendingPurchase() {
        try {
            Utility.putPrefString("com.taltavik.non_cloud_prefs", "purchase_notif_pending", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resumePendingPurchase() {
        try {
            String pending = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "purchase_notif_pending", "");
            if (pending == null || pending.isEmpty()) return;

            // Cleared before parsing so a malformed record is not retried on every launch.
            clearPendingPurchase();

            String[] parts = pending.split("\\|", 3);
            if (parts.length < 2 || parts[1].trim().isEmpty()) return;

            // A non-numeric id throws, and the catch resets purchaseRunning, so no thread is
            // started.
            notificationId = Integer.parseInt(parts[0]);
            productSku = parts[1].trim();
            purchaseSignature = (parts.length > 2 && !parts[2].trim().isEmpty()) ? parts[2].trim() : "NA";
            purchasePending = true;
            purchaseRunning = true;
            logEvent("purchaseResumed", "id", String.valueOf(notificationId), "sku", productSku, "reason", "process restarted mid purchase");
            coldStart = true;
            startPurchaseThread();

        } catch (Exception e) {
            purchaseRunning = false;
            e.printStackTrace();
        }
    }

    /** Remembers the notification id whose purchase was started, so it is not offered twice. */
    public static void saveConsumedId(int id) {
        try {
            Utility.putPrefString("com.taltavik.non_cloud_prefs", "purchase_notif_consumed_id", String.valueOf(id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearConsumedId() {
        try {
            Utility.putPrefString("com.taltavik.non_cloud_prefs", "purchase_notif_consumed_id", "-1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the menu to open the subscription purchase screen for this product. The project's menu
     * decides how it shows it, this only asks for it.
     */
    public static void showSubscriptionScreen() {
        try {
            GameClientInterface gameClient = ExtensionGDX.clientInterface;
            if (gameClient != null) {
                gameClient.showSubscriptionScreen(productSku);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void resetState() {
        purchasePending = false;
        purchaseRunning = false;
        purchased = false;
        subscriptionRequested = false;
        sessionRolledOver = false;
        sessionRestarting = false;
        productSku = "";
        purchaseSignature = "NA";
        notificationId = -1;
        try {
            // An alive purchase thread is interrupted, but the sleep loops keep going unless
            // Utility.sleep reacts to the interrupt.
            if (purchaseThread != null && purchaseThread.isAlive())
                purchaseThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEvent(String event, String... properties) {
        NotificationTesterLog.log((Context) ExtensionManager.activity, "PURCHASE_NOTIFICATION", event, properties);
    }

    public static void reportResult(String result) {
        try {
            DictionaryKeyValue metadata = new DictionaryKeyValue<>();
            metadata.put("sku", productSku.isEmpty() ? "NA" : productSku);
            metadata.put("notificationId", notificationId);
            metadata.put("result", result);
            metadata.put("signature", purchaseSignature);

            AnalyticsManager.logEvent("ri_purchaseNotificationResult", metadata, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
