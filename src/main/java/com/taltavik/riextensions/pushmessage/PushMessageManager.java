/*
 * Manages push messaging and server-driven actions through shared static state. A notification id
 * comes from Firebase's messaging token or, when Firebase is absent, from the platform info
 * provider, and is handed to ExtensionManager.setNotificationId. A polling thread waits for
 * ExtensionManager.serverFeedback and forwards a valid "dialog" entry to DialogboxManager, while
 * doActions runs JSON action lists of dialogbox, url and exit type. Stored notifications are aged
 * through launch-count and expiry checks keyed by their preference key.
 */
package com.taltavik.riextensions.pushmessage;

import android.app.Activity;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.TaskCompletionCallback;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager {

    /**
     * Receives the data passed to dispatchPushMessage, and while it is null those messages are
     * dropped.
     */
    public static PushMessageListener listener;
    public static PushMessageExitListener exitListener;
    /**
     * Holds only the most recent polling thread so restartDialogPolling can interrupt it before
     * starting another.
     */
    public static Thread dialogThread;



    public static void restartDialogPolling (){

        try {
            // Stop a previous polling thread that is still running.
            if ( dialogThread != null  && dialogThread.isAlive()) dialogThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Polling runs off the caller's thread because processDialogOrders can sleep a long time
        // waiting for feedback.
        dialogThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    processDialogOrders();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialogThread.start();
    }


    /**
     * The dialog id doubles as the preference key, the same key that checkLaunchCount and
     * isExpired take.
     */
    public static void removeStoredNotification ( String dialogId ){
        try {
            Utility.removeExtensionPref(dialogId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns after the platform attempt whether or not it succeeded, so Firebase is only tried
     * when firebaseSdk is set.
     */
    public static void connectPushService(){
        try {

            // Without firebase, ask the platform for the push registration id.
            if ( ExtensionManager.firebaseSdk == null ){
                if ( !registerPlatformPushId() ){
                    Debug.log("PushMessageManager: no firebaseSDK and no platform push id, skipping connect");
                }
                return;
            }

            Debug.log("Connecting to FCM");
            fetchFirebaseToken();
        } catch (NoClassDefFoundError e){
            // A NoClassDefFoundError here means Firebase classes are absent at runtime, and it is
            // logged instead of reaching the caller.
            Debug.log("Firebase is not implemented for this project");
            e.printStackTrace();
        }
    }

    public static void log(String msg){
        Debug.log("PushMessageManager >>> " + msg);
    }

    public static void doAction(final JSONObject action){
        log("doAction("+action+")");

        String type;

        try {
            // A missing or non-string type becomes "Unknown", which falls through to the final log
            // branch.
            type = action.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
            type="Unknown";
        }

        boolean thread = false;

        try {
            if ( action.has("thread")){
                // Only the exact value "ui" enables posting to the UI thread; any other value or a
                // missing key keeps the caller's thread.
                thread = action.getString("thread").equals("ui");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if ( type.equals("dialogbox")){
            try {
                // Dialogs are shown on the calling thread, and the thread flag is not consulted
                // here.
                DialogboxManager.showDialogFromJson(action.getJSONObject("dialogbox"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ( type.equals("url")){
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        PushMessageManager.startUrl(action.getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            // The thread choice decides what startUrl does: posted to the UI thread the url opens
            // in a browser, while run directly from a background thread it is sent as a POST
            // instead.
            if ( thread ){
                Utility.runOnUiThread(task);
            } else task.run();
        } else if ( type.equals("exit")){
            log("inside exit");
            // A registered exit listener replaces the default of finishing the activity.
            if ( exitListener != null ){
                log("ExitListener NOT NULL");
                exitListener.onExit();
            } else {
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            log("ExitListener NULL");
                            ((Activity)ExtensionManager.activity).finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } else {
            log("Unknown action type : " + type);
        }

    }

    
    public static void doActions(JSONArray actions){
        log("doActions("+actions+")");
        // Actions run in array order; an entry that is not a JSON object is logged and skipped,
        // and the rest still run.
        for (int i = 0; i < actions.length(); i++) {
            try {
                JSONObject action = actions.getJSONObject(i);
                doAction(action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns false when there is no platform provider or anything throws, otherwise whatever
     * requestReview returns, while the id itself arrives later through the callback.
     */
    public static boolean registerPlatformPushId (){
        try {

            if ( ExtensionManager.platformInfoProvider == null ) return false;

            return ExtensionManager.platformInfoProvider.requestReview(new TaskCompletionCallback() {
                @Override
                public void onSuccess(String... results) {
                    // A null or empty result array is treated like an empty token, so no id is
                    // set.
                    String token = results != null && results.length > 0 ? results[0] : null;
                    if ( token == null || token.length() == 0 ){
                        System.out.println("PushMessageManager >>> platform push registration id was empty");
                        return;
                    }

                    ExtensionManager.setNotificationId(token);
                    System.out.println("PushMessageManager >>> platform push registration id obtained : " + token);
                }

                @Override
                public void onFailure(String... results) {
                    System.out.println("PushMessageManager >>> no platform push registration id for this launch");
                }
            });

        } catch (Throwable t){
            t.printStackTrace();
            return false;
        }
    }



    public static void processDialogOrders() {

        // Each pass sleeps 1000 ms, so 30000 passes allow up to 30000 seconds before giving up.
        long waitCount = 30000L;

        while (
                ExtensionManager.serverFeedback == null
                        &&
                        waitCount > 0
                ) {
            //waiting for server feedback.
            waitCount--;
            Utility.sleepMillis(1000);
        }

        if ( ExtensionManager.serverFeedback == null ){
            log("Failed to get ad orders from server");
        }

        if ( ExtensionManager.serverFeedback != null ) {
            // got server feedback


            // start processing
            try{

                JSONObject dialog = null;

                // Without a "dialog" key the value stays null, and isValidNotification then
                // rejects it without logging.
                if ( ExtensionManager.serverFeedback.has("dialog")  ){
                    dialog = ExtensionManager.serverFeedback.getJSONObject("dialog");
                }


                if ( isValidNotification(dialog) ) {
                    // got push message,
                    // show this to user.
                    log("Has Dialog to process");
                    DialogboxManager.receivedNewDialog(dialog);
                }

            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }



    /**
     * Expects firebaseSdk to be non-null, as connectPushService checks before calling. The id is
     * set inside the callback, and the token is also written to storage on a separate thread.
     */
    public static void fetchFirebaseToken(){

        ExtensionManager.firebaseSdk.fetchMessagingToken(new TaskCompletionCallback() {
            @Override
            public void onSuccess(String... results) {
                final String token = results[0];

                ExtensionManager.setNotificationId(token);

                new Thread( new Runnable() {
                    @Override
                    public void run() {
                        Storage.putString("last_fetched_firebase_token",token);

                         Debug.log( "Token Obtained : " + token );
                    }
                }).start();
            }

            @Override
            public void onFailure(String... results) {

            }
        });

    }


    /**
     * Returns true when the launch count read before any decrement is zero or less, or when it is
     * missing or unparsable. With decrement set, the copy stored under key is rewritten one lower:
     * a count of 1 returns false and stores 0, and the next call reads 0 and returns true.
     */
    public static boolean checkLaunchCount(JSONObject notification,String key, boolean decrement){

        try {
            int maxLaunches =  Integer.parseInt(notification.getString("maximum_launch_count"));
            if ( decrement ) {
                notification.put("maximum_launch_count", maxLaunches - 1);
                Utility.putExtensionString(key,notification.toString());
            }
            return maxLaunches <= 0;
        } catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    public static boolean isExpired(JSONObject notification,String key,boolean delete){
        try {
            // The value is compared with System.currentTimeMillis, so it is read as milliseconds
            // since the epoch.
            long expiry = Long.parseLong(notification.getString("expire_on_time"));
            boolean exp =  System.currentTimeMillis() > expiry;
            // Only an expired notification with delete set is removed here, whereas a missing or
            // unparsable expiry removes it regardless and counts as expired.
            if ( exp && delete ) removeStoredNotification(key);
            return exp;
        } catch (Exception e){
            e.printStackTrace();
            removeStoredNotification(key);
            return true;
        }
    }





    /**
     * Exceptions thrown by the listener are caught so they don't reach the caller.
     */
    public static void dispatchPushMessage(DictionaryKeyValue data){
        try {
            if ( listener != null ) listener.onMessageReceived(data);
        } catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Analytics are toggled only when Firebase is present; granting consent reconnects push,
     * refusing it replaces the notification id with "NA".
     */
    public static void updateFirebaseConsent(boolean consented){

        try {
            if ( ExtensionManager.firebaseSdk != null ){
                ExtensionManager.firebaseSdk.setAnalyticsEnabled(consented);
            }

            if ( consented ){
                connectPushService();
            } else {
                ExtensionManager.setNotificationId("NA");
            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }


    public static void setExitListener(PushMessageExitListener exitListener) {
        PushMessageManager.exitListener = exitListener;
    }

    public static void setPushMessageListener(PushMessageListener listener){
        PushMessageManager.listener = listener;
    }





    public static void startUrl (final String urlString) {

        log("startURL("+urlString+")");

        // On the main thread open the url in the browser,
        // otherwise send it as a POST request.

        if ( Utility.isMainThread() ) {
            Utility.openUrl(urlString);
        } else {
            // The POST carries no parameters and its response is not used.
            Utility.postAndGetBody(urlString,null, "POST");
        }
    }


    /**
     * Collects every missing key into one log message instead of stopping at the first; valid
     * means all four keys are present, with their values unchecked. A null notification is
     * rejected without logging.
     */
    public static boolean isValidNotification(JSONObject notification){

        if ( notification == null ) return false;

        String error = "";

        try {

            if ( !notification.has("signature") ){
                error += "signature key is missing.\n";
            }

            if ( !notification.has("maximum_launch_count") || !notification.has("expire_on_time") ){
                error += "maximum_launch_count and/or expire_on_time keys is missing. Provide both.\n";
            }

            if (!notification.has("notification_type")){
                error += "notification_type key is missing.\n";
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        if ( error.length() > 0 ){
            log( "******************************Notification has following problems******************************************* : \n" + error);
        }

        return error.equals("");
    }

}
