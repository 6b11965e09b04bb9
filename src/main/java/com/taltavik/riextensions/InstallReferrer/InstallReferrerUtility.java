/*
 * Connects to the platform install-referrer service once per initialize, records the referrer and
 * reports attribution to analytics. A lazily created singleton holds the client and the
 * accumulated campaign string, while static fields hold a single-thread executor, a retry counter
 * and a ready flag. initialize replaces the instance and the executor, restores the stored
 * campaign string and connects. The listener's callbacks post their work to the executor, so
 * reading details, ending the connection and retrying run one at a time off the callback thread. A
 * finished setup reads the details when the code is OK, appends them with an "IR_" prefix, logs
 * ir_attribution_success and marks init done, while a disconnect reconnects until retries run out.
 */
package com.taltavik.riextensions.InstallReferrer;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class is responsible to do initial task for installReferrer.
 * It fetches the referal info for the install
 * The initial ExecutorService is used on the task, for completing the task in background,
 * and the connection is retried when the service disconnects.
 * ================================================================================================*/
public class InstallReferrerUtility
{

    /**
     * Holds collected referrer entries joined by "&". "NA" means nothing has been recorded yet.
     */
    public String campaignReferrer = "NA";
    public InstallReferrerClient client;
    /**
     * Set true once either the setup-finished path or the final disconnect path has run on the
     * executor.
     */
    public boolean initFinished;
    public static InstallReferrerUtility instance;
    /**
     * Shared by every listener callback and replaced on each initialize.
     */
    public static ExecutorService executor;
    /**
     * The constructor overwrites this with 1, so after initialize a disconnect triggers one
     * reconnect before the module gives up.
     */
    public static int retryCount = 2;
    /**
     * Becomes true only when a setup-finished callback completes, and the disconnect path reads it
     * to decide whether to report failure.
     */
    public static boolean referrerReady = false;

    public static InstallReferrerUtility getInstance() {
        // Lazy creation without locking. initialize clears the field first to force a new
        // instance.
        if(instance == null) {
            instance = new InstallReferrerUtility();
        }
        return instance;
    }

    public InstallReferrerUtility() {
        retryCount = 1;
        referrerReady = false;
        initFinished = false;
    }

    /*==============================================================================================
     Description: Starts the InstallReferrer Client with a fresh executor.
    ================================================================================================*/

    public static void initialize() {
        // Clearing the field makes getInstance build a new object, whose constructor resets
        // retryCount, referrerReady and initFinished.
        instance = null;
        InstallReferrerUtility instance = getInstance();
        // Restores entries from earlier runs so that appendCampaignValue can skip the ones already
        // recorded.
        instance.campaignReferrer = Storage.getString("campaignReferrer", "NA");
        try {
            if (executor != null) {
                // Tasks queued by an earlier initialize are dropped, and the new single thread
                // then runs every listener task in submission order.
                executor.shutdownNow();
            }
            executor = Executors.newSingleThreadExecutor();
            instance.connectClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*==============================================================================================
     Description: This Function connects InstallReferrer Client. This Function before connection start attaches installReferrerStateListeners.
    ================================================================================================*/

    public final void connectClient() {
        InitTracker.onModuleStart("InstallReferrer.init");
        // The client is built from the activity held by the extension manager, so that activity
        // must be set before initialize runs.
        client = InstallReferrerClient.newBuilder((Context) ExtensionManager.activity).build();
        startConnection();
    }

    public final void startConnection()
    {
        try
        {
            // Every attempt registers a new listener, and the results arrive later through its
            // callbacks.
            client.startConnection(createStateListener());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*==============================================================================================
     Description: Returns the stored campaign referrer.
    ================================================================================================*/


    public String getCampaignReferrer()
    {
        return campaignReferrer;
    }

    /*==============================================================================================
     Description: Builds the listener that reads the referrer and retries on disconnect.
    ================================================================================================*/

    public final InstallReferrerStateListener createStateListener() {
        return new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerServiceDisconnected() {
                try {
                    // Runs on the executor so that reconnects are serialized with setup handling.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The old client is ended before a new one replaces it in the
                                // shared field.
                                client.endConnection();
                                if(retryCount > 0){
                                    retryCount--;
                                    client = InstallReferrerClient.newBuilder((Context) ExtensionManager.activity).build();
                                    startConnection();
                                }else {
                                    // Failure is reported only when no setup callback has marked
                                    // the referrer ready, and initFinished is set either way.
                                    if(!(isReferrerReady())){
                                        InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.status.failed);
                                    }
                                    initFinished = true;
                                }
                            } catch (Exception e) {
                                InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.status.failed);
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInstallReferrerSetupFinished(final int responseCode) {
                try {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only the OK code reads referrer details, and every other code
                                // goes straight to ending the connection.
                                switch(responseCode)
                                {
                                    case InstallReferrerClient.InstallReferrerResponse.OK: {
                                        try {
                                            processReferrerDetails();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                client.endConnection();
                                // Success is reported, and ready is set, for any response code
                                // that reaches this point, not only OK.
                                InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.status.success);
                                setReferrerReady(true);
                                initFinished = true;
                            } catch (Exception e) {
                                InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.status.failed);
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
    /**
    * Helper function that read Referer details fro InstallReferrerClient Response
    */

    public final void processReferrerDetails() {
        try {
            // A failure while reading the details is caught here, so the setup path above still
            // completes.
            final ReferrerDetails response = client.getInstallReferrer();
            String campaignString = response.getInstallReferrer();
            // A null referrer string is not appended, but it is still sent below as the
            // attribution value.
            if (campaignString != null) {
                appendCampaignValue(campaignString, "IR_");
            }
            sendAttribution(campaignString,
                    response.getReferrerClickTimestampSeconds(),
                    response.getInstallBeginTimestampSeconds(),
                    response.getReferrerClickTimestampServerSeconds(),
                    response.getInstallBeginTimestampServerSeconds(),
                    response.getInstallVersion(),
                    response.getGooglePlayInstantParam());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isReferrerReady(){
        return  referrerReady;
    }
    public static boolean setReferrerReady(boolean isReady){
        // Returns the value just assigned.
        return referrerReady =  isReady;
    }

    public static ExecutorService getExecutor(){
        return executor;
    }

    public static int getRetryCount(){
        return retryCount;
    }

    public static int decrementRetryCount(){
        // Returns the count from before the decrement, so from 1 it returns 1 and leaves 0.
        return retryCount--;
    }

    public static void retryConnection(InstallReferrerUtility referrerUtility){

        // Starts a new connection on the instance's current client with a fresh listener.
        referrerUtility.startConnection();
    }

    public static InstallReferrerClient getClient(InstallReferrerUtility referrerUtility){

        return referrerUtility.client;
    }
    public static void fetchReferrerDetails(InstallReferrerUtility referrerUtility){

        referrerUtility.processReferrerDetails();
    }

    /*==============================================================================================
     Description: This Function responsible to send response details to analytics.
    ================================================================================================*/
    public final void sendAttribution(String installReferrer, long referrerClickTimestampSeconds,
                                 long installBeginTimestampSeconds, long referrerClickTimestampServerSeconds,
                                 long installBeginTimestampServerSeconds, String installVersion, boolean googlePlayInstant) {
        // Collects the referrer string, the client and server click and install-begin timestamps
        // in seconds, the install version and the instant flag under fixed keys for one analytics
        // event.
        DictionaryKeyValue attributionMap = new DictionaryKeyValue();

        attributionMap.put("attribution", installReferrer);
        attributionMap.put("referrer_click_timestamp_seconds", referrerClickTimestampSeconds);
        attributionMap.put("install_begin_timestamp_seconds", installBeginTimestampSeconds);
        attributionMap.put("referrer_click_timestamp_server_seconds", referrerClickTimestampServerSeconds);
        attributionMap.put("install_begin_timestamp_server_seconds", installBeginTimestampServerSeconds);
        attributionMap.put("install_version", installVersion);
        attributionMap.put("google_play_instant", googlePlayInstant);

        String installTimeStamp = ExtensionManager.installTimestamp;
        // The install timestamp is included only when the extension manager has one.
        if (installTimeStamp != null) {
            attributionMap.put("install_timestamp", installTimeStamp);
        }

        AnalyticsManager.logRiEvent("ir_attribution_success", attributionMap,false);
    }

    /*==============================================================================================
     Description: This function is created to update referrer.
    ================================================================================================*/

    public void appendCampaignValue(String inputValue, String prefix) {
        System.out.println("INSTALL REFERER: writeToCampaignValue" + inputValue + "  " + prefix + "  " + this.campaignReferrer);
        if (inputValue != null) {
            // Commas count as separators too, so "a=1,b=2" and "a=1&b=2" yield the same entries.
            inputValue = inputValue.replace(",", "&");
            String processedValue = "";
            if(!(inputValue.equals(""))){
                String[] inputValues = inputValue.split("&");
                for (int i = 0; i < inputValues.length; i++) {
                    String valueAddition = prefix + inputValues[i];
                    // An entry is dropped when its prefixed form already appears anywhere in the
                    // stored string.
                    if (!(this.campaignReferrer.contains(valueAddition))) {
                        processedValue += valueAddition;
                        // The separator depends on the entry's index, not on the last kept entry,
                        // so skipping the final entry leaves a trailing "&" that is removed below.
                        if (i < inputValues.length - 1) {
                            processedValue += "&";
                        }
                    }
                }
                // Example: with "IR_a=1" stored and input "b=2&a=1", "IR_b=2&" is kept, "IR_a=1"
                // is skipped, and the trailing "&" is cut to give "IR_b=2", which is then appended
                // as "IR_a=1&IR_b=2".
                if (processedValue.endsWith("&")) {
                    inputValue = processedValue.substring(0, processedValue.length() - 1);
                } else {
                    inputValue = processedValue;
                }
            }
            // The first value replaces the "NA" placeholder, and later values are appended with
            // "&" unless already contained. An input whose entries were all skipped becomes "",
            // which every string contains, so nothing changes.
            if (this.campaignReferrer == null || this.campaignReferrer.equals("NA")) {
                this.campaignReferrer = inputValue;
                Storage.putString("campaignReferrer", this.campaignReferrer);
            } else if (!(this.campaignReferrer.contains(inputValue))) {
                this.campaignReferrer += ("&" + inputValue);
                Storage.putString("campaignReferrer", this.campaignReferrer);
            }
        }
    }
}
