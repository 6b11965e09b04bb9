/*
 * Loads the app's startup settings as one JSON object and turns its keys into public fields and
 * getters for the rest of the extension. `initialize` calls `fetchConfig`, which sets `rootConfig`
 * from the server response, then from the bundled default asset, then from the copy saved in
 * preferences. It then calls `applyParamExcludeList` and `applyConfig`, which reset fields to
 * defaults, copy matching keys in, and push some sections into other managers' static state. A
 * second "loop-back" request, started by `checkLoopBack` when the server's status asks for it,
 * re-posts the parameters with sensitive identifiers and skips the apply step. `getInstance`
 * creates the one shared instance lazily, with no locking.
 */
package com.taltavik.riextensions.remoteConfig;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdCacheManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.cloudsync2.CloudSyncAnalytics;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUploader;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.PurchaseNotificationManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInitializeConfig {

    /**
     * Shared instance handed out by getInstance; OnInitFailed sets it to null so the next call
     * builds a fresh object with the declared defaults and a null rootConfig.
     */
    public static AppInitializeConfig instance;

    /**
     * Parsed configuration chosen by fetchConfig; stays null when the server, the default asset
     * and the saved preference copy all fail, and in that case applyConfig takes its fallback
     * path.
     */
    public JSONObject rootConfig = null;

    /**
     * 25 seconds expressed in milliseconds (25 * 1000 = 25000); replaced by the integer under
     * "listenForRateMEImpressionTimer" when that key is present.
     */
    public long listenForRateMeImpressionTimer = 25 * 1000;

    /**
     * 15 * 1000 = 15000 ms; replaced by the "assetBundleManagerTimeOut" key and never reset by
     * applyConfig, so a value from an earlier apply survives when the key is later absent.
     */
    public int assetBundleManagerTimeout = 15*1000;

    /**
     * Both network timeouts default to 30000 ms and are read back through
     * getResponseConnectionTimeout and getResponseReadTimeout after applyConfig copies
     * "responseConnectionTimeout" and "responseReadTimeout".
     */
    public int responseConnectionTimeout = 30000;
    public int responseReadTimeout = 30000;

    public int appsFlyerTimeout = 8000;
    public int installReferrerTimeout = 5000;

    public boolean useSystemTimeForSubscription = true;

    public boolean gameAnalyticsEnabled;
    /**
     * "NA" is the placeholder used whenever no client key or secret is configured;
     * parseGameAnalyticsConfig and applyConfig both put it back when the key is missing or parsing
     * fails.
     */
    public String gameAnalyticsClientKey = "NA";
    public String gameAnalyticsClientSecret = "NA";
    /**
     * Filled from the key named by ExtensionConstants.ANALYTICS_EXCLUDE_LIST_KEY; applyConfig
     * clears it to null first, while the include array below is not cleared and keeps an earlier
     * value when its key disappears.
     */
    public JSONArray analyticsExcludeArray;
    public JSONArray analyticsIncludeArray;
    public boolean showEventLogToast;
    public boolean muteSoundOnAdShown;
    public boolean loadEmptyWebView = false;
    public boolean allowAdCache;
    public boolean enableInstallReferrerViaDeepLink;
    public boolean enableBackendManagerWorkerForOfflineUser = true;
    public boolean enabledAppsFlyerUninstallService;

    /**
     * Defaults to 7 and is replaced by the integer under "day_start_event_threshold".
     */
    public int dayStartEventThreshold = 7;

    /**
     * Holds the "touchBlockingConfig" object, read by isTouchBlockingEnabled ("enabled") and
     * getTouchBlockingTimeoutMs ("timeoutInMs"); null means disabled with no timeout.
     */
    public JSONObject touchBlockingConfig;

    /**
     * Minutes a suspend must last before checkSessionTimeout starts a new session; zero or
     * negative turns that check off.
     */
    public long sessionTimeoutInMinutes = 10;
    public boolean recreateActivityOnTimeout = false;

    public boolean pause3rdPartyMusic = true;
    public boolean enableFlagA = true;
    public boolean enableFlagB ;

    public boolean retryFailedAdsDueToNoInternet = true;
    /**
     * Static, so it is shared beyond this instance; applyConfig sets it from the config, and when
     * there is no config it may be read back from the extension preferences.
     */
    public static boolean useSystemTimeForDynamicSubscription = true;

    /**
     * -999 means the config gave no "remote_config_timeout_ms"; applyConfig resets it to -999
     * before each apply.
     */
    public int remoteConfigTimeoutMs = -999;

    public boolean disableVungle;
    public boolean disableChartboost = true;
    public boolean disableMintegral = true;

    public boolean isGDPRCountry;
    /** The consent flow uses the certified (UMP) policy dialogue: gdprConfig's "useCertifiedPolicyDialogue". */
    public boolean useLegacyConfigPath;
    /**
     * The "performanceObserverConfig" object, which applyConfig also hands to
     * ExtensionManager.updatePerformanceObserver; reset to null before each apply.
     */
    public JSONObject performanceObserverConfig;

    public boolean downloadOneAdAtATime = true;
    public boolean inMobiAdsEnabled = true;

    public boolean callConsumePurchaseMethod = true;
    /**
     * 65000 ms default, replaced by the long under "purchaseProductTimeoutInMS".
     */
    public long purchaseProductTimeoutMs = 65000;

    public boolean allPurchaseUpdates = true;
    public boolean ignoreCachingAllPurchaseUpdates = true;

    public boolean forceInValidateSubscription;
    public boolean logGameTimeSpent;
    public boolean shutDownExecutorsOnDestroy;
    public boolean enableCachedServerResponse = true;
    /**
     * Country string from the config's "country" key; stays null when the key was never present,
     * and applyConfig does not clear it.
     */
    public String country = null;

    /**
     * Raw "all_package_names" string as sent by the server; it is not split here.
     */
    public String allPackageNames = null;
    public int installedAppsRefreshTimeout = 1500;
    /**
     * Both mockstore frame values are clamped to at least 1 when read from the config, so a
     * configured 0 or negative value becomes 1.
     */
    public int mockstoreImpressionsPerFrame = 1;
    public int mockstoreImpressionFrameGap = 3;
    public int mockstoreSpinnerTimeout = 30000;
    public int mockstoreSpinnerGateTimeout = 40000;
    /**
     * Clamped to at least 0 in applyConfig, so -5 becomes 0.
     */
    public int deferredEventDrainIntervalMs = 0;
    /**
     * Trimmed URL from "vegaScheduledNotificationUrl", or null when the value is blank; this field
     * is not reset at the start of applyConfig.
     */
    public String vegaScheduledNotificationUrl = null;
    public boolean showPlayerIdWithErrorCodeInInit;

    /**
     * Retry settings start at Java zero values until applyConfig calls resetRetryConfig, then
     * parseRetryConfig may replace them as a group.
     */
    public boolean retryEnabled;
    public int maxRetries;
    public long tickMs;
    public long minRetryThresholdMs, maxRetryThresholdMs;
    public float refetchThresholdInMins;

/////////////// ANALYTICS ///////////////

    public boolean analyticsEnabled;
    /**
     * Declared analytics defaults last only until applyConfig calls resetAnalyticsConfig and
     * resetAnalyticsDbConfig. Some values change at that point: the gap goes from 3 to 15 s, the
     * chunk size from 8192 to 7800 bytes, the upload threshold from 30 to 10 s, and the
     * failed-upload delay from 10 to 12.
     */
    public boolean enableDbMigrationWorker = true;
    public int workManagerDelayInSeconds = 15;
    public int workManagerGapInSeconds = 3;
    public int chunkSizeInBytes = 8*1024;
    public int maxWorkManagerJobs = 20;
    /**
     * Stays 0 until resetAnalyticsDbConfig sets it to 1000 or the DB config supplies
     * "remaining_data_dump_upload_threshold_ms".
     */
    public int remainingDataDumpUploadThresholdMs;
    public String analyticsConfigUrl;
    public long uploadTimeThresholdInSeconds = 30;
    /**
     * -1 marks "no auto-upload interval configured"; only parseAnalyticsConfig sets another value,
     * from the optional "autoUploadIntervalInSeconds".
     */
    public float autoUploadIntervalInSeconds = -1f;
    public boolean showLogs;
    public boolean enableLogging;
    public long failedUploadAutoScheduleDelay = 10;
    /**
     * -1 until resetAnalyticsDbConfig sets 5000 ms; "auto_upload_interval_ms" in the DB config
     * replaces it.
     */
    public float autoUploadIntervalMs = -1f;
    public boolean fireUploadEvents;
    public boolean analyticsDbEnabled;
    public String analyticsDbUrl;
    public int maxEventsPerRequest = 1000;


    /**
     * The normal pass (loopBack false) fetches, then applies the parameter exclude list, then
     * copies keys into fields; that order matters because both later steps read the rootConfig
     * that fetchConfig sets. The loop-back pass only fetches. Every exception is swallowed, so a
     * failure leaves whatever state was reached.
     */
    public static void initialize(final boolean loopBack) {
        try {
            getInstance().fetchConfig(loopBack);
            if (!loopBack) {
                applyParamExcludeList();
                getInstance().applyConfig();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Drops the shared instance and calls the hook on its replacement; the new object has only
     * declared defaults until initialize runs again.
     */
    public static void OnInitFailed() {
        instance = null;
        try {
            getInstance().onRecreated();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the comma-separated "paramExcludeList" value and adds each piece to
     * Utility.getIgnoredKeys(). For example, "a,b" adds "a" and "b". Pieces are not trimmed, so
     * "a, b" adds " b". Each call adds the pieces again, and what happens to duplicates depends on
     * that collection.
     */
    public static void applyParamExcludeList() {
        try {
            JSONObject rootConfig = getInstance().rootConfig;
            if (rootConfig != null && rootConfig.has("paramExcludeList")) {

                String[] params = rootConfig.getString("paramExcludeList").split(",");

                for (int i = 0; i < params.length; i++) {
                    String param = params[i];
                    Utility.getIgnoredKeys().add(param);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ANR watchdog settings; -1 means no time was configured and "*" is the default filter.
     * applyConfig fills these from "anr_watchdog_config" and never resets them.
     */
    public int anrReportTime = -1;
    public int anrKillTime = -1;
    public boolean allowLoggingBeforeDie = false;
    public String threadDumpFilters = "*";
    public String reportFilters = "*";
    public boolean logCrashFromStorage = false;
    public boolean watchInMessageQueue = false;
    public int anrAnalyticsSleepTime = 100;


    public static AppInitializeConfig getInstance() {
        if (instance == null) {
            instance = new AppInitializeConfig();
        }
        return instance;
    }

    /**
     * Decides rootConfig in priority order: a parseable server response, then the bundled
     * "defaultAppInitializeConfig.json", then (normal pass only) the JSON saved in preferences.
     * `source`, `origin` and `reasonDetail` record which one won, for the tester log. On the
     * normal pass the result is saved back to preferences for the next launch.
     */
    public final void fetchConfig(boolean loopBack) {
        // Key used to look up a failure reason in the dictionary from Utility.getDictionary when
        // reporting a failed fetch.
        Integer reasonKey = 100;
        String reasonDetail = "live_fetch_failed",  source= "none";
        String origin = null;

        try {
            origin = "none";
            // The two passes use different tracker module names, so each is started and completed
            // on its own entry.
            if (!loopBack)InitTracker.onModuleStart("AppInitConfig.init");
            else InitTracker.onModuleStart("AppInitConfig_loopBack");
            long startTime = System.currentTimeMillis();
            DictionaryKeyValue params = Utility.getParams(true);
            // The normal request drops the three device identifiers; the loop-back request keeps
            // them and adds "includeSensitiveInfo" instead.
            if(!loopBack) {
                params.remove("appSet_id");
                params.remove("deviceUID");
                params.remove("android_id");
            }
            else {
                params.put("includeSensitiveInfo", "true");
            }

            params.put("initialize_config_version", "2");
            params.put("initializeConfigRequest", "true");
            String url_ = Utility.buildQueryString(params);

            // A null result means the request produced no body, and it leads to the fallback
            // branch below.
            String jsonString = Utility.postAndCacheResponse("https://config.example/DynamicConfiguration/AppInitializeConfig/", url_, "POST", 100);
            long time = System.currentTimeMillis();
            JSONObject jo = null;
            // Only the normal pass parses the body. The loop-back pass never parses it or stores
            // it, and only reports completion. An unparseable body is nulled so it takes the same
            // fallback path as no response.
            if (jsonString != null && !loopBack) {
                try {
                    jo = new JSONObject(jsonString);
                } catch (Exception e) {
                    Debug.logException("AppInitializeConfig: unparseable response, treating as failed", e);
                    jsonString = null;
                }
            }
            if (jsonString != null) {
                if(!loopBack) {
                    rootConfig = jo;
                    source = "live"; reasonDetail = "ok";
                    origin = "server";
                    DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();

                    dictionaryKeyValue.put("isInternetConnected", Utility.isNetworkConnected());
                    // Elapsed request time in seconds as a float; for example, 1500 ms gives 1.5.
                    dictionaryKeyValue.put("timeInSec", (time - startTime) / 1000f);

                    if (rootConfig.has("remote_config_timeout_ms")) {
                        // The server's timeout is also reported in seconds; for example, 4000 ms
                        // gives 4.0.
                        dictionaryKeyValue.put("remoteConfigTimeout", rootConfig.getInt("remote_config_timeout_ms") / 1000f);
                    }
                    if (Utility.isNetworkConnected()) {
                        dictionaryKeyValue.put("isWiFi", Utility.isWifiConnected());
                    }
                    String installTimeStamp = ExtensionManager.installTimestamp;
                    if (installTimeStamp != null) {
                        dictionaryKeyValue.put("install_timestamp", installTimeStamp);
                    }
                    AnalyticsManager.logEvent("ri_AppInitializeConfigReceived", dictionaryKeyValue, false);
                    InitTracker.onModuleComplete("AppInitConfig.init", InitTracker.status.success);
                }
                else   InitTracker.onModuleComplete("AppInitConfig_loopBack", InitTracker.status.success);
            } else {
                try {
                    DictionaryKeyValue analyticsParams = new DictionaryKeyValue();

                    // The failure reason comes from whatever the dictionary holds under key 100,
                    // if anything.
                    DictionaryKeyValue retryLog = Utility.getDictionary();
                    if (retryLog != null && retryLog.containsKey(reasonKey)) {
                        analyticsParams.put("reason", retryLog.get(reasonKey));
                    }

                    String installTimeStamp = ExtensionManager.installTimestamp;
                    if (installTimeStamp != null) {
                        analyticsParams.put("install_timestamp", installTimeStamp);
                    }

                    analyticsParams.put("isInternetConnected", Utility.isNetworkConnected());

                    if (!loopBack)
                        AnalyticsManager.logEvent("ri_AppInitializeConfigFailed", analyticsParams, false);
                }
                catch (Exception ignored) {
                }

                // Runs for both passes, so a failed loop-back request can also replace rootConfig
                // with the bundled asset. A malformed asset throws to the outer catch, which skips
                // the failed-status report below.
                FileHandle handle = Gdx.files.internal("defaultAppInitializeConfig.json");
                if(handle.exists()) {
                    rootConfig = new JSONObject(handle.readString());
                    origin = "asset:defaultAppInitializeConfig.json";
                    source = "default_asset";
                } else {
                    source = "none";
                }

                if (loopBack)
                    InitTracker.onModuleComplete("AppInitConfig_loopBack", InitTracker.status.failed);
                else InitTracker.onModuleComplete("AppInitConfig.init", InitTracker.status.failed);

            }
        } catch (Exception e) {
            Log.d("AppIntitializeConfig", "SdkConfig Exception 1");
        }

        if(!loopBack) {
            try {
                // The saved copy is used only when nothing earlier produced a config, for example
                // when the fetch failed and no default asset is bundled.
                String configJson = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "appInitializeJson", null);

                if (configJson != null)
                {
                    JSONObject localObject = new JSONObject(configJson);
                    if (rootConfig == null){

                        rootConfig = localObject;
                        source = "cached"; origin = "prefs:appInitializeJson"; reasonDetail = "live_fetch_failed_no_default_asset";
                        // A copy marked "isFetchedByWorker" was written by a background fetch and
                        // is reported as such. A missing "response_timestamp" throws to the catch
                        // below, but rootConfig has already been set by then.
                        if (rootConfig.has("isFetchedByWorker")) {
                            DictionaryKeyValue params = new DictionaryKeyValue();
                            params.put("isInternetConnected", Utility.isNetworkConnected());
                            params.put("isWiFi", Utility.isWifiConnected());
                            String response_timestamp = rootConfig.getString("response_timestamp");
                            params.put("response_timestamp", response_timestamp);
                            AnalyticsManager.logEvent("ri_AppInitializeConfigReceivedFromWorker", params, false);
                        }
                    }
                }

            } catch (Exception e) {
                Log.d("AppIntitializeConfig", "SdkConfig Exception 2");
            }

            if (ServerSideAdCacheManager.areTesterLogsEnabled()) ServerSideAdCacheManager.logConfigResponseForTester("APP_INIT", source, origin, reasonDetail, rootConfig == null ? null : rootConfig.toString());

            // Saves whatever config won, including the bundled default, so the next launch can
            // fall back to it.
            if (rootConfig != null)
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "appInitializeJson", rootConfig.toString());
        }
    }

    /**
     * Resets a fixed set of fields to their defaults, then copies each present key over them.
     * Fields outside that reset list keep values from an earlier apply when their key disappears.
     * Any exception in the main block (for example, getInt on a non-numeric value) returns at
     * once, leaving later keys unapplied. The stored analytics fallback runs only when rootConfig
     * is null.
     */
    public final void applyConfig() {
        try {
            resetAnalyticsConfig();
            resetAnalyticsDbConfig();
            resetRetryConfig();
            touchBlockingConfig = null;
            gameAnalyticsEnabled = true;
            gameAnalyticsClientKey = "NA";
            gameAnalyticsClientSecret = "NA";
            analyticsExcludeArray = null;
            sessionTimeoutInMinutes = 10;
            remoteConfigTimeoutMs = -999;
            allPackageNames = null;
            installedAppsRefreshTimeout = 1500;
            mockstoreImpressionsPerFrame = 1;
            mockstoreImpressionFrameGap = 3;
            mockstoreSpinnerTimeout = 30000;
            mockstoreSpinnerGateTimeout = 40000;
            deferredEventDrainIntervalMs = 0;
            recreateActivityOnTimeout = false;
            enableFlagA = true;
            pause3rdPartyMusic = true;
            performanceObserverConfig = null;

            if (rootConfig != null) {
                if (rootConfig.has("performanceObserverConfig")) {
                    performanceObserverConfig = rootConfig.getJSONObject("performanceObserverConfig");
                    ExtensionManager.updatePerformanceObserver(performanceObserverConfig);
                }
                if (rootConfig.has("touchBlockingConfig")) {
                    touchBlockingConfig = rootConfig.getJSONObject("touchBlockingConfig");
                    // Keep-screen-on handling starts only when the block's "enabled" flag is true;
                    // a missing or non-boolean flag counts as false.
                    if (isTouchBlockingEnabled()) {
                        ExtensionManager.setKeepScreenOnDelayed();
                    }
                }
                // Kept in the extension's prefs, where the notification pings read it.
                if (rootConfig.has("notificationPingURL")) {
                    Utility.putExtensionString("notificationPingURL", rootConfig.getString("notificationPingURL"));
                } else {
                    // Removing the preference ensures a URL from an earlier config is not reused
                    // once the server stops sending one.
                    Utility.removeExtensionPref("notificationPingURL");
                }
                if (rootConfig.has("remote_config_timeout_ms")) {
                    remoteConfigTimeoutMs = rootConfig.getInt("remote_config_timeout_ms");
                    // Also saved as text in Storage; for example, 4000 is stored as "4000".
                    Storage.putString("remote_config_timeout_ms", "" + rootConfig.getInt("remote_config_timeout_ms"));
                }
                // Failures among these optional keys are caught here, so they do not abort the
                // rest of applyConfig; fields assigned before the failing key keep their new
                // values.
                try {
                    if (rootConfig.has("all_package_names")) {
                        allPackageNames = rootConfig.getString("all_package_names");
                    }
                    if (rootConfig.has("installedAppsRefreshTimeout_vegaos")) {
                        installedAppsRefreshTimeout = rootConfig.getInt("installedAppsRefreshTimeout_vegaos");
                    }
                    if (rootConfig.has("mockstoreImpressionsPerFrame")) {
                        // Math.max keeps the value at least 1, so 0 becomes 1 and 4 stays 4.
                        mockstoreImpressionsPerFrame = Math.max(1, rootConfig.getInt("mockstoreImpressionsPerFrame"));
                    }
                    if (rootConfig.has("mockstoreImpressionFrameGap")) {
                        mockstoreImpressionFrameGap = Math.max(1, rootConfig.getInt("mockstoreImpressionFrameGap"));
                    }
                    if (rootConfig.has("mockstoreSpinnerTimeout_vegaos")) {
                        mockstoreSpinnerTimeout = rootConfig.getInt("mockstoreSpinnerTimeout_vegaos");
                    }
                    if (rootConfig.has("mockstoreSpinnerGateTimeout")) {
                        mockstoreSpinnerGateTimeout = rootConfig.getInt("mockstoreSpinnerGateTimeout");
                    }
                    if (rootConfig.has("deferredEventDrainIntervalMs")) {
                        deferredEventDrainIntervalMs = Math.max(0, rootConfig.getInt("deferredEventDrainIntervalMs"));
                    }
                    if (rootConfig.has("vegaScheduledNotificationUrl")) {
                        String url = rootConfig.optString("vegaScheduledNotificationUrl", null);
                        // "  " becomes null and " x " becomes "x".
                        vegaScheduledNotificationUrl = url != null && !url.trim().isEmpty() ? url.trim() : null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (rootConfig.has("useSystemTimeForDynamicSubscription")) {
                    useSystemTimeForDynamicSubscription = rootConfig.getBoolean("useSystemTimeForDynamicSubscription");
                }
                if (rootConfig.has("debugLogs")) {
                    // Switches the Debug logging mode for the whole extension, not just this
                    // class.
                    Debug.setDebugMode(rootConfig.getBoolean("debugLogs"));
                }
                if (rootConfig.has("day_start_event_threshold")) {
                    dayStartEventThreshold = rootConfig.getInt("day_start_event_threshold");
                }
                if (rootConfig.has("ignoreCachingAllPurchaseUpdates")) {
                    ignoreCachingAllPurchaseUpdates = rootConfig.getBoolean("ignoreCachingAllPurchaseUpdates");
                }
                if (rootConfig.has("isGDPRCountry")) {
                    isGDPRCountry = rootConfig.getBoolean("isGDPRCountry");
                }
                if (rootConfig.has("enable_db_migration_worker")) {
                    enableDbMigrationWorker = rootConfig.getBoolean("enable_db_migration_worker");
                }
                if (rootConfig.has("responseConnectionTimeout")) {
                    responseConnectionTimeout = rootConfig.getInt("responseConnectionTimeout");
                }
                if (rootConfig.has("assetBundleManagerTimeOut")) {
                    assetBundleManagerTimeout = rootConfig.getInt("assetBundleManagerTimeOut");
                }
                if (rootConfig.has("disableVungle")) {
                    disableVungle = rootConfig.getBoolean("disableVungle");
                }
                if (rootConfig.has("disableChartboost")) {
                    disableChartboost = rootConfig.getBoolean("disableChartboost");
                }
                if (rootConfig.has("disableMintegral")) {
                    disableMintegral = rootConfig.getBoolean("disableMintegral");
                }
                if (rootConfig.has("listenForRateMEImpressionTimer")) {
                    listenForRateMeImpressionTimer = rootConfig.getInt("listenForRateMEImpressionTimer");
                }
                if (rootConfig.has("retryFailedAdsDueToNoInternet")) {
                    retryFailedAdsDueToNoInternet = rootConfig.getBoolean("retryFailedAdsDueToNoInternet");
                } else {
                    retryFailedAdsDueToNoInternet = true;
                }
                if (rootConfig.has("responseReadTimeout")) {
                    responseReadTimeout = rootConfig.getInt("responseReadTimeout");
                }
                if (rootConfig.has("gdprConfig")) {
                    // GDPR reads its own options from the "gdprConfig" sub-object.
                    GDPR.loadRemoteConfig(rootConfig.getJSONObject("gdprConfig"));
                }
                if (rootConfig.has("appsFlyerTimeout")) {
                    appsFlyerTimeout = rootConfig.getInt("appsFlyerTimeout");
                }
                if (rootConfig.has("installReferrerTimeout")) {
                    installReferrerTimeout = rootConfig.getInt("installReferrerTimeout");
                }
                if (rootConfig.has("downloadOneAdAtATime")) {
                    downloadOneAdAtATime = rootConfig.getBoolean("downloadOneAdAtATime");
                }
                if (rootConfig.has("inMobiAdsEnabled")) {
                    inMobiAdsEnabled = rootConfig.getBoolean("inMobiAdsEnabled");
                }
                if (rootConfig.has("callConsumePurchaseMethod")) {
                    callConsumePurchaseMethod = rootConfig.getBoolean("callConsumePurchaseMethod");
                }
                if (rootConfig.has("allPurchaseUpdates")) {
                    allPurchaseUpdates = rootConfig.getBoolean("allPurchaseUpdates");
                }
                if (rootConfig.has("forceInValidateSubscription")) {
                    forceInValidateSubscription = rootConfig.getBoolean("forceInValidateSubscription");
                }
                if (rootConfig.has("logGameTimeSpent")) {
                    logGameTimeSpent = rootConfig.getBoolean("logGameTimeSpent");
                }
                if (rootConfig.has("shutDownExecutorsOnDestroy")) {
                    shutDownExecutorsOnDestroy = rootConfig.getBoolean("shutDownExecutorsOnDestroy");
                }
                if (rootConfig.has("enableCachedServerResponse")) {
                    enableCachedServerResponse = rootConfig.getBoolean("enableCachedServerResponse");
                }
                if (rootConfig.has("country")) {
                    country = rootConfig.getString("country");
                }
                if (rootConfig.has("pause3rdPartyMusic")) {
                    pause3rdPartyMusic = rootConfig.getBoolean("pause3rdPartyMusic");
                }
                if (rootConfig.has("purchaseProductTimeoutInMS")) {
                    purchaseProductTimeoutMs = rootConfig.getLong("purchaseProductTimeoutInMS");
                }
                if (rootConfig.has("enableInstallReferrerViaDeepLink")) {
                    enableInstallReferrerViaDeepLink = rootConfig.getBoolean("enableInstallReferrerViaDeepLink");
                }
                if (rootConfig.has("enableBackendManagerWorkerForOfflineUser")) {
                    enableBackendManagerWorkerForOfflineUser = rootConfig.getBoolean("enableBackendManagerWorkerForOfflineUser");
                }
                if (rootConfig.has("enabledAppsFlyerUninstallService")) {
                    enabledAppsFlyerUninstallService = rootConfig.getBoolean("enabledAppsFlyerUninstallService");
                }
                if (rootConfig.has("showPlayerIdWithErrorCodeInInit")) {
                    showPlayerIdWithErrorCodeInInit = rootConfig.getBoolean("showPlayerIdWithErrorCodeInInit");
                }
                if (rootConfig.has(ExtensionConstants.ANALYTICS_EXCLUDE_LIST_KEY)) {
                    analyticsExcludeArray = rootConfig.getJSONArray(ExtensionConstants.ANALYTICS_EXCLUDE_LIST_KEY);
                }
                if (rootConfig.has(ExtensionConstants.ANALYTICS_INCLUDE_LIST_KEY)) {
                    analyticsIncludeArray = rootConfig.getJSONArray(ExtensionConstants.ANALYTICS_INCLUDE_LIST_KEY);
                }
                if (rootConfig.has("show_event_log_toast")) {
                    // The local try keeps a non-boolean value from aborting applyConfig: it sets
                    // false instead. org.json's getBoolean also accepts the strings "true" and
                    // "false" in any case.
                    try {
                        showEventLogToast = rootConfig.getBoolean("show_event_log_toast");
                    } catch (Exception e) {
                        showEventLogToast = false;
                    }
                }
                if (rootConfig.has("mute_sound_on_ad_shown")) {
                    try {
                        muteSoundOnAdShown = rootConfig.getBoolean("mute_sound_on_ad_shown");
                    } catch (Exception e) {
                        muteSoundOnAdShown = false;
                    }
                }
                if (rootConfig.has("loadEmptyWebView")) {
                    try {
                        loadEmptyWebView = rootConfig.getBoolean("loadEmptyWebView");
                    } catch (Exception e) {
                        loadEmptyWebView = false;
                    }
                }
                if (rootConfig.has("gameAnalyticsSDKConfig")) {
                    try {
                        // Any failure while reading the sub-object turns the feature off rather
                        // than aborting the apply.
                        parseGameAnalyticsConfig(rootConfig.getJSONObject("gameAnalyticsSDKConfig"));
                    } catch (Exception e) {
                        gameAnalyticsEnabled = false;
                    }
                }
                if (rootConfig.has(ExtensionConstants.FLAG_A_KEY)) {
                    try {
                        // A bad value restores each flag's own default: true for flag A here,
                        // false for flag B below.
                        enableFlagA = rootConfig.getBoolean(ExtensionConstants.FLAG_A_KEY);
                    } catch (Exception e) {
                        enableFlagA = true;
                    }
                }
                if (rootConfig.has(ExtensionConstants.FLAG_B_KEY)) {
                    try {
                        enableFlagB = rootConfig.getBoolean(ExtensionConstants.FLAG_B_KEY);
                    } catch (Exception e) {
                        enableFlagB = false;
                    }
                }
                if (rootConfig.has("anr_watchdog_config")) {
                    // ANR values arrive as strings and are parsed here. For example, "5000" or a
                    // JSON number 5000 gives 5000, but "abc" throws and ends applyConfig through
                    // the outer catch. Boolean fields become true only for the text "true" in any
                    // case.
                    JSONObject anrConfig = rootConfig.getJSONObject("anr_watchdog_config");
                    if (anrConfig.has("anr_report_time")) {
                        anrReportTime = Integer.parseInt(anrConfig.getString("anr_report_time"));
                    }
                    if (anrConfig.has("anr_kill_time")) {
                        anrKillTime = Integer.parseInt(anrConfig.getString("anr_kill_time"));
                    }
                    if (anrConfig.has("anr_analytics_sleep_time")) {
                        anrAnalyticsSleepTime = Integer.parseInt(anrConfig.getString("anr_analytics_sleep_time"));
                    }
                    if (anrConfig.has("threadDumpFilters")) {
                        threadDumpFilters = anrConfig.getString("threadDumpFilters");
                    }
                    if (anrConfig.has("reportFilters")) {
                        reportFilters = anrConfig.getString("reportFilters");
                    }
                    if (anrConfig.has("allowLoggingBeforeDie")) {
                        allowLoggingBeforeDie = Boolean.parseBoolean(anrConfig.getString("allowLoggingBeforeDie"));
                    }
                    if (anrConfig.has("logCrashFromStorage")) {
                        logCrashFromStorage = Boolean.parseBoolean(anrConfig.getString("logCrashFromStorage"));
                    }
                    if (anrConfig.has("watchInMessageQueue")) {
                        watchInMessageQueue = Boolean.parseBoolean(anrConfig.getString("watchInMessageQueue"));
                    }
                }
                if (rootConfig.has("ri_analytics_config")) {
                    JSONObject analyticsConfig = rootConfig.getJSONObject("ri_analytics_config");
                    parseAnalyticsConfig(analyticsConfig);
                    // The sub-object is saved so the no-config path below can rebuild analytics
                    // settings on a later run.
                    Storage.putString("ri_analytics_config", analyticsConfig.toString());
                }
                if (rootConfig.has("ri_analytics_db_config")) {
                    JSONObject analyticsDbConfig = rootConfig.getJSONObject("ri_analytics_db_config");
                    parseAnalyticsDbConfig(analyticsDbConfig);
                    Storage.putString("ri_analytics_db_config", analyticsDbConfig.toString());
                }
                if (rootConfig.has("sessionTimeoutConfig")) {
                    parseSessionTimeoutConfig(rootConfig.getJSONObject("sessionTimeoutConfig"));
                }
                if (rootConfig.has("cloud_sync_config")) {
                    // optJSONObject returns null when the value is not an object, so a malformed
                    // section is skipped instead of throwing.
                    JSONObject cloudSyncConfig = rootConfig.optJSONObject("cloud_sync_config");
                    if (cloudSyncConfig != null) {
                        // A JSONException thrown inside parseCloudSyncConfig ends applyConfig,
                        // which skips the retry config below.
                        parseCloudSyncConfig(cloudSyncConfig);
                    }
                }
                if (rootConfig.has(ExtensionConstants.RETRY_CONFIG_KEY)) {
                    parseRetryConfig(rootConfig.getJSONObject(ExtensionConstants.RETRY_CONFIG_KEY));
                }
                return;
            }
        } catch (Exception e) {
            return;
        }

        // no config available: fall back to the analytics settings stored from the last run
        try {
            // With nothing stored, "{}" lacks the required keys, so parseAnalyticsConfig falls
            // back to resetAnalyticsConfig and the defaults set at the top stay in place.
            String analyticsConfig = Storage.getString("ri_analytics_config", "{}");
            parseAnalyticsConfig(new JSONObject(analyticsConfig));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            try {
                String analyticsDbConfig = Storage.getString("ri_analytics_db_config", "{}");
                parseAnalyticsDbConfig(new JSONObject(analyticsDbConfig));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Utility.getExtensionString("useSystemTimeForDynamicSubscription", null + "") != null) {
                // Only stored text equal to "true", in any case, yields true; any other text
                // yields false.
                useSystemTimeForDynamicSubscription = Boolean.parseBoolean(Utility.getExtensionString("useSystemTimeForDynamicSubscription", "" + useSystemTimeForDynamicSubscription));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Empty hook, called on the fresh instance that OnInitFailed creates.
     */
    public void onRecreated() {
    }

    /**
     * Returns the "enableLogging" value from the analytics DB config, which resetAnalyticsDbConfig
     * does not reset.
     */
    public boolean isAnalyticsDbLoggingEnabled() {
        return enableLogging;
    }

    public boolean isShowLogsEnabled() {
        return showLogs;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public int getWorkManagerGapInSeconds() {
        return workManagerGapInSeconds;
    }

    public int getWorkManagerDelayInSeconds() {
        return workManagerDelayInSeconds;
    }

    /**
     * The int field is widened to long.
     */
    public long getChunkSizeInBytes() {
        return chunkSizeInBytes;
    }

    public int getMaxWorkManagerJobs() {
        return maxWorkManagerJobs;
    }

    public String getAnalyticsDbUrl() {
        return analyticsDbUrl;
    }

    public long getUploadTimeThresholdInSeconds() {
        return uploadTimeThresholdInSeconds;
    }

    public long getFailedUploadAutoScheduleDelay() {
        return failedUploadAutoScheduleDelay;
    }

    public boolean isCachedServerResponseEnabled() {
        return enableCachedServerResponse;
    }

    /**
     * -999 when the config did not send "remote_config_timeout_ms".
     */
    public int getRemoteConfigTimeoutMs() {
        return remoteConfigTimeoutMs;
    }

    public int getResponseConnectionTimeout() {
        return responseConnectionTimeout;
    }

    public int getResponseReadTimeout() {
        return responseReadTimeout;
    }

    public boolean isFlagBEnabled() {
        return enableFlagB;
    }

    public int getAssetBundleManagerTimeout() {
        return assetBundleManagerTimeout;
    }

    public boolean shouldShowEventLogToast() {
        return showEventLogToast;
    }

    public float getAutoUploadIntervalInSeconds() {
        return autoUploadIntervalInSeconds;
    }

    /**
     * Set by parseAnalyticsConfig from the optional "allowWorkersInAutoUploadTask" key and reset
     * to false by resetAnalyticsConfig.
     */
    public boolean isWorkersInAutoUploadTaskAllowed() {
        return allowWorkersInAutoUploadTask;
    }


    public float getAutoUploadIntervalMs() {
        return autoUploadIntervalMs;
    }

    public boolean shouldFireUploadEvents() {
        return fireUploadEvents;
    }

    public boolean shouldRetryFailedAdsDueToNoInternet() {
        return retryFailedAdsDueToNoInternet;
    }

    public String getCountry() {
        return country;
    }

    // falls back to a local test script when no analytics URL is configured
    public String getAnalyticsUrl() {
        String url = analyticsConfigUrl;
        return url == null ? "https://127.0.0.1/testScript.php" : url;
    }

    /**
     * Returns -999 when touchBlockingConfig is null, lacks "timeoutInMs", or holds a non-numeric
     * value, because each of these throws and is caught.
     */
    public long getTouchBlockingTimeoutMs() {
        try {
            return touchBlockingConfig.getLong("timeoutInMs");
        } catch (Exception e) {
            return -999L;
        }
    }

    /**
     * Returns false for a null config, a missing "enabled" key or a non-boolean value.
     */
    public boolean isTouchBlockingEnabled() {
        try {
            return touchBlockingConfig.getBoolean("enabled");
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Default analytics settings, used both before each apply and whenever parseAnalyticsConfig
     * fails partway. It leaves showLogs false, so logs are off until a valid config turns them on.
     */
    public final void resetAnalyticsConfig() {
        try {
            analyticsEnabled = false;
            showLogs = false;
            workManagerDelayInSeconds = 15;
            workManagerGapInSeconds = 15;
            chunkSizeInBytes = 7800;
            maxWorkManagerJobs = 20;
            analyticsConfigUrl = "https://analytics.example/Analytics/analytics_all_games.php";
            uploadTimeThresholdInSeconds = 10;
            failedUploadAutoScheduleDelay = 12;
            autoUploadIntervalInSeconds = -1;
            allowWorkersInAutoUploadTask = false;
        } catch (Exception e) {
            analyticsEnabled = false;
            e.printStackTrace();
        }
    }

    /**
     * Reads nine required keys as strings and parses them, so both "20" and 20 give 20. Any
     * missing or unparseable required key resets the whole group, including fields already
     * assigned in this call. The two optional keys keep their previous values when absent.
     */
    public final void parseAnalyticsConfig(JSONObject jo) {
        try {
            analyticsEnabled = Boolean.parseBoolean(jo.getString("enabled"));
            showLogs = Boolean.parseBoolean(jo.getString("showLogs"));
            workManagerDelayInSeconds = Integer.parseInt(jo.getString("workManagerDelayInSeconds"));
            workManagerGapInSeconds = Integer.parseInt(jo.getString("workManagerGapInSeconds"));
            chunkSizeInBytes = Integer.parseInt(jo.getString("chunkSizeInBytes"));
            maxWorkManagerJobs = Integer.parseInt(jo.getString("maxWorkManagerJobs"));
            analyticsConfigUrl = jo.getString("analyticsURL");
            uploadTimeThresholdInSeconds = Long.parseLong(jo.getString("uploadTimeThresholdInSeconds"));
            failedUploadAutoScheduleDelay = Long.parseLong(jo.getString("failedUploadAutoScheduleDelay"));
            if (jo.has("autoUploadIntervalInSeconds")) {
                autoUploadIntervalInSeconds = Float.parseFloat(jo.getString("autoUploadIntervalInSeconds"));
            }
            if (jo.has("allowWorkersInAutoUploadTask")) {
                allowWorkersInAutoUploadTask = Boolean.parseBoolean(jo.getString("allowWorkersInAutoUploadTask"));
            }
        } catch (Exception e) {
            resetAnalyticsConfig();
            e.printStackTrace();
        }
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public long getTickMs() {
        return tickMs;
    }

    public long getMinRetryThresholdMs() {
        return minRetryThresholdMs;
    }

    public long getMaxRetryThresholdMs() {
        return maxRetryThresholdMs;
    }

    public float getRefetchThresholdInMins() {
        return refetchThresholdInMins;
    }

    /**
     * All-or-nothing: one missing or bad key among the six restores every retry default. Keys are
     * read as strings, so "tickMS":"5000" gives 5000.
     */
    public final void parseRetryConfig(JSONObject jo) {
        try {
            retryEnabled = Boolean.parseBoolean(jo.getString("enabled"));
            maxRetries = Integer.parseInt(jo.getString("maxRetries"));
            tickMs = Long.parseLong(jo.getString("tickMS"));
            minRetryThresholdMs = Long.parseLong(jo.getString("minRetryThresholdMS"));
            maxRetryThresholdMs = Long.parseLong(jo.getString("maxRetryThresholdMS"));
            refetchThresholdInMins = Float.parseFloat(jo.getString("refetchThresholdInMins"));
        } catch (Exception e) {
            resetRetryConfig();
        }
    }

    /**
     * Defaults: retry on, 3 attempts, 5000 ms tick, thresholds of 10000 to 60000 ms, and a
     * 60-minute refetch window.
     */
    public final void resetRetryConfig() {
        retryEnabled = true;
        maxRetries = 3;
        tickMs = 5 * 1000;
        minRetryThresholdMs = 10 * 1000;
        maxRetryThresholdMs = 60 * 1000;
        refetchThresholdInMins = 60;
    }

    public int getMaxEventsPerRequest() {
        return maxEventsPerRequest;
    }

    public int getDeferredEventDrainIntervalMs() {
        return deferredEventDrainIntervalMs;
    }


    public int getRemainingDataDumpUploadThresholdMs() {
        return remainingDataDumpUploadThresholdMs;
    }

    public boolean isAnalyticsDbEnabled() {
        return analyticsDbEnabled;
    }

    /**
     * Default analytics DB settings; enableLogging is not part of this reset.
     */
    public final void resetAnalyticsDbConfig() {
        try {
            analyticsDbEnabled = true;
            maxEventsPerRequest = 1000;
            remainingDataDumpUploadThresholdMs = 1000;
            analyticsDbUrl = "https://analytics.example/Analytics/analytics_all_games.php";
            autoUploadIntervalMs = 5 * 1000;
            fireUploadEvents = false;
        } catch (Exception e) {
            analyticsDbEnabled = false;
            e.printStackTrace();
        }
    }

    /**
     * The three required keys are "enabled", "remaining_data_dump_upload_threshold_ms" and "url".
     * If any is missing, resetAnalyticsDbConfig runs and max events per request goes back to 1000
     * even if it was just read.
     */
    public final void parseAnalyticsDbConfig(JSONObject jo) {
        try {
            if (jo.has("max_events_per_request")) {
                maxEventsPerRequest = Integer.parseInt(jo.getString("max_events_per_request"));
            }
            analyticsDbEnabled = Boolean.parseBoolean(jo.getString("enabled"));
            remainingDataDumpUploadThresholdMs = Integer.parseInt(jo.getString("remaining_data_dump_upload_threshold_ms"));
            analyticsDbUrl = jo.getString("url");
            if (jo.has("auto_upload_interval_ms")) {
                autoUploadIntervalMs = Float.parseFloat(jo.getString("auto_upload_interval_ms"));
            }
            if (jo.has("fireUploadEvents")) {
                fireUploadEvents = Boolean.parseBoolean(jo.getString("fireUploadEvents"));
            }
            if (jo.has("enableLogging")) {
                enableLogging = Boolean.parseBoolean(jo.getString("enableLogging"));
            }
        } catch (Exception e) {
            resetAnalyticsDbConfig();
            e.printStackTrace();
        }
    }

    /**
     * Starts a loop-back pass when rootConfig's "status" contains "loopbackWithSensitiveInfo",
     * compared case-insensitively; for example, "LOOPBACKWITHSENSITIVEINFO" matches. The module is
     * marked successful once initialize returns, after fetchConfig has recorded its own status.
     */
    public void checkLoopBack() {
        try {

            if (rootConfig == null)
                return;


            if (rootConfig.has("status")) {
                String status = rootConfig.getString("status");
                if (status.toLowerCase(Locale.ENGLISH).contains("loopbackWithSensitiveInfo".toLowerCase(Locale.ENGLISH))) {
                    InitTracker.onModuleStart("AppInitConfig_loopBack");
                    initialize(true);
                    InitTracker.onModuleComplete("AppInitConfig_loopBack", InitTracker.status.success);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new session when the app has been suspended for at least sessionTimeoutInMinutes.
     * For example, a suspend of 720000 ms is 12 minutes, and 12 ≥ 10 triggers it. A suspend time
     * of zero or less, or a negative elapsed time, skips the check. PurchaseNotificationManager is
     * always notified in the finally block, with true only when the activity-recreation path was
     * chosen.
     */
    public void checkSessionTimeout(long sdkSuspendTime) {

        boolean activityRecreationOnSession = false;
        try {
            if (sdkSuspendTime > 0) {
                long timeout = System.currentTimeMillis() - sdkSuspendTime;
                if (timeout > 0 && sessionTimeoutInMinutes > 0) {
                    float timeoutInMins = timeout / (60f * 1000f);
                    if (timeoutInMins >= getInstance().sessionTimeoutInMinutes) {


                        // The flag is set to true even when no client interface exists to recreate
                        // the activity.
                        if (recreateActivityOnTimeout) {
                            activityRecreationOnSession = true;
                            if (ExtensionGDX.clientInterface!=null)ExtensionGDX.clientInterface.recreateActivity();
                        } else {
                            // Without recreation, the session restarts in place: reset init
                            // tracking, flush pending analytics, bump the launch count, restart
                            // the agent, then log the session start.
                            InitTracker.reset();
                            AnalyticsManager.flushRIAnalytics();
                            ExtensionManager.updateLaunchCount();
                            RIAnalyticsAgent.restart();
                            AnalyticsManager.logSessionStart();
                        }
                    }
                }
            }
        } finally {
            PurchaseNotificationManager.onSessionTimeout(activityRecreationOnSession);
        }

    }

    public String getReportFilters() {
        return reportFilters;
    }

    public String getThreadDumpFilters() {
        return threadDumpFilters;
    }

    public int getAnrReportTime() {
        return anrReportTime;
    }

    public int getAnrKillTime() {
        return anrKillTime;
    }

    public boolean isLoggingBeforeDieAllowed() {
        return allowLoggingBeforeDie;
    }

    public boolean shouldLogCrashFromStorage() {
        return logCrashFromStorage;
    }

    /**
     * "enabled" is required; if it is missing, the feature is disabled and the key and secret go
     * back to "NA". A missing key or secret alone gives "NA" for that one value only.
     */
    public final void parseGameAnalyticsConfig(JSONObject jo) {
        try {
            gameAnalyticsEnabled = Boolean.parseBoolean(jo.getString("enabled"));
            if (jo.has("clientKey")) {
                gameAnalyticsClientKey = jo.getString("clientKey");
            }
            else {
                gameAnalyticsClientKey = "NA";
            }
            if (jo.has("clientSecret")) {
                gameAnalyticsClientSecret = jo.getString("clientSecret");
            }
            else {
                gameAnalyticsClientSecret = "NA";
            }
        } catch (Exception e) {
            gameAnalyticsEnabled = false;
            gameAnalyticsClientSecret = "NA";
            gameAnalyticsClientKey = "NA";
            e.printStackTrace();
        }
    }

    /**
     * Both values are read as strings, for example "15" gives 15 minutes. There is no reset, so if
     * the first parses and the second is missing, the new timeout stays with the old recreate
     * flag.
     */
    public final void parseSessionTimeoutConfig(JSONObject jo) {
        try {
            sessionTimeoutInMinutes = Long.parseLong(jo.getString("sessionTimeoutInMinutes"));
            recreateActivityOnTimeout = Boolean.parseBoolean(jo.getString("recreateActivityOnTimeout"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared with the analytics settings it belongs to; read through
     * isWorkersInAutoUploadTaskAllowed.
     */
    public boolean allowWorkersInAutoUploadTask;


    /**
     * Writes the cloud-sync section into static fields of the cloud sync classes and into
     * non-cloud preferences. A key that is absent leaves the earlier value in place. JSONException
     * from a wrongly typed value propagates to applyConfig.
     */
    public final void parseCloudSyncConfig(JSONObject jo) throws JSONException {

        if(jo.has("enabled")){

            CloudSyncManager.cloudSyncEnabled = jo.getBoolean("enabled");

            if(jo.has("printDebugs")){
                CloudSyncManager.debugFlag = jo.getBoolean("printDebugs");
            }

            if(jo.has("cloudSyncForceDelayTime")){
                CloudSyncManager.delayTimeDebug = jo.getInt("cloudSyncForceDelayTime");
            }

            // Sync is enabled only when "enabled" is true, an include list is present, and the
            // platform provider does not disable it.
            if (!jo.has("filesToIncludeBeforeUploading")){
                CloudSyncManager.cloudSyncEnabled = false;
            }

            if(ExtensionManager.platformInfoProvider.shouldDisableCloudSync()){
                CloudSyncManager.cloudSyncEnabled = false;
            }

            if(ExtensionManager.platformInfoProvider.shouldDisableCloudSync()){
                CloudSyncManager.cloudSyncEnabled = false;
            }
        }

        // Each of the following optional keys overwrites one static setting in the cloud sync
        // classes.
        if(jo.has("cloudSyncURL")){
            CloudSyncUtils.cloudSyncUrl = jo.getString("cloudSyncURL");
        }
        if(jo.has("cloudSyncWorkerDelay")){
            CloudSyncUploader.baseDelaySeconds = jo.getInt("cloudSyncWorkerDelay");
        }
        if(jo.has("cloudSyncUploadTimeThreshold")){
            CloudSyncUploader.uploadThresholdSeconds = jo.getInt("cloudSyncUploadTimeThreshold");
        }
        if (jo.has("showServerResponseInAnalytics")) {
            CloudSyncAnalytics.showServerResponseInAnalytics = jo.getBoolean("showServerResponseInAnalytics");
        }
        if(jo.has("workerThreadWaitTimeout")) {
            CloudSyncManager.workerWaitSeconds = jo.getInt("workerThreadWaitTimeout");
        }

        if(jo.has("cloudSyncConnectTimeOut")) {
            CloudSyncUploader.connectTimeoutMs = jo.getInt("cloudSyncConnectTimeOut");
        }

        if(jo.has("cloudSyncReadTimeOut")) {
            CloudSyncUploader.readTimeoutMs = jo.getInt("cloudSyncReadTimeOut");
        }

        if(jo.has("cloudSyncReadTimeOut")) {
            CloudSyncUploader.readTimeoutMs = jo.getInt("cloudSyncReadTimeOut");
        }

        if (jo.has("facebookTVLoginURL")) {
            CloudSyncManager.facebookDeviceLoginUrl = jo.getString("facebookTVLoginURL");
        }
        if (jo.has("facebookTVLoginStatusURL")) {
            CloudSyncManager.facebookDeviceLoginStatusUrl = jo.getString("facebookTVLoginStatusURL");
        }
        if (jo.has("facebookPingInterval")) {
            CloudSyncManager.pendingCode = jo.getInt("facebookPingInterval");
        }

        if (jo.has("amazonTVLoginURL")) {
            CloudSyncManager.amazonCodePairUrl = jo.getString("amazonTVLoginURL");
        }
        if (jo.has("amazonTVLoginStatusURL")) {
            CloudSyncManager.amazonTokenUrl = jo.getString("amazonTVLoginStatusURL");
        }

        if (jo.has("amazonUserDataURL")) {
            CloudSyncManager.amazonProfileUrl = jo.getString("amazonUserDataURL");
        }

        if (jo.has("amazonPingInterval")) {
            CloudSyncManager.retryCount = jo.getInt("amazonPingInterval");
        }

        if (jo.has("keysToExcludeWhileUploading")) {
            // The exclusion map is stored as JSON text for the uploader to read from preferences.
            JSONObject keysToExclude = jo.getJSONObject("keysToExcludeWhileUploading");
            Utility.putPrefString("com.taltavik.non_cloud_prefs","keysToExcludeWhileUploading", keysToExclude.toString());

        }

        if(jo.has("filesToIncludeBeforeUploading")){
            JSONArray array = jo.getJSONArray("filesToIncludeBeforeUploading");
            String totalFiles = "";
            // Joins the entries with commas; for example, ["a.json","b.dat"] becomes
            // "a.json,b.dat". An empty array stores "".
            for(int i = 0 ; i < array.length() ; i++) {
                totalFiles += array.get(i);

                if(i != array.length() - 1){
                    totalFiles += ",";
                }
            }

            Utility.putPrefString("com.taltavik.non_cloud_prefs","filesToIncludeInZipForCloudSync", totalFiles);

        }

        if(jo.has("filesToExcludeBeforeUploading")){
            JSONArray array = jo.getJSONArray("filesToExcludeBeforeUploading");
            String totalFiles = "";
            for(int i = 0 ; i < array.length() ; i++) {
                totalFiles += array.get(i);

                if(i != array.length() - 1){
                    totalFiles += ",";
                }
            }

            Utility.putPrefString("com.taltavik.non_cloud_prefs","filesToExcludeInZipForCloudSync", totalFiles);

        }

        if(jo.has("filesToIncludeAfterDownloading")){
            JSONArray array = jo.getJSONArray("filesToIncludeAfterDownloading");
            // A new list replaces the previous one each time the key is present, so stale entries
            // do not accumulate.
            CloudSyncUtils.filesToIncludeAfterDownloading = new ArrayList<>();
            for(int i = 0 ; i < array.length() ; i++) {
                CloudSyncUtils.filesToIncludeAfterDownloading.add(array.getString(i));
            }
        }

        if(jo.has("filesToExcludeAfterDownloading")){
            JSONArray array = jo.getJSONArray("filesToExcludeAfterDownloading");
            CloudSyncUtils.filesToExcludeAfterDownloading = new ArrayList<>();
            for(int i = 0 ; i < array.length() ; i++) {
                CloudSyncUtils.filesToExcludeAfterDownloading.add(array.getString(i));
            }
        }

        if(jo.has("keysToExcludeAfterDownloading")){
            // A fresh dictionary is filled from the JSON by CloudSyncUtils.fillDictionaryFromJson,
            // replacing any earlier one.
            CloudSyncUtils.keysToExcludeAfterDownloading = new DictionaryKeyValue<>();
            JSONObject keysToExcludeInRestore = jo.getJSONObject("keysToExcludeAfterDownloading");

            CloudSyncUtils.fillDictionaryFromJson(keysToExcludeInRestore, CloudSyncUtils.keysToExcludeAfterDownloading);
        }
    }
}
