/*
 * Schedules local notifications as AlarmManager broadcasts aimed at AlarmReceiver, and reports
 * shown notifications to a ping server. Two game-defined campaigns share one JSON scheduler and
 * differ only by their ID range: custom notifications start at 1000 under "custom_notif_ids", and
 * the purchase campaign starts at 2000 under "purchase_notif_ids". Scheduling assigns consecutive
 * IDs and then stores the end of the range in Storage, which is how cancellation later knows which
 * alarms to remove. The purchase campaign is tied to an IAP SKU held in pendingSku. It is
 * cancelled when the product is owned, and a background thread re-checks ownership if the store is
 * not yet available. Pings are queued as WorkManager work and are also posted directly, and a
 * server reply of "ok" cancels the queued copy.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.interfaces.platformproviders.Iap;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.utilities.ContextUtilities;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationManager {

    /**
     * Used only by resetExecutor, which shuts down any previous instance with shutdownNow and then
     * installs a fresh single-thread executor.
     */
    public static ExecutorService executor;
    /**
     * Holds the current ownership re-check thread, so startOwnershipRecheck can refuse to start a
     * second one while this one is alive.
     */
    public static Thread ownershipThread;

    /**
     * Storage keeps the ID as text, and the default is passed as text too. When nothing is stored
     * for "custom_notif_ids", "1000" comes back and parses to 1000. A stored value that is not an
     * integer makes parseInt throw, and defaultId is returned.
     */
    public static int loadStoredId(int defaultId, String key) {
        try {
            return Integer.parseInt(Storage.getString(key, defaultId + ""));
        } catch (Exception e) {
            e.printStackTrace();
            return defaultId;
        }
    }

    /**
     * Same as the payload variant, with assets set to null.
     */
    public static void scheduleNotification(Context context,
                                            int id,
                                            long delayInMillis,
                                            String title,
                                            String content,
                                            String imageURL,
                                            String tvBanner,
                                            String bannerImage,
                                            String bannerExpandedImage,
                                            String customizeNotificationStyle,
                                            String payload) {
        scheduleNotificationWithPayload(context, id, delayInMillis, title, content, imageURL, tvBanner, bannerImage, bannerExpandedImage, customizeNotificationStyle, null, payload);
    }

    /**
     * Packs every field into intent extras for AlarmReceiver. The intent is built on
     * ExtensionManager.activity, while the alarm service is taken from the given context.
     */
    public static void scheduleNotificationWithPayload(Context context,
                                                       int id,
                                                       long delayInMillis,
                                                       String title,
                                                       String content,
                                                       String imageURL,
                                                       String tvBanner,
                                                       String bannerImage,
                                                       String bannerExpandedImage,
                                                       String customizeNotificationStyle,
                                                       String assets,
                                                       String payload) {
        System.out.println("Scheduling Notification: " + id + " Title : " + title + " Content: " + content + " delayInMillis: " + formatDelay(delayInMillis));
        Intent alarmIntent = new Intent((Context) ExtensionManager.activity, AlarmReceiver.class);
        alarmIntent.putExtra("assets", assets);
        alarmIntent.putExtra("ID", id);
        alarmIntent.putExtra("title", title);
        alarmIntent.putExtra("content", content);
        alarmIntent.putExtra("image_url", imageURL);
        alarmIntent.putExtra("tv_banner", tvBanner);
        alarmIntent.putExtra("banner", bannerImage);
        alarmIntent.putExtra("banner_expanded", bannerExpandedImage);
        alarmIntent.putExtra("payload_data", payload);
        // Delay and schedule time are stored as strings because the ping code reads them back with
        // getStringExtra, which yields null for a long extra.
        alarmIntent.putExtra("delay", "" + delayInMillis);
        alarmIntent.putExtra("scheduleTime", "" + System.currentTimeMillis());
        alarmIntent.putExtra("customStyle", customizeNotificationStyle);
        // The ID doubles as the PendingIntent request code, so scheduling an ID that is already
        // pending replaces its alarm.
        setAlarm(context, id, alarmIntent, delayInMillis);
    }

    public static void setAlarm(Context context, int id, Intent alarmIntent, long delayInMillis) {
        // PendingIntent identity ignores extras, so the same ID and receiver give back the same
        // PendingIntent. FLAG_UPDATE_CURRENT replaces its extras, and set() with that
        // PendingIntent replaces any earlier alarm.
        PendingIntent pi = PendingIntent.getBroadcast((Context) ExtensionManager.activity, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The trigger is absolute wall-clock time. A delay of 3,600,000 fires one hour after this
        // call, and RTC_WAKEUP wakes the device for it.
        long timeout = System.currentTimeMillis() + delayInMillis;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without an alarm service, nothing is scheduled and no error is raised.
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeout, pi);
        }
    }

    /**
     * Schedules the "custom_notif_ids"-tracked batch from a JSON string keyed by delay-in-hours:
     * {"1":{"title","message"|["A","B"],"image_url","tv_banner","banner","banner_expanded","customStyle","assets","payload_data"}}.
     */
    public static void scheduleCustomNotifications(Context context, String jsonNotifications) {
        // The custom campaign uses IDs from 1000 upward. It stays clear of the purchase range at
        // 2000 only while a batch has at most 1000 entries.
        scheduleFromJson(context, jsonNotifications, 1000, "custom_notif_ids", null);
    }

    /**
     * Shared scheduling core for the game-defined campaigns (custom and purchase). startId/idKey
     * isolate each campaign's ID range (starting ID + persisted end bookmark); extras (nullable) are
     * merged into every notification's payload. An unparseable JSON schedules nothing.
     */
    public static void scheduleFromJson(Context context, String jsonNotifications, int startId, String idKey, JSONObject extras) {
        // Advances only after an entry schedules, so a malformed entry does not use up an ID.
        int notificationId = startId;
        // Set only once the JSON has parsed. A veto or a parse failure therefore leaves the
        // finally block without touching the stored range.
        boolean parsed = false;
        try {
            PlatformInfoProvider pip = ExtensionManager.platformInfoProvider;
            // The provider sees the raw JSON text before it is parsed.
            if (pip != null && pip.blocksNotifications(jsonNotifications)) {
                // The platform provider vetoes this batch: schedule nothing and leave the stored range as it is.
                return;
            }
            JSONObject jsonObject = new JSONObject(jsonNotifications);
            parsed = true;
            // IDs are handed out in the order the keys are iterated, one per valid entry.
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                final String key = it.next();
                try {
                    // The key is the delay in hours and may be fractional. A non-numeric key
                    // throws here, and that entry is skipped.
                    float delayFloatInHours = Float.parseFloat(key);
                    // Example: key "1.5" gives 1.5 × 3,600,000 = 5,400,000 ms, and "0.25" gives
                    // 900,000 ms.
                    long delayInMillis = (long) (delayFloatInHours * 60 * 60 * 1000);
                    // A value that is not a JSON object throws, and the entry is skipped.
                    JSONObject data = jsonObject.getJSONObject(key);
                    String title = data.optString("title", "");

                    // "message" is a string, or a list of strings (one is picked at random).
                    String content = "";
                    Object msg = data.opt("message");
                    if (msg instanceof JSONArray) {
                        JSONArray contentArray = (JSONArray) msg;
                        int len = contentArray.length();
                        // An empty array gives an empty message. Otherwise the index comes from
                        // GameManagerUtility.randomInt(len), and optString falls back to "" if
                        // that index has no string.
                        content = len > 0 ? contentArray.optString(GameManagerUtility.randomInt(len), "") : "";
                    } else if (msg != null) {
                        // Any non-array value is turned into its string form, so a number 5
                        // becomes "5" and a JSON null becomes "null".
                        content = String.valueOf(msg);
                    }

                    // Optional rich-notification fields — null when absent.
                    String imageURL = data.has("image_url") ? data.getString("image_url") : null;
                    String tvBanner = data.has("tv_banner") ? data.getString("tv_banner") : null;
                    String bannerImage = data.has("banner") ? data.getString("banner") : null;
                    String bannerExpandedImage = data.has("banner_expanded") ? data.getString("banner_expanded") : null;
                    String customizeNotificationStyle = data.has("customStyle") ? data.getString("customStyle") : null;
                    String assets = data.has("assets") ? data.getString("assets") : null;

                    // An optional signature is carried inside the payload.
                    String signature = data.optString("signature", null);

                    // The payload stays an empty object when "payload_data" is absent. When it is
                    // present but not an object, getJSONObject throws and the entry is skipped.
                    JSONObject pc = new JSONObject();
                    if (data.has("payload_data")) {
                        pc = data.getJSONObject("payload_data");
                    }

                    // An empty signature is not copied into the payload.
                    if (signature != null && !signature.isEmpty()) {
                        pc.put("signature", signature);
                    }
                    // Extras are written last, so they override keys of the same name in
                    // payload_data. For example, the config's productSKU wins over one in the
                    // entry.
                    if (extras != null) {
                        for (Iterator<String> itr = extras.keys(); itr.hasNext(); ) {
                            String k = itr.next();
                            pc.put(k, extras.get(k));
                        }
                    }
                    // The payload travels as JSON text in the "payload_data" extra.
                    scheduleNotificationWithPayload(context, notificationId, delayInMillis, title, content, imageURL, tvBanner, bannerImage, bannerExpandedImage, customizeNotificationStyle, assets, pc.toString());
                    notificationId++;
                } catch (Exception eb) {
                    Debug.log("Skipping malformed notification entry '" + key + "' : " + eb.getMessage());
                    eb.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Once the JSON parsed, cancel what is left of the previous batch beyond the new one
            // and store the end of the range.
            if (parsed) {
                // Example: the stored end is 1005 and three entries scheduled, so notificationId
                // is 1003. Alarms 1003 and 1004 are cancelled and 1005 stays stored. An empty
                // parsed batch cancels the whole stored range.
                cancelStoredRange(notificationId, startId, idKey);
            }
        }
    }

    /**
     * Entry point that uses the activity as the context.
     */
    public static void scheduleCustomFromJson(final String jsonNotifications) {
        scheduleCustomNotifications((Context) ExtensionManager.activity, jsonNotifications);
    }

    /**
     * SKU of the purchase campaign currently scheduled, or null.
     */
    public static volatile String pendingSku;

    /**
     * Waits up to 30 s for the IAP provider to become available, then cancels the purchase
     * campaign if the SKU turns out to be owned.
     */
    public static void startOwnershipRecheck(final String sku) {
        try {
            // Only one re-check runs at a time. A call made while one is alive is ignored, even if
            // it passes a different SKU.
            if (ownershipThread != null && ownershipThread.isAlive()) return;
            ownershipThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls every 250 ms, at most 120 times (30,000 ms), and stops early once the
                    // store becomes available.
                    long waited = 0;
                    while (waited < 30000 && !isOwnershipKnown()) {
                        Utility.sleepMillis(250);
                        waited += 250;
                    }
                    // If the store is still unavailable after the wait, isOwnedSku returns false
                    // and the campaign is left scheduled.
                    boolean owned = isOwnedSku(sku);
                    if (owned) {
                        // Clears pendingSku and cancels the whole purchase range, dismissing
                        // posted notifications as well.
                        resetPurchaseCampaign();
                    }
                    logTesterEvent("ownershipRechecked",
                            "sku", sku, "answered", isOwnershipKnown() + "", "owned", owned + "",
                            "action", owned ? "campaign cancelled" : null);
                }
            }, "purchase_notif_ownership_recheck");
            ownershipThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ownership counts as known as soon as the store reports itself available.
     */
    public static boolean isOwnershipKnown() {
        return isIapAvailable();
    }

    /**
     * Thin wrapper over isOwnedSku: it returns false when the provider is missing, the store is
     * unavailable or the check throws.
     */
    public static boolean isProductOwned(String sku) {
        return isOwnedSku(sku);
    }

    /**
     * Retires the campaign only when a SKU is pending and the store reports it owned. The SKU is
     * read once into a local so the check and the log use the same value.
     */
    public static void retireOwnedCampaign() {
        try {
            // Copied to a local because pendingSku is volatile and can be cleared from the
            // re-check thread between reads.
            String sku = pendingSku;
            if (sku == null || !isOwnedSku(sku)) return;
            clearPurchaseCampaign();
            logTesterEvent("campaignRetired", "sku", sku, "reason", "product owned, bought outside the notification flow");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alias of clearPurchaseCampaign.
     */
    public static void resetPurchaseCampaign() {
        clearPurchaseCampaign();
    }

    /**
     * Forgets the pending SKU and cancels the purchase campaign, dismissing posted notifications too.
     */
    public static void clearPurchaseCampaign() {
        pendingSku = null;
        // The true flag passes through, so posted purchase notifications are dismissed along with
        // pending alarms.
        cancelPurchaseNotifications();
    }

    /**
     * Schedules the purchase campaign from a config {productSKU, shouldInitiatePurchase, notifications}
     * unless the product is already owned.
     */
    public static void handlePurchaseConfig(Context context, final String jsonData) {
        try {
            // Invalid JSON throws and is caught below, so nothing changes.
            JSONObject config = new JSONObject(jsonData);
            String productSku = config.optString("productSKU", null);
            // A missing or blank SKU stops the handler before any campaign state is touched.
            if (productSku == null || productSku.trim().isEmpty()) {
                logTesterEvent("configSkipped", "reason", "no productSKU");
                return;
            }
            // Trimmed, so " sku " and "sku" are treated as the same product.
            productSku = productSku.trim();
            // Checked before the "notifications" check, so an owned product still clears an
            // earlier campaign even when the config has no notifications.
            if (isOwnedSku(productSku)) {
                // Already owned: unwind everything and schedule nothing.
                clearPurchaseCampaign();
                logTesterEvent("configSkipped", "sku", productSku, "reason", "already owned");
                return;
            }
            // Unknown ownership (provider unavailable) is scheduled like not-owned;
            // the background re-check cancels the campaign if it turns out owned.
            boolean ownershipKnown = isIapAvailable();
            if (!config.has("notifications")) {
                logTesterEvent("configSkipped", "sku", productSku, "reason", "no notifications");
                return;
            }
            // These fields are merged into every notification payload by scheduleFromJson and
            // override same-named payload keys.
            JSONObject extras = new JSONObject();
            extras.put("notificationSource", "purchase");
            extras.put("productSKU", productSku);
            extras.put("shouldInitiatePurchase", config.optBoolean("shouldInitiatePurchase", false));
            logTesterEvent("configAccepted", "sku", productSku, "shouldInitiatePurchase",
                    config.optBoolean("shouldInitiatePurchase", false) + "",
                    "ownershipKnown", "" + ownershipKnown);
            // Set before scheduling so the re-check thread and retireOwnedCampaign can see which
            // SKU the campaign belongs to.
            pendingSku = productSku;
            // The re-check thread is needed only when ownership could not be answered yet.
            if (!ownershipKnown) {
                startOwnershipRecheck(productSku);
            }
            PurchaseNotificationManager.clearConsumedId();
            // The purchase range starts at 2000. "notifications" must be a JSON object, and it is
            // turned back into text because scheduleFromJson parses a string.
            scheduleFromJson(context, config.getJSONObject("notifications").toString(), 2000, "purchase_notif_ids", extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point that uses the activity as the context.
     */
    public static void handlePurchaseConfigJson(final String jsonData) {
        handlePurchaseConfig((Context) ExtensionManager.activity, jsonData);
    }

    /**
     * Builds a minimal intent without payload, images or assets. It uses the same request-code
     * space as the campaigns, so an ID from 1000 upward replaces a campaign alarm with that ID.
     */
    public static void scheduleSimpleNotification(int id, long delayInMillis, String title, String content) {
        System.out.println("Scheduling Notification: " + id + " Title : " + title + " Content: " + content + " delayInMillis: " + formatDelay(delayInMillis));
        Intent alarmIntent = new Intent((Context) ExtensionManager.activity, AlarmReceiver.class);
        alarmIntent.putExtra("ID", id);
        alarmIntent.putExtra("title", title);
        alarmIntent.putExtra("content", content);
        alarmIntent.putExtra("delay", "" + delayInMillis);
        alarmIntent.putExtra("scheduleTime", "" + System.currentTimeMillis());
        setAlarm((Context) ExtensionManager.activity, id, alarmIntent, delayInMillis);
    }

    /**
     * Alias of scheduleSimpleNotification.
     */
    public static void scheduleLocalNotification(int id, long delayInMillis, String title, String content) {
        scheduleSimpleNotification(id, delayInMillis, title, content);
    }

    public static void cancelAlarm(int idToCancel) {
        System.out.println("Cancelling notification with id = " + idToCancel);
        // Only the component and request code need to match the scheduled PendingIntent, because
        // extras do not count toward PendingIntent identity.
        Intent alarmIntent = new Intent((Context) ExtensionManager.activity, AlarmReceiver.class);
        alarmIntent.putExtra("ID", idToCancel);
        PendingIntent pi = PendingIntent.getBroadcast((Context) ExtensionManager.activity, idToCancel, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.activity).getSystemService(Context.ALARM_SERVICE);

        // Cancelling an ID with no pending alarm does nothing.
        if (alarmManager != null)
            alarmManager.cancel(pi);
    }

    public static void cancelWorkByTag(Context context, String tag) {
        try {
            // Exceptions, such as WorkManager not being available, are printed and swallowed.
            WorkManager.getInstance(context).cancelAllWorkByTag(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enqueues a ping only when resp is non-null and a ping URL is stored. It returns true in
     * every case, including when nothing was queued or the enqueue threw.
     */
    public static boolean queuePingWork(Context context,
                                        String resp,
                                        String params,
                                        long delayInSeconds,
                                        String... tag) {
        try {

            String serverURL = getPrefString(context, "notificationPingURL", "");
            // The stored URL has no fallback here, so without it nothing is queued, even though
            // sendAlarmPing still posts directly to its default URL.
            if (resp != null && !serverURL.equals("")) {

                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();

                // The worker gets the URL, the payload, a schedule time and the query parameters
                // as input data.
                OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(NotificationPingWorker.class);

                Data data = new Data.Builder()
                        .putString("url", getPrefString(context, "notificationPingURL", ""))
                        .putString("payload", resp)
                        .putString("scheduleTime", "" + System.currentTimeMillis())
                        .putString("requestParams", params)
                        .build();

                builder.setInputData(data);

                // Tags let sendAlarmPing cancel this work by its source once the direct request
                // succeeds.
                for (int i = 0; i < tag.length; i++)
                    builder.addTag(tag[i]);

                // The work waits delayInSeconds and then runs only once a network connection is
                // available.
                OneTimeWorkRequest request = builder.setConstraints(constraints).setInitialDelay(delayInSeconds, TimeUnit.SECONDS).build();

                WorkManager.getInstance(context).enqueue(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Legacy form of queuePingWork, with its own worker class and a fixed 5 s delay. It also
     * returns true whether or not anything was queued.
     */
    public static boolean queuePingWorkLegacy(Context context,
                                              String resp,
                                              String params,
                                              String... tag) {
        try {

            String serverURL = getPrefString(context, "notificationPingURL", "");
            if (resp != null && !serverURL.equals("")) {

                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();

                OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(NotificationPingWorkerLegacy.class);

                Data data = new Data.Builder()
                        .putString("url", getPrefString(context, "notificationPingURL", ""))
                        .putString("payload", resp)
                        .putString("scheduleTime", "" + System.currentTimeMillis())
                        .putString("requestParams", params)
                        .build();

                builder.setInputData(data);

                for (int i = 0; i < tag.length; i++)
                    builder.addTag(tag[i]);

                OneTimeWorkRequest request = builder.setConstraints(constraints).setInitialDelay(5, TimeUnit.SECONDS).build();

                // Uses the activity rather than the passed context to obtain WorkManager.
                WorkManager.getInstance((Context) ExtensionManager.activity).enqueue(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, or when the
        // permission is already granted, nothing happens.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission((Activity) ExtensionManager.activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The request is logged before the system dialog is requested.
            AnalyticsManager.logPermissionRequested(Manifest.permission.POST_NOTIFICATIONS);
            // The result is delivered to the activity's onRequestPermissionsResult with request
            // code 501.
            ActivityCompat.requestPermissions((Activity) ExtensionManager.activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 501);
        }
    }

    /**
     * Reports whether Android suggests showing a rationale before asking for POST_NOTIFICATIONS
     * again.
     */
    public static boolean shouldShowNotificationPermissionRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) ExtensionManager.activity, Manifest.permission.POST_NOTIFICATIONS);
    }

    public static void cancelPurchaseNotifications() {
        // true means posted notifications are dismissed as well as pending alarms.
        cancelPurchaseNotificationsIfAny(true);
    }

    public static void cancelPurchaseNotificationsIfAny(boolean cancelPosted) {
        // Nothing stored means the purchase campaign never scheduled anything.
        if (Storage.getString("purchase_notif_ids", null) == null) {
            return;
        }
        cancelScheduledRange(2000, "purchase_notif_ids", cancelPosted);
    }

    public static void cancelCustomNotifications() {
        // Cancels pending custom alarms only; custom notifications already shown stay in place.
        cancelScheduledRange(1000, "custom_notif_ids", false);
    }

    /**
     * Cancels the pending purchase schedule but leaves already posted notifications in place.
     */
    public static void cancelPurchaseNotificationsKeepPosted() {
        // Pending purchase alarms are cancelled, while purchase notifications already shown stay
        // visible.
        cancelPurchaseNotificationsIfAny(false);
    }

    /**
     * Cancels the alarms from startId up to the stored end of the range ("<idKey>", default
     * = startId); posted notifications are dismissed too when cancelPosted.
     */
    public static void cancelScheduledRange(int startId, String idKey, boolean cancelPosted) {
        // The end is exclusive. With a stored value of 2003, the loop cancels 2000, 2001 and 2002,
        // and the logged count is 3.
        int endId = loadStoredId(startId, idKey);
        // campaignNameForId names only the purchase range; the custom range gets null.
        NotificationTesterLog.log((Context) ExtensionManager.activity, NotificationTesterLog.getLogTag(campaignNameForId(startId)), "cancelScheduled",
                "firstId", startId + "", "count", (endId - startId) + "", "dismissPosted", cancelPosted + "");

        // The stored end is not reset here, so a later cancel walks the same range again.
        for (int i = startId; i < endId; i++) {
            cancelAlarm(i);
            if (cancelPosted) {
                // Dismisses the posted notification that has the same numeric ID.
                cancelPostedNotification(i);
            }
        }
    }

    /**
     * Cancels alarms left over from a previous, longer batch (fromId up to the stored end of the
     * range) and stores the larger of the stored end and fromId.
     */
    public static void cancelStoredRange(int fromId, int firstId, String idKey) {
        try {
            // Falls back to firstId, so on a first run the loop is empty and fromId becomes the
            // stored end.
            int endId = loadStoredId(firstId, idKey);
            // Covers only IDs the new batch did not reach. Lower IDs were already replaced by the
            // new alarms.
            for (int i = fromId; i < endId; i++) {
                cancelAlarm(i);
            }
            // The stored end never decreases, so later cancels still cover every ID any earlier
            // batch may have used.
            Storage.putString(idKey, "" + Math.max(endId, fromId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a notification ping: queues it as WorkManager work tagged with source, posts it directly
     * on a background thread and cancels the queued work once the server answers ok.
     *
     * @param event ping event name
     * @param any The Context object
     * @param intent The Intent object containing the pending notification data
     * @param getPingStartDelaySeconds Time delay in seconds before the queued ping work runs
     * @param source tag of the queued work, also sent as the request source
     * @param completionListener callback / completion listener to track finish of the task
     */
    public static void sendAlarmPing(String event, Context any, Intent intent, long getPingStartDelaySeconds, String source, TaskCompletionListener completionListener) {
        // This fallback applies only to the direct POST. queuePingWork reads the same key with an
        // empty default and queues nothing without a stored URL.
        String pingURL  = getPrefString(any, "notificationPingURL", "https://notifications.example/Analytics/push_notification.php");

        // Runs on a new thread for each call, so the caller never waits on the network.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    Debug.log("<<ALARM>>SCHEDULING NOTIFICATION PING " + source);
                    JSONObject obj = new JSONObject();
                    // 999 is used when the intent has no ID extra.
                    obj.put("ID", intent.getIntExtra("ID", 999));
                    obj.put("scheduleTime", intent.getStringExtra("scheduleTime"));
                    obj.put("shownTime", System.currentTimeMillis());
                    obj.put("delayInMS", intent.getStringExtra("delay"));
                    obj.put("title", intent.getStringExtra("title"));
                    obj.put("content", intent.getStringExtra("content"));

                    // The extra must be present and non-null to be included.
                    if (intent.hasExtra("downloadedImages")) {
                        if (intent.getStringExtra("downloadedImages") != null) {
                            obj.put("downloadedImages", intent.getStringExtra("downloadedImages"));
                        }
                    }

                    if (intent.hasExtra("payload_data")) {
                        if (intent.getStringExtra("payload_data") != null) {
                            obj.put("payload_data", intent.getStringExtra("payload_data"));
                        }
                    }

                    // The event name is added to the device request parameters for both the queued
                    // and the direct request.
                    DictionaryKeyValue params = ContextUtilities.getRequestParams(any);
                    params.put("eventName", event);

                    if (intent.hasExtra("failureReason")) {
                        params.put("failureReason", intent.getStringExtra("failureReason"));
                    }
                    String requestParams = Utility.buildQueryString(params);

                    Debug.log("<<ALARM>>PARAMS: " + requestParams);
                    String payload = obj.toString();

                    // Queued first, as a fallback that runs after the delay once a network is
                    // available if the direct POST below does not succeed.
                    queuePingWork(any, payload, requestParams, getPingStartDelaySeconds, source);
                    // The JSON payload is URL-encoded so it can be added to the query-string body.
                    String simpleRequestData = requestParams + "&payload=" + URLEncoder.encode(payload, "UTF-8");
                    simpleRequestData = simpleRequestData + "&requestSource=postRequest_" + source;
                    simpleRequestData = simpleRequestData + "&simplifiedJSONResponse=true";

                    // Posts the same data directly to pingURL.
                    String response = RIAnalyticsHelper.sendRequest(pingURL, 10000, 10000, simpleRequestData, "POST");
                    Debug.log("<<ALARM>>Response: " + response);
                    // On "ok", every queued work item tagged with this source is cancelled,
                    // including ones queued by earlier calls with the same source.
                    if (isPingResponseOk(response)) {
                        cancelWorkByTag(any, source);
                    }
                } catch (Exception e) {
                    Debug.log("<<ALARM>>ERROR FETCHING REQ PARAMS");
                    try {
                        // Errors thrown while recording the exception are caught and printed.
                        ExtensionManager.firebaseSdk.recordException(e);
                    } catch (Error err) {
                        err.printStackTrace();
                    }
                    e.printStackTrace();
                } finally {
                    // The listener runs on the worker thread after success or failure alike.
                    if (completionListener != null) completionListener.onComplete();
                }
            }
        };

        // Create a new Thread with the task
        Thread thread = new Thread(task);

        // Start the Thread
        thread.start();
    }

    /**
     * True only for a JSON object whose "response" is exactly "ok". {"response":"OK"}, a missing
     * key, null or non-JSON text all give false.
     */
    public static boolean isPingResponseOk(String response) {
        try {
            if (response != null) {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.has("response")) {
                    if (jsonResponse.getString("response").equals("ok")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void sendLegacyPing(final Context any, final Intent intent) {
        // Checked before starting a thread, so without a stored URL nothing is sent and no thread
        // is created.
        if (getPrefString(any, "notificationPingURL", "").equals("")) {
            Debug.log("<<ALARM>>NOT SCHEDULING NOTIFICATION PING, URL undefined");
        } else {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Debug.log("<<ALARM>>SCHEDULING NOTIFICATION PING");
                        JSONObject obj = new JSONObject();
                        obj.put("ID", intent.getIntExtra("ID", 999));
                        obj.put("scheduleTime", intent.getStringExtra("scheduleTime"));
                        obj.put("shownTime", System.currentTimeMillis());
                        // This payload uses the key "delay", where sendAlarmPing uses "delayInMS".
                        obj.put("delay", intent.getStringExtra("delay"));
                        obj.put("title", intent.getStringExtra("title"));
                        obj.put("content", intent.getStringExtra("content"));

                        if (intent.hasExtra("payload_data")) {
                            if (intent.getStringExtra("payload_data") != null) {
                                obj.put("payload_data", intent.getStringExtra("payload_data"));
                            }
                        }

                        DictionaryKeyValue params = ContextUtilities.getRequestParams(any);
                        // With no request parameters nothing is queued, and there is no direct
                        // POST in this path.
                        if (params != null) {

                            String requestParams = Utility.buildQueryString(params);
                            Debug.log("<<ALARM>>PARAMS: " + requestParams);
                            queuePingWorkLegacy(any, obj.toString(), requestParams, "ri_notification_received_legacy");
                        }
                    } catch (Exception e) {
                        Debug.log("<<ALARM>>ERROR FETCHING REQ PARAMS");
                        e.printStackTrace();
                    }
                }
            });


            thread.start();
        }
    }

    /**
     * Only positive IDs are passed to the system service; 0 and negative IDs are ignored.
     */
    public static void cancelPostedNotification(int id) {
        if (id > 0) {
            try {
                Context context = (Context) ExtensionManager.activity;
                if (context != null) {
                    // Fully qualified, because this class shadows the name NotificationManager.
                    android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static SharedPreferences getPreferences(final Context any) {
        try {
            // Mode 0 is MODE_PRIVATE. On failure null is returned, which getPrefString turns into
            // "".
            return any.getSharedPreferences("com.taltavik.extension", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getPrefString(Context any, String key, String defaultValue) {
        try {
            // A null key or the text "null" in any case returns defaultValue without reading
            // preferences.
            if (key != null && !key.equalsIgnoreCase("null")) {
                return getPreferences(any).getString(key, defaultValue);
            }
            return defaultValue;
        } catch (Exception e) {
            // Any exception, including null preferences, returns "" rather than defaultValue.
            return "";
        }
    }

    /**
     * Builds a short log label from milliseconds. 5,400,000 gives "1h:30m", because seconds are
     * dropped once hours appear. 90,000 gives "1m:30s", and 450 gives "0.4s".
     */
    public static String formatDelay(long delay) {
        int time = (int) (delay / 1000);
        int hr = time / 3600;
        int min = (time - (hr * 3600)) / 60;
        int sec = time - ((hr * 3600) + (min * 60));

        String hrS = hr + "";
        String minS = min + "";
        String secS = sec + "";
        // Used only below one second, where delay / 100 gives the tenth digit: 450 ms gives 4.
        int tenthsSec = (int) (delay / 100);

        String msg = "";
        if (hr == 0) {
            if (min == 0) {
                if (sec > 0) {
                    msg = secS + "s";
                } else {
                    msg += "0." + tenthsSec + "s";
                }
            } else {
                msg = minS + "m:" + secS + "s";
            }
        } else {
            msg = hrS + "h:" + minS + "m";
        }
        return msg;
    }

    /**
     * Resets the executor, (it will cancel all the future tasks and cancel the current task if exists).
     */
    public static void resetExecutor() {
        // Cancel the scheduled notifications of both campaigns.
        cancelCustomNotifications();
        // Pending purchase alarms are cancelled, while purchase notifications already shown
        // remain.
        cancelPurchaseNotificationsKeepPosted();

        if (executor != null) {
            // shutdownNow interrupts the running task and drops queued ones.
            executor.shutdownNow();
            executor = null;
        }
        // A new executor is created even when none existed before.
        executor = Executors.newSingleThreadExecutor();
    }

    public static String campaignNameForId(int startId) {
        // Only the purchase start ID has a name; any other ID gives null.
        return startId == 2000 ? "purchase" : null;
    }

    public static boolean isOwnedSku(String sku) {
        try {
            Iap iap = ExtensionManager.iapProvider;
            // False when the provider is missing, the store is unavailable or any Throwable is
            // thrown. "Not owned" and "unknown" look the same here, so callers check
            // isIapAvailable separately.
            return iap != null && iap.isStoreAvailable() && ExtensionManager.iapProvider.isProductOwned(sku);
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    public static boolean isIapAvailable() {
        try {
            Iap iap = ExtensionManager.iapProvider;
            // Any Throwable from the provider counts as unavailable.
            return iap != null && iap.isStoreAvailable();
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    public static void logTesterEvent(String event, String... fields) {
        // Every purchase-flow event goes under the fixed tag "PURCHASE_NOTIFICATION". Callers pass
        // fields as alternating name and value pairs.
        NotificationTesterLog.log((Context) ExtensionManager.activity, "PURCHASE_NOTIFICATION", event, fields);
    }
}
