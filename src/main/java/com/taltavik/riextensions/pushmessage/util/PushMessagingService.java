/*
 * Receives Firebase Cloud Messaging callbacks and turns them into app-side work. onMessageReceived
 * skips uninstall-tracking payloads, copies the data map into a DictionaryKeyValue for
 * PushMessageManager, then calls showNotification. showNotification schedules a local notification
 * through NotificationManager and sends an alarm ping describing it. If the payload lacks title or
 * message, it instead sends an error ping carrying every raw data entry and reports the failure to
 * Crashlytics. onDeletedMessages sends a ping with empty fields, and onNewToken hands the new
 * registration token to ExtensionManager.
 */
package com.taltavik.riextensions.pushmessage.util;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Map;

import org.json.JSONObject;

public class PushMessagingService extends FirebaseMessagingService {
    public static void log(String msg) {
        Debug.log("PushMessagingService >>> " + msg);
    }

    /**
     * Returns Default both when the key is absent and when getString throws, so callers get the
     * default instead of an exception for optional fields such as image_url.
     */
    public static String getJsonStringOrDefault(JSONObject json, String key, String Default) {
        String result;
        if (json.has(key)) {
            try {
                result = json.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
                result = Default;
            }
        } else result = Default;
        return result;
    }
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        Context context = PushMessagingService.this;
                        // Masking with 0xfffffff keeps only the low 28 bits of the clock, so the
                        // int cast is never negative; notification ids in onMessageReceived use
                        // the same derivation.
                        String id = (int) (System.currentTimeMillis() & 0xfffffff) + "_ri_notification_received";
                        // Runs on a new thread, and the ping carries empty content fields because
                        // this callback receives no message data.
                        NotificationManager.sendAlarmPing("fcmMessageDeleted", context, buildIntent(), 8L, id + "_onDeletedMessage", null);
                    }

                    private Intent buildIntent() {
                        return new Intent()
                                .putExtra("ID", (int) (System.currentTimeMillis() & 0xfffffff))
                                .putExtra("title", "")
                                .putExtra("content", "")
                                .putExtra("image_url", "")
                                .putExtra("banner", "")
                                .putExtra("banner_expanded", "")
                                .putExtra("payload_data", "")
                                .putExtra("delay", "5000")
                                .putExtra("scheduleTime", "" + System.currentTimeMillis());
                    }

                }
        ).start();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        System.out.println("MESSAGE RECEIVED: "+message.getData());
        super.onMessageReceived(message);
        try{
            // A payload containing the af-uinstall-tracking key is dropped before dispatch or
            // notification; an exception while checking is only printed and processing continues.
            if (message.getData().containsKey("af-uinstall-tracking")){
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // When no extension session is active and no activity is set yet, the service itself is
        // stored in ExtensionManager.activity.
        if(!ExtensionManager.isActive){
            if(ExtensionManager.activity ==null){
                ExtensionManager.activity =this;
            }
        }
        // Entries are copied one by one into a raw-typed dictionary, so key and value types are
        // not checked here.
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue<>();
        for (String key : message.getData().keySet()) {
            dictionaryKeyValue.put(key, message.getData().get(key));
        }
        log("payload received via FCM " + dictionaryKeyValue);
        PushMessageManager.dispatchPushMessage(dictionaryKeyValue);
        int notificationId = (int) (System.currentTimeMillis() & 0xfffffff);
        showNotification(message, notificationId);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        System.out.println("PushMessagingService:-> New Token Generated:-> " + s);
        // The token string is passed to ExtensionManager.setNotificationId as received.
        ExtensionManager.setNotificationId(s);
    }

    /**
     * title and message are read with getString, which throws JSONException when either is absent,
     * so such a payload goes to the catch branch and no notification is scheduled; the six other
     * fields are optional and default to null.
     */
    public final void showNotification(RemoteMessage message, int notificationId) {
        try {
            JSONObject messageObject = new JSONObject(message.getData());
            String title = messageObject.getString("title");
            String content = messageObject.getString("message");

            String imageUrl = getJsonStringOrDefault(messageObject, "image_url", null);
            String tvBannerUrl = getJsonStringOrDefault(messageObject, "tv_banner", null);
            String bannerUrl = getJsonStringOrDefault(messageObject, "banner", null);
            String bannerExpanded = getJsonStringOrDefault(messageObject, "banner_expanded", null);
            String customStyle = getJsonStringOrDefault(messageObject, "customStyle", null);
            String payloadData = getJsonStringOrDefault(messageObject, "payload_data", null);
            // The 5000L argument is repeated below as the "delay" extra of the ping intent, so
            // changing one without the other makes the ping describe a different schedule.
            NotificationManager.scheduleNotification(PushMessagingService.this, notificationId, 5000L, title, content, imageUrl, tvBannerUrl,bannerUrl, bannerExpanded, customStyle,payloadData);
            // The anonymous Runnable is invoked with run() directly, so this ping is sent on the
            // calling thread, unlike onDeletedMessages, which starts a new Thread.
            new Runnable() {
                @Override
                public void run() {
                    Context context = PushMessagingService.this;
                    String id = notificationId + "_ri_notification_received";
                    NotificationManager.sendAlarmPing("fcmMessageReceived", context, buildIntent(notificationId), 8L, id + "_onMessageReceived", null);
                }

                private Intent buildIntent(int notificationId) {
                    return new Intent()
                            .putExtra("ID", notificationId)
                            .putExtra("title", title)
                            .putExtra("content", content)
                            .putExtra("image_url", imageUrl)
                            .putExtra("banner", bannerUrl)
                            .putExtra("banner_expanded", bannerExpanded)
                            .putExtra("payload_data", payloadData)
                            .putExtra("delay", "5000")
                            .putExtra("scheduleTime", "" + System.currentTimeMillis());
                }
            }.run();

        }
        catch (Exception e) {


            try {
                // The error ping copies every raw data entry into the intent, so its receiver sees
                // the payload as sent even when a required field was missing; a RuntimeException
                // from the copy lands in the catch below and skips the Crashlytics report.
                new Runnable() {
                    @Override         public void run() {
                        Context context = PushMessagingService.this;
                        String id = notificationId + "_ri_notification_received";
                        NotificationManager.sendAlarmPing("fcmMessageError", context, buildErrorIntent(notificationId), 8L, id + "_onMessageReceived", null);
                    }

                    private Intent buildErrorIntent(int notificationId) {
                        Intent intent = new Intent();
                        intent.putExtra("ID", notificationId);

                        intent.putExtra("delay", "5000");
                        Map<String, String> data = message.getData();
                        for (String key : data.keySet()) {
                            String value = data.get(key);
                            try {
                                intent.putExtra(key, value);
                            } catch (Exception ex) {
                                throw new RuntimeException(ex);
                            }
                        }
                        return intent.putExtra("scheduleTime", "" + System.currentTimeMillis());
                    }
                }.run();
                // Only the original exception's message is recorded, wrapped in a new Throwable,
                // so the original stack trace is not included.
                FirebaseCrashlytics.getInstance().recordException(new Throwable(e.getMessage()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


}
