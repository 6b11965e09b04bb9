/*
 * Collects analytics events from the app and sends each one to several sinks: the RI analytics
 * agent, its Room database client, Firebase, and the Facebook app events logger. restart() builds
 * a single-thread executor and an empty pending list, and clears initialized. Until init() sets
 * initialized, queueEvent() buffers events with their offset from session start. The first event
 * queued after that replays the buffer on the executor ahead of itself. logEventToProviders()
 * normalizes parameters, applies the configured values and name maps, and writes the event, plus
 * an optional renamed twin, to each sink. All state is static and is shared between callers and
 * the executor thread, so restart() must run before init() and before any logging.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.InstallReferrer.InstallReferrerUtility;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIEventJSON;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.cloudsync2.CloudSyncAnalytics;
import com.taltavik.riextensions.interfaces.TaskCompletionCallback;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.VolumeObserver;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsManager {
    /**
     * Buffer of EventDataInfo entries held while not initialized. It is created by restart() and
     * set to null after sendPendingEvents() replays it, so buffering happens at most once per
     * restart.
     */
    public static ArrayList pendingEvents;
    public static boolean consentGiven = false;
    /**
     * Value loaded from Storage on the executor. fetchPseudoId() sets it to null first, so
     * getPseudoId() returns "" until the load finishes.
     */
    public static String storedPseudoId = "";
    /**
     * Id returned by a successful Firebase sign-in. When it is non-empty, getPseudoId() prefers it
     * over the stored copy.
     */
    public static String pseudoId = "";

    public static void setConsentGiven(boolean given) {
        consentGiven = given;
    }

    public static boolean initialized = false;
    public static AppEventsLogger facebookLogger;

    /**
     * Replaces eventValues with a float map parsed from string values. A value that does not parse
     * throws NumberFormatException to the caller. Example: "purchase_ri" -> "4.99" makes
     * logEventToProviders attach value 4.99 to that event.
     */
    public static void setEventValues(DictionaryKeyValue dkv) {
        Object[] keys = dkv.keys();
        DictionaryKeyValueTyped<String, Float> typedHashMap = new DictionaryKeyValueTyped<>();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            typedHashMap.put(key, Float.parseFloat((String) dkv.get(key)));
        }
        eventValues = typedHashMap;
    }

    /**
     * One buffered event, kept until sendPendingEvents() hands it to logEventNow().
     */
    public static class EventDataInfo {
        public String eventName;
        public DictionaryKeyValue params;
        public EventLoggedListener listener;

        public EventDataInfo(String eventName, DictionaryKeyValue params, EventLoggedListener listener) {
            this.eventName = eventName;
            this.params = params;
            this.listener = listener;
        }
    }

    /**
     * Replaces valueToSum with parsed floats. It is keyed by the mapped event name from
     * eventNameMap, not by the original event name.
     */
    public static void setValueToSum(DictionaryKeyValue dkv) {
        Object[] keys = dkv.keys();
        DictionaryKeyValueTyped<String, Float> typedHashMap = new DictionaryKeyValueTyped<>();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            typedHashMap.put(key, Float.parseFloat((String) dkv.get(key)));
        }
        valueToSum = typedHashMap;
    }

    /**
     * Replaces paramNameMap, which renames parameter keys only in the mapped twin event. The
     * original keys stay in the twin as well.
     */
    public static void setParamNameMap(DictionaryKeyValue dkv) {
        Object[] keys = dkv.keys();
        DictionaryKeyValueTyped<String, String> typedHashMap = new DictionaryKeyValueTyped<>();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            typedHashMap.put(key, (String) dkv.get(key));
        }
        paramNameMap = typedHashMap;
    }

    /**
     * Replaces eventNameMap. Ordinary keys map an event name to a twin event name, and the special
     * key "prefix" overrides the default "fb_" prefix.
     */
    public static void setEventNameMap(DictionaryKeyValue dkv) {
        Object[] keys = dkv.keys();
        DictionaryKeyValueTyped<String, String> typedHashMap = new DictionaryKeyValueTyped<>();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            typedHashMap.put(key, (String) dkv.get(key));
        }
        eventNameMap = typedHashMap;
    }

    public static boolean debugLogging = false;
    public static boolean verboseLogging = false;

    public static void setDebugLogging(boolean isDebugMode) {
        debugLogging = isDebugMode;
    }

    public static JSONObject pendingUserProperties;

    /**
     * Sets each property in Firebase and stops at the first failure. On failure the whole object
     * stays in pendingUserProperties, so logEventToProviders() retries it after each Firebase
     * event. Once every property succeeds, the pending copy is cleared. On WebGL nothing is set.
     */
    public static void applyUserProperties(JSONObject userProperties) {
        if (PlatformService.isWebGL()) {
            return;
        }
        try {
            DictionaryKeyValue dkv = RemoteConfigManager.jsonToMap(userProperties);
            if (dkv != null) {
                // Iterate over each key and value in the map
                for (Object key : dkv.keys()) {
                    Debug.log("USER_PROPERTY |---- Key: " + key + ", Value: " + dkv.get(key));
                    if (dkv.containsKey(key.toString())) {
                        if (!setFirebaseUserProperty((String) key, (String) dkv.get(key))) {
                            Debug.log("ERROR SETTING UP USER PROPERTY");
                            pendingUserProperties = userProperties;
                            return;
                        }
                    }
                }
                pendingUserProperties = null;
            }
        } catch (Throwable t) {
            Debug.log("FAILED TO SET USER PROPERTY");
        }

    }

    /**
     * Returns whether Firebase accepted the property. Either outcome is also reported as an RI
     * event through the normal queue.
     */
    public static boolean setFirebaseUserProperty(String propertyName, String propertyValue) {
        try {
            ExtensionManager.firebaseSdk.setUserProperty(propertyName, propertyValue);
            DictionaryKeyValue dkv_fb = new DictionaryKeyValue();
            dkv_fb.put("propertyName", propertyName);
            dkv_fb.put("propertyValue", propertyValue);
            AnalyticsManager.logRiEvent("firebase_user_property_success", dkv_fb, false);
            return true;
        } catch (Throwable t) {
            DictionaryKeyValue dkv_fb = new DictionaryKeyValue();
            dkv_fb.put("propertyName", propertyName);
            dkv_fb.put("propertyValue", propertyValue);
            AnalyticsManager.logRiEvent("firebase_user_property_failed", dkv_fb, false);
            return false;
        }
    }

    public static ExecutorService executor;

    /**
     * shutdownNow() interrupts the running task and discards queued tasks, so events still waiting
     * on the executor are dropped.
     */
    public static void shutdownExecutor() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public static void flushRIAnalytics() {
        RIAnalyticsAgent.flush();
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Runs two independent paths: a background read of the stored id and a Firebase sign-in. The
     * read tries the newer storage key, then the older key, then falls back to "". A failed
     * sign-in retries on a new thread while triesRemaining is above 0. Starting from 2, that
     * allows at most two retries, and restart() does not reset the counter.
     */
    public static void fetchPseudoId() {
        try {
            //get stored pseudoId
            storedPseudoId = null;
            // Needs the executor created by restart(); if it is null, the exception lands in the
            // outer catch and sign-in is skipped.
            executor.submit(new Runnable() {
                public void run() {
                    storedPseudoId = Storage.getString("user_pseudo_id_firebase", Storage.getString("firebase_user_pseudo_id", ""));
                }
            });
            ExtensionManager.firebaseSdk.signIn(new TaskCompletionCallback() {
                @Override
                public void onSuccess(String... result) {
                    String id = result[0];
                    if (id != null) {
                        pseudoId = id;
                        String finalId = id;
                        getExecutor().submit(new Runnable() {
                            public void run() {
                                // Save the pseudoId to storage
                                Utility.putExtensionString("user_pseudo_id_firebase", finalId);
                            }
                        });
                        DictionaryKeyValue dkv = new DictionaryKeyValue();
                        dkv.put("user_pseudo_id_firebase", id);
                        // Records how many retries were left when sign-in succeeded; 2 means the
                        // first attempt worked.
                        dkv.put("triesRemaining", getTriesRemaining());
                        AnalyticsManager.logRiEvent("firebase_pseudo_id_initialized", dkv, false);
                    } else {
                        AnalyticsManager.logRiEvent("firebase_pseudo_id_null", new DictionaryKeyValue(), false);
                    }
                }

                @Override
                public void onFailure(String... error) {
                    DictionaryKeyValue dkv = new DictionaryKeyValue();
                    dkv.put("error", error[0]);
                    AnalyticsManager.logRiEvent("firebase_pseudo_id_init_failed", dkv, false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (getTriesRemaining() > 0) {
                                decrementTriesRemaining();
                                fetchPseudoId();
                            }
                        }
                    }).start();
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Fresh sign-in id first, then the stored id. A stored id of null (load in progress) yields
     * "".
     */
    public static String getPseudoId() {
        if (pseudoId.isEmpty()) {
            return storedPseudoId != null ? storedPseudoId : "";
        }
        return pseudoId;
    }

    /**
     * These tables are keyed by the final event name, after the "_ri" suffix rule is applied,
     * except valueToSum, which is keyed by the mapped name.
     */
    public static DictionaryKeyValueTyped eventValues;
    public static DictionaryKeyValueTyped valueToSum;
    public static DictionaryKeyValueTyped eventNameMap;
    public static DictionaryKeyValueTyped paramNameMap;
    static public ArrayList skippedEvents;
    static public ArrayList allowedEvents;
    /**
     * Time of the last toast-throttled event, used to keep debug toasts at least 3 seconds apart.
     */
    public static long lastEventTime = 0;

    /**
     * Each step has its own try, so one failing SDK does not stop the rest. If InitTracker throws
     * while reporting a failure, init marks initialized and returns early, which skips the RI
     * agents and the update and session events.
     */
    static public void init() {
        Utility.getInstallationId();
        eventValues = new DictionaryKeyValueTyped();
        valueToSum = new DictionaryKeyValueTyped();
        eventNameMap = new DictionaryKeyValueTyped();
        paramNameMap = new DictionaryKeyValueTyped();
        skippedEvents = new ArrayList();
        allowedEvents = new ArrayList();

        try {
            // Excluded names are compared in logEventToProviders against the event name after any
            // "_ri" suffix is added.
            JSONArray array = AppInitializeConfig.getInstance().analyticsExcludeArray;
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    skippedEvents.add(array.getString(i));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            JSONArray array = AppInitializeConfig.getInstance().analyticsIncludeArray;
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    allowedEvents.add(array.getString(i));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        Debug.log("Analytics Manager init");
        lastEventTime = 0;
        try {
            // The state is cached when a cached response was used; otherwise it is offline when
            // serverFeedback is null, and online when it is not.
            RemoteConfigManager.onConfigUpdate(ExtensionManager.serverFeedback, ExtensionManager.usingCachedResponse ? RemoteConfigManager.RemoteConfigState.cached : (ExtensionManager.serverFeedback == null ? RemoteConfigManager.RemoteConfigState.offline : RemoteConfigManager.RemoteConfigState.online));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            InitTracker.onModuleStart("FirebaseAnalytics.init");
            // The Firebase module counts as disabled rather than failed when the SDK reports the
            // feature is off for the current consent value.
            if (ExtensionManager.firebaseSdk.isFeatureEnabled(consentGiven)) {
                InitTracker.onModuleComplete("FirebaseAnalytics.init", InitTracker.status.success);
            } else {
                InitTracker.onModuleComplete("FirebaseAnalytics.init", InitTracker.status.disabled);
            }
        } catch (Throwable t) {
            try {
                InitTracker.onModuleComplete("FirebaseAnalytics.init", InitTracker.status.failed);
            } catch (Throwable t1) {
                initialized = true;
                t1.printStackTrace();
                return;
            }
        }

        try {
            InitTracker.onModuleStart("FacebookSdk.init");
            // When analytics are restricted, collection and auto-init are switched off and
            // facebookLogger is not created here, so the Facebook branch of logEventToProviders is
            // skipped.
            if (!ExtensionManager.platformInfoProvider.isAnalyticsRestricted()) {
                FacebookSdk.setAdvertiserIDCollectionEnabled(ExtensionManager.userConsented);
                FacebookSdk.setAutoLogAppEventsEnabled(ExtensionManager.userConsented);
                FacebookSdk.setAutoInitEnabled(true);
                FacebookSdk.fullyInitialize();
                facebookLogger = AppEventsLogger.newLogger((Context) ExtensionManager.activity);
                InitTracker.onModuleComplete("FacebookSdk.init", InitTracker.status.success);
            } else {
                FacebookSdk.setAdvertiserIDCollectionEnabled(false);
                FacebookSdk.setAutoLogAppEventsEnabled(false);
                FacebookSdk.setAutoInitEnabled(false);
                InitTracker.onModuleComplete("FacebookSdk.init", InitTracker.status.disabled);
            }
        } catch (Throwable t) {
            try {
                InitTracker.onModuleComplete("FacebookSdk.init", InitTracker.status.failed);
            } catch (Throwable t1) {
                initialized = true;
                t1.printStackTrace();
                return;
            }
        }

        try {
            RIAnalyticsAgent.initialize();
        } catch (Throwable t) {
        }
        try {
            RIAnalyticsAgentRoomDBClient.initialize();
        } catch (Throwable t) {
        }
        // From here on, queueEvent() sends events to the executor, and the first such task replays
        // the pending buffer.
        initialized = true;

        // App Update Event
        try {
            String currentVersion = Utility.getAppVersionName();
            String lastVersion = Storage.getString("last_detected_app_version_name", null);
            // Example: stored "1.2" and current "1.3" logs ri_app_update with oldVersionName
            // "1.2". No stored version with launchCount above 1 reports "unknown". A first launch
            // logs nothing.
            if (lastVersion != null && !lastVersion.equals(currentVersion)) {
                DictionaryKeyValue dkv = new DictionaryKeyValue();
                dkv.put("oldVersionName", lastVersion);
                dkv.put("currentVersionName", currentVersion);
                AnalyticsManager.logRiEvent("ri_app_update", dkv, false);
            } else if (lastVersion == null && ExtensionManager.launchCount > 1) {
                DictionaryKeyValue dkv = new DictionaryKeyValue();
                dkv.put("oldVersionName", "unknown");
                dkv.put("currentVersionName", currentVersion);
                AnalyticsManager.logRiEvent("ri_app_update", dkv, false);
            }
        } catch (Throwable ignored) {
        }
        try {
            // Stored on every init, so the next launch compares against this version.
            Storage.putString("last_detected_app_version_name", Utility.getAppVersionName());
        } catch (Throwable ignored) {
        }

        // App Init log session start, then ri_extension_version
        try {
            // The session start is queued first, so ri_session_start precedes ri_extension_version
            // in the executor order.
            logSessionStart();
            DictionaryKeyValue dkv = new DictionaryKeyValue();
            dkv.put("version", Utility.getExtVersion());
            AnalyticsManager.logRiEvent("ri_extension_version", dkv, false);
            ExtensionManager.platformInfoProvider.onAnalyticsInitialized();
            CloudSyncAnalytics.initialize();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Rebuilds the executor and pending list and clears initialized, so later events buffer until
     * init() runs again. The executor must exist before fetchPseudoId(), which submits to it.
     */
    static public void restart() {
        debugLogging = false;

        try {
            RIEventJSON.reset();
            shutdownExecutor();
            RIAnalyticsAgentRoomDBClient.reset();
            RIAnalyticsAgent.reset();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        executor = Executors.newSingleThreadExecutor();
        pendingEvents = new ArrayList();
        ExtensionManager.firebaseSdk.initialize((Context) ExtensionManager.activity);
        fetchPseudoId();
        initialized = false;
    }

    /**
     * Before init() creates allowedEvents, the null list throws and the result is false.
     */
    static public boolean isAllowedEvent(String s) {
        try {
            return allowedEvents.contains(s);
        } catch (Throwable t) {

        }
        return false;
    }

    static public int triesRemaining = 2;

    public static int getTriesRemaining() {
        return triesRemaining;
    }

    /**
     * Post-decrement returns the old value: with 2 it returns 2 and leaves 1.
     */
    public static int decrementTriesRemaining() {
        return triesRemaining--;
    }

    /**
     * Decides whether the "value" parameter goes to the Bundles as a double or a string. Anything
     * Double.parseDouble accepts counts, for example "4.99" or "1e3".
     */
    public static boolean isNumeric(String value) {
        if (value == null) {
            return false;
        }
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Replays buffered events in arrival order on the calling thread. The isBackgroundEvent marker
     * records that queueEvent() received false. The marker is removed, and false is passed again,
     * while unmarked events get true. Replay always applies the "_ri" suffix rule.
     */
    public static void sendPendingEvents() {
        if (pendingEvents == null || pendingEvents.size() == 0) return;
        try {
            for (int i = 0; i < pendingEvents.size() ; i++) {
                EventDataInfo eventDataInfo = (EventDataInfo) pendingEvents.get(i);
                boolean isBackGroundEvent = false;
                if (eventDataInfo.params.containsKey("isBackgroundEvent")) {
                    eventDataInfo.params.remove("isBackgroundEvent");
                    isBackGroundEvent = true;
                }
                logEventNow(eventDataInfo.eventName, eventDataInfo.params, !isBackGroundEvent, true,eventDataInfo.listener);
            }
            pendingEvents.clear();
            pendingEvents = null;
        } catch (Throwable t) {

        }
    }

    /**
     * Sends ExtensionManager.isActive as the flag; when that is false, RI sinks receive
     * isBackgroundEvent=true.
     */
    static public void logEvent(String event, DictionaryKeyValue dkv, boolean backGroundEvent) {
        queueEvent(event, dkv, ExtensionManager.isActive, true,null);
    }

    static public void queueEvent(final String event, final DictionaryKeyValue dkv, final boolean backGroundEvent, final boolean addRIPrefix, final EventLoggedListener listener) {
        // Events arriving while focus changes are paused are dropped, not buffered.
        if (ExtensionManager.focusChangesPaused) return;//stop logging events during focus change
        try {
            // Buffering needs both a live list and fewer than 500 entries. Once 500 are held,
            // further events go to the executor, which replays the buffer first.
            if (!initialized && pendingEvents != null && pendingEvents.size() < 500) {//storing maximum of 500 pending events
                if (!backGroundEvent) {
                    dkv.put("isBackgroundEvent", "true");
                }
                // Milliseconds since session start. logEventToProviders() strips this key and
                // passes it separately to the RI sinks so replayed events keep their original
                // timing.
                dkv.put("eventOffset", "" + (System.currentTimeMillis() - RIAnalyticsAgent.getSessionStartTime()));
                pendingEvents.add(new EventDataInfo(event, dkv, listener));
                return;
            }
            // The executor is single-threaded, so tasks run in submission order, and the buffer is
            // always replayed before this event.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    sendPendingEvents();
                    logEventWithListener(event, dkv, backGroundEvent, addRIPrefix,listener);

                    // A negative threshold disables this. Example: threshold 3, retentionDay 2,
                    // and prefix "lvl" mapped for the event queue "ri_lvlD2" as a separate task.
                    if (AppInitializeConfig.getInstance().dayStartEventThreshold >= 0 && ExtensionManager.retentionDay <= AppInitializeConfig.getInstance().dayStartEventThreshold) {
                        if (ExtensionManager.eventPrefixMap != null && ExtensionManager.eventPrefixMap.containsKey(event)) {
                            AnalyticsManager.logRiEvent(ExtensionManager.eventPrefixMap.get(event) + "D" + ExtensionManager.retentionDay, new DictionaryKeyValue(), false);
                        }
                    }
                }
            });
        } catch (Throwable t) {
        }
    }

    public static void logEventWithListener(String event, DictionaryKeyValue dkv, boolean backGroundEvent, boolean addRIPrefix,EventLoggedListener listener){
        logEventNow(event, dkv, backGroundEvent, addRIPrefix,listener);
    }

    static public void logEventNow(String eventName, DictionaryKeyValue params, boolean backGroundEvent, boolean addRIPrefix, EventLoggedListener listener) {
        logEventToProviders(eventName, params, backGroundEvent, addRIPrefix,listener);
    }

    /**
     * Added to every event that has params. trimParams() may remove them again for Firebase and
     * Facebook only.
     */
    static public void addSessionParams(DictionaryKeyValue dkv) {
        dkv.put("session_num", "" + ExtensionManager.launchCount);
        dkv.put("day_num", ExtensionManager.dayNumber);
    }

    /**
     * Example: 23 caller params plus the 2 session params make 25, so both session params are
     * removed, leaving 23. Only mappedParams is trimmed; the RI maps keep them.
     */
    public static void trimParams(Map params, int maxParams) {
        if (params.size() >= maxParams) {
            params.remove("day_num");   // Remove the "day_num" key
            params.remove("session_num");          // Remove the "session_num" key
        }
    }

    public static void debugLog(String string) {
        if (debugLogging || verboseLogging)
            System.out.println("AnalyticsManager>> " + string);
    }

    /**
     * Pipeline: strip the offset, apply the suffix and skip rules, copy normalized params into
     * mappedParams (Firebase/Facebook) and riParameters (RI), attach configured values, build the
     * renamed twin, then write to RI sinks, Firebase and Facebook, each in its own try. The
     * listener runs last.
     */
    public static void logEventToProviders(String event, DictionaryKeyValue params, boolean backGroundEvent, boolean addRIPrefix,EventLoggedListener listener) {
        debugLog("----start-----");
        String eventOffset = null;
        if (params != null) {
            // Live events have no offset and pass null; removing the key keeps it out of the
            // normal parameters.
            eventOffset = (String) params.getOrDefault("eventOffset", null);
            params.remove("eventOffset");
        }
        Map mappedParams = new HashMap();
        Map riParameters = new HashMap();
        try {
            if (addRIPrefix) {
                // Example: "level_up" becomes "level_up_ri". Names starting with "ri_" or "sv_",
                // or already ending in "_ri", are unchanged.
                if (!event.startsWith("ri_") && !event.startsWith("sv_") && !event.endsWith("_ri")){
                    event = event + "_ri";
                }
            }
            // Returning here also skips the listener call at the end, so a skipped event never
            // notifies its listener.
            if (skippedEvents != null && skippedEvents.contains(event)) {
                debugLog("skipping event: " + event);
                return;
            }
            debugLog("event: " + event);
            if (params != null) {
                addSessionParams(params);
                Object[] keys = params.keys();
                for (int i = 0; i < keys.length; i++) {
                    String key;
                    String value;
                    // Keys turn spaces and dots into underscores ("player.level x" ->
                    // "player_level_x"). Values only turn spaces into underscores, so "1.5" stays
                    // numeric.
                    key = keys[i].toString().replaceAll(" ", "_").replace(".", "_");
                    // A null value throws here. The catch below keeps whatever was copied so far
                    // and logging continues with those maps.
                    value = params.get(keys[i]).toString().replaceAll(" ", "_");
                    mappedParams.put(key, value);
                    riParameters.put(key, value);
                    if (debugLogging) {
                        debugLog(key + " " + value);
                    }
                }
                trimParams(mappedParams, 25);//supporting only 25 params (firebase)
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            Object[] keys;
            // Blocks the executor thread in 1-second sleeps until 3 seconds have passed since the
            // last toast. Example: last at 0 ms, now 1200 ms; two sleeps reach about 3200 ms.
            if (debugLogging || AppInitializeConfig.getInstance().shouldShowEventLogToast()) {
                long currentTime = System.currentTimeMillis();

                // Ensure at least a 3-second gap between analytics events
                while (currentTime - lastEventTime < 3000) {
                        Utility.sleepMillis(1000);
                    currentTime = System.currentTimeMillis();
                }
                lastEventTime = System.currentTimeMillis();

                Utility.showToast("Logging Event: " + event + ", Params: " + riParameters.toString(), 3000);
            }

            // Added after mappedParams was built, so only the RI maps, including the copy made for
            // mapForRIFB, carry this marker.
            if (!backGroundEvent) {
                riParameters.put("isBackgroundEvent", "true");
            }

            // Example: eventNameMap {"purchase_ri":"Purchase"} with no "prefix" entry gives
            // mappedEvent "Purchase" and fbMapped "fb_Purchase". With no mapping, no twin event is
            // sent.
            String mappedEvent = (String) eventNameMap.getOrDefault(event, null);
            String fbEvent = (String) eventNameMap.getOrDefault("prefix", "fb_");
            String fbMapped = mappedEvent != null ? fbEvent + mappedEvent : null;

            // -999 is the "no configured value" marker, so a configured value of exactly -999
            // behaves as if none were set.
            float eventVal = -999;             // fetching configured event value
            if (eventValues.containsKey(event)) {
                eventVal = (float) eventValues.get(event);
                // Evicts whichever key the HashMap iterates first so that adding "value" keeps
                // Firebase at 25 parameters.
                if (mappedParams.size() >= 25) {//supporting only 25 params (firebase)
                    mappedParams.remove(mappedParams.keySet().iterator().next());
                }
                mappedParams.put("value", "" + eventVal);
                riParameters.put("value", "" + eventVal);
            }

            float valueToSumType = -999;    // firebase value sum logic
            if (valueToSum.containsKey(mappedEvent)) {
                valueToSumType = (float) valueToSum.get(mappedEvent);
            }

            Map mapForFB = null;
            Map mapForRIFB = null;
            // The twin works on copies, so the original event keeps its parameters unchanged.
            if (fbMapped != null) {
                mapForFB = new HashMap(mappedParams);
                mapForRIFB = new HashMap(riParameters);

                if (valueToSumType != -999) {       // if value to sum is added we add it in mapForFB
                    mapForFB.put(fbEvent + "value", "" + valueToSumType);
                    mapForRIFB.put(fbEvent + "value", "" + valueToSumType);
                }

                // Renamed keys are added beside the originals with the prefix. Example:
                // {"level":"lvl"} adds "fb_lvl" with the same value as "level".
                keys = paramNameMap.keys();
                for (int i = 0; i < keys.length; i++) {
                    String key = (String) keys[i];
                    String name = (String) paramNameMap.get(key);
                    if (mapForRIFB.containsKey(key)) {
                        mapForRIFB.put(fbEvent + name, (String) mapForRIFB.get(key));
                    }
                    if (mapForFB.containsKey(key)) {
                        mapForFB.put(fbEvent + name, (String) mapForFB.get(key));
                    }
                }
            }
            /////////////       RI HEALTH MODE START        ////////////////////////////////////////////////
            try {
                // The database sink and the in-memory agent have separate tries, so a failure in
                // one does not stop the other.
                RIAnalyticsAgentRoomDBClient.logEvent(event, riParameters, eventOffset);
                if (mapForRIFB != null) {
                    RIAnalyticsAgentRoomDBClient.logEvent(fbMapped, mapForRIFB, eventOffset);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                RIAnalyticsAgent.logEvent(event, riParameters, eventOffset);
                if (mapForRIFB != null) {
                    RIAnalyticsAgent.logEvent(fbMapped, mapForRIFB, eventOffset);
                }
            } catch (Throwable e) {
            }
            ///////////////// RI HEALTH MODE END /////////////////////////////////////////////////////////

            ///////////////// DATA CONVERSION START //////////////////////////////////////////////
            Bundle params1 = new Bundle();
            // params1 goes to Firebase and params2 to Facebook. They start identical, and only the
            // "value" key becomes a double when numeric.
            Bundle params2 = new Bundle();
            try {
                for (Object key2 : mappedParams.keySet()) {
                    String key = (String) key2;
                    String value = (String) mappedParams.get(key);
                    String keyWithoutSpaces = key.replaceAll("\\s+", "_");
                    String valueWithoutSpaces = value.replaceAll("\\s+", "_");
                    if (keyWithoutSpaces.equals("value")) {
                        if (isNumeric(valueWithoutSpaces)) {
                            double d= Double.parseDouble(valueWithoutSpaces);
                            params1.putDouble(keyWithoutSpaces, d);
                            params2.putDouble(keyWithoutSpaces, d);
                        } else {
                            params1.putString(keyWithoutSpaces, valueWithoutSpaces);
                            params2.putString(keyWithoutSpaces, valueWithoutSpaces);
                        }
                    } else {
                        params1.putString(keyWithoutSpaces, valueWithoutSpaces);
                        params2.putString(keyWithoutSpaces, valueWithoutSpaces);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            Bundle fbParams = null;
            if (fbMapped != null) {
                fbParams = new Bundle();
                try {
                    // Every twin parameter is sent to Firebase as a string, including any "value".
                    for (Object key2 : mapForFB.keySet()) {
                        String key = (String) key2;
                        String value = (String) mapForFB.get(key);
                        String keyWithoutSpaces = key.replaceAll("\\s+", "_");
                        String valueWithoutSpaces = value.replaceAll("\\s+", "_");
                        fbParams.putString(keyWithoutSpaces, valueWithoutSpaces);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            /////////////////// DATA CONVERSION END ///////////////////////////////////////////////////

            /////////////////FIREBASE START/////////////////////////////////////////////////////////
            try {
                if (ExtensionManager.firebaseSdk != null) {
                    if (eventVal != -999) {
                        // Adds the configured value again under a key name read from remote config
                        // string "param_value".
                        params1.putDouble(ExtensionManager.firebaseSdk.getRemoteString("param_value"), eventVal);
                        params2.putDouble(ExtensionManager.firebaseSdk.getRemoteString("param_value"), eventVal);
                    }
                    ExtensionManager.firebaseSdk.logEvent(event, params1);
                    // Each Firebase log retries user properties that failed earlier.
                    if (pendingUserProperties != null) {
                        applyUserProperties(pendingUserProperties);
                    }
                    if (fbMapped != null) {
                        ExtensionManager.firebaseSdk.logEvent(fbMapped, fbParams);
                    }
                }
            } catch (Throwable t) {
                Debug.log("Error Logging FireBaseEvent");
                t.printStackTrace();
            }
            /////////////////FIREBASE ANALYTICS END//////////////////////////////////////////////////

            /////////////////FACEBOOK START//////////////////////////////////////////////////////////
            try {
                if (facebookLogger != null) {
                    if (eventVal != -999) {
                        //facebook value sum logic
                        params2.putDouble("_valueToSum", eventVal);
                    }
                    // params2 is reused for the twin below: _valueToSum may be overwritten with
                    // the mapped value, and renamed keys are added without the prefix. The twin
                    // name here is mappedEvent, also without the prefix.
                    facebookLogger.logEvent(event, params2);
                    if (mappedEvent != null) {
                        if (valueToSumType != -999) {
                            //facebook value sum logic
                            params2.putDouble("_valueToSum", valueToSumType);
                        }
                        keys = paramNameMap.keys();
                        for (int i = 0; i < keys.length; i++) {
                            String key = (String) keys[i];
                            String name = (String) paramNameMap.get(key);
                            if (riParameters.containsKey(key)) {
                                params2.putString(name, (String) riParameters.get(key));
                            }
                        }
                        facebookLogger.logEvent(mappedEvent, params2);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            /////////////////FACEBOOK END/////////////////////////////////////////////////////////////

        } catch (Throwable t) {
            t.printStackTrace();
        }
        debugLog("----end----");
        // Runs after every sink, even when a sink threw, because each one catches its own errors.
        if (listener!=null){
            listener.onEventLogged();
        }
    }

    /**
     * Example: "session" becomes "ri_session". Names that start with "ri_" are unchanged and also
     * escape the "_ri" suffix rule.
     */
    static public void logRiEvent(String event, DictionaryKeyValue params, boolean backGroundEvent) {
        if(!event.startsWith("ri_")){
            event = "ri_" + event;
        }
        queueEvent(event, params, ExtensionManager.isActive, true, null);
    }

    /**
     * Expects {eventName: {field: value}}. Each top-level entry becomes one sv event, and empty
     * event or field names are skipped.
     */
    static public void logSvEventBatch(JSONObject data) {
        if (data != null) {
            try {
                JSONArray eventNameJsonArray = data.names();
                for (int idx = 0; idx < eventNameJsonArray.length(); idx++) {
                    String eventName = eventNameJsonArray.getString(idx);
                    if (eventName == null || eventName.isEmpty()) continue;
                    DictionaryKeyValue params = new DictionaryKeyValue();
                    JSONObject eventParams = data.getJSONObject(eventName);
                    JSONArray jsonArray = eventParams.names();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String field = jsonArray.getString(i);
                        if (field == null || field.isEmpty()) continue;
                        params.put(field, eventParams.getString(field));
                    }
                    logSvEvent(eventName, params, false);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Example: "score" becomes "sv_score". The "sv_" prefix also keeps logEventToProviders from
     * appending "_ri".
     */
    static public void logSvEvent(String eventName, DictionaryKeyValue params, boolean backGroundEvent) {
        if (!eventName.startsWith("sv_")) {
            eventName = "sv_" + eventName;//adding sv prefix to events coming from sv events batch analytics
        }
        queueEvent(eventName, params, ExtensionManager.isActive, true, null);
    }

    /**
     * Copies each parameter into a local map and writes it to the debug log, warning when there
     * are more than 10 parameters.
     */
    static public void logPaymentEvent(String productSKU, String paymentType, int quantity, double price, String currencyCode, String paymentState, DictionaryKeyValue dkv) {
        Debug.log("Analytics Manager log PaymentEvent - Overload: Explicit Parameters Flurry Analytics");
        Map map_flurry = new HashMap();
        if (dkv != null) {
            Object[] keys = dkv.keys();
            if (keys.length > 10) {
                Debug.log("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");
            }
            for (int i = 0; i < keys.length; i++) {
                map_flurry.put(keys[i].toString(), dkv.get(keys[i]).toString());
                Debug.log(keys[i] + " --> " + dkv.get(keys[i]));
            }
        }
    }


    /**
     * Gathers device, consent, referrer, volume, install time and launch intent data into one
     * ri_session_start event.
     */
    public static void logSessionStart() {
        DictionaryKeyValue dkv = new DictionaryKeyValue();
        dkv.put("osVersion", Build.VERSION.RELEASE);
        dkv.put("consent", consentGiven);
        dkv.put("campaign", InstallReferrerUtility.getInstance().getCampaignReferrer());
        dkv.put("volume", VolumeObserver.getVolume());
        if (ExtensionManager.installTimestamp != null) {
            dkv.put("install_timestamp", ExtensionManager.installTimestamp);
        }
        try {
            Intent intent = ExtensionManager.getLaunchIntent();
            if (intent != null) {
                if (intent.getDataString() != null) {
                    dkv.put("intent_data", intent.getDataString());
                }
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    JSONObject extrasJson = new JSONObject();
                    // Extras are stored as one JSON string. Values that cannot be put into the
                    // JSON object are skipped individually, so one bad extra does not drop the
                    // rest.
                    for (String key : extras.keySet()) {
                        try {
                            extrasJson.put(key, JSONObject.wrap(extras.get(key)));
                        } catch (Throwable e) {//skip values that cannot be stored
                            continue;
                        }
                    }
                    dkv.put("intent_extras", extrasJson.toString());
                }
            }
        } catch (Throwable t) {

        }
        // Reads volume again after the intent work so the logged value is the latest.
        dkv.put("volume", VolumeObserver.getVolume());//updating the volume once again before logging
        AnalyticsManager.logRiEvent("ri_session_start", dkv, false);
    }

    /**
     * Same pattern as the granted and denied variants: one RI event carrying permissionName.
     * Failures are only printed.
     */
    public static void logPermissionRequested(String permission) {
        try {
            DictionaryKeyValue dkv = new DictionaryKeyValue();
            dkv.put("permissionName", permission);
            AnalyticsManager.logRiEvent("ri_permission_requested", dkv, false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void logPermissionGranted(String permission) {
        try {
            DictionaryKeyValue dkv = new DictionaryKeyValue();
            dkv.put("permissionName", permission);
            AnalyticsManager.logRiEvent("ri_permission_granted", dkv, false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void logPermissionDenied(String permission) {
        try {
            DictionaryKeyValue dkv = new DictionaryKeyValue();
            dkv.put("permissionName", permission);
            AnalyticsManager.logRiEvent("ri_permission_denied", dkv, false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
