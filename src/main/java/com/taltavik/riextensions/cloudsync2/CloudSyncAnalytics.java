/*
 * Sends the cloud sync's analytics events, each one also written to the debug log, with string
 * parameters built in plain maps. Sign-ins, sign-outs and sync passes keep their start time in the
 * static fields when they begin, and the matching end event turns it into a "time" parameter in
 * seconds. Server replies are reduced to their "status" word by putResponse. The whole reply is
 * attached only when showServerResponseInAnalytics is on. initialize must run before the timings
 * can be trusted, since the maps and the sync start outlive a session.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Analytics events of the cloud sync: sync passes and their server replies, sign-in and sign-out
 * per provider ("Google", "Amazon", "Facebook"), conflicts, restores and timeouts.
 */
public class CloudSyncAnalytics {
    /** Set by the remote app config; when true the server reply is sent with the events. */
    public static boolean showServerResponseInAnalytics = false;

    // start times (ms) of the sign-ins and sign-outs in progress, by provider, and of the last sync pass
    public static DictionaryKeyValue<String, Long> signInStartTimes = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<String, Long> signOutStartTimes = new DictionaryKeyValue<>();
    public static long syncStartTime;

    /** Called once analytics is up: forgets the timings of an earlier session. */
    public static void initialize() {
        // New maps drop any start left by a sign-in or sign-out that never reported its end, and a
        // zero syncStartTime makes onUploadResponse leave out "time" until the next onSyncStarted.
        signInStartTimes = new DictionaryKeyValue<>();
        signOutStartTimes = new DictionaryKeyValue<>();
        syncStartTime = 0;
    }

    /**
     * Every event except the installation id one passes through here, so each is logged locally
     * and then handed to AnalyticsManager with its last argument false.
     */
    public static void log(String event, DictionaryKeyValue params) {
        CloudSyncUtils.log("analytics " + event + " " + params, CloudSyncAnalytics.class);
        AnalyticsManager.logEvent(event, params, false);
    }

    /**
     * A null info still gives an empty map that callers go on filling; "trigger" is put only when
     * the info has one.
     */
    public static DictionaryKeyValue infoParams(SendPrefsToCloudInfo info) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        if (info != null) {
            params.put("description", info.getDescription());
            String trigger = info.getTriggerName();
            if (trigger != null) params.put("trigger", trigger);
        }
        return params;
    }

    public static void putResponse(DictionaryKeyValue params, String response) {
        // The status word of the reply is always sent; the whole reply only when enabled.
        String status = "noResponse";
        if (response != null) {
            // A reply {"status":"ok"} gives "ok"; when parseJson gives null or the JSON has no
            // "status" key, the status is "unparsable"; a null reply keeps "noResponse".
            JsonValue json = CloudSyncManager.parseJson(response);
            status = json != null && json.has("status") ? json.getString("status", "") : "unparsable";
        }
        params.put("status", status);
        if (showServerResponseInAnalytics && response != null) params.put("response", response);
    }

    public static long secondsSince(DictionaryKeyValue<String, Long> startTimes, String provider) {
        // The start is removed, so each start times one end only. Example: start 10000 ms, now
        // 12500 ms gives 2 (integer division). An end with no start, or a second end, gives -1.
        Long start = startTimes.remove(provider);
        return start == null ? -1 : (System.currentTimeMillis() - start) / 1000;
    }

    /** A sync pass is about to post the prefs. */
    public static void onSyncStarted(SendPrefsToCloudInfo info) {
        syncStartTime = System.currentTimeMillis();
        log("cloudSync_started", infoParams(info));
    }

    /** A sync pass failed; response is the server reply, "noInternet", or null. */
    public static void onSyncFailed(String response) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        // "noInternet" is not a server reply; parsing it would report "unparsable", so it becomes
        // the status directly.
        if ("noInternet".equals(response)) params.put("status", "noInternet");
        else putResponse(params, response);
        log("cloudSync_failed", params);
    }

    /** An upload got its reply (null when it failed to reach the server). */
    public static void onUploadResponse(String response, SendPrefsToCloudInfo info) {
        DictionaryKeyValue params = infoParams(info);
        putResponse(params, response);
        // Whole seconds since onSyncStarted; left out when no pass has started since initialize
        // reset the start to 0.
        if (syncStartTime > 0) params.put("time", "" + (System.currentTimeMillis() - syncStartTime) / 1000);
        log("cloudSync_response", params);
    }

    /** The prefs zip is being built and posted. */
    public static void onUploadStarted(SendPrefsToCloudInfo info) {
        log("cloudSync_uploadStarted", infoParams(info));
    }

    /** The server answered "ok": the local data is the newest. */
    public static void onUploadSuccess(SendPrefsToCloudInfo info) {
        log("cloudSync_uploadSuccess", infoParams(info));
    }

    /** The server holds newer data: it is about to be restored. */
    public static void onCloudDataRestoring() {
        log("cloudSync_restoringData", new DictionaryKeyValue());
    }

    /** The server asked for the local storage to be cleared. */
    public static void onClearStorage() {
        log("cloudSync_clearStorage", new DictionaryKeyValue());
    }

    /** Data of several devices was found: the player is asked which to keep. */
    public static void onConflictDetected() {
        log("cloudSync_conflictDetected", new DictionaryKeyValue());
    }

    /**
     * Goes straight to AnalyticsManager, so it writes no debug line and forwards backgroundEvent
     * as given.
     */
    public static void onInstallationIdTracked(String installationId, boolean backgroundEvent) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("installationId", installationId);
        AnalyticsManager.logEvent("cloudSync_installationId", params, backgroundEvent);
    }

    public static void onSignInStarted(String provider) {
        // A second start for the same provider replaces the first, so the end is timed from the
        // latest start.
        signInStartTimes.put(provider, System.currentTimeMillis());
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("provider", provider);
        log("cloudSync_signInStarted", params);
    }

    public static void onSignInFailed(String provider, String error) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("provider", provider);
        // The concatenation turns a null error into the text "null" instead of a null parameter.
        params.put("error", "" + error);
        params.put("time", "" + secondsSince(signInStartTimes, provider));
        log("cloudSync_signInFailed", params);
    }

    /** dataRestored: the cloud held data for this account that replaces the local data. */
    public static void onSignInSuccess(String provider, boolean dataRestored) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("provider", provider);
        params.put("dataRestored", "" + dataRestored);
        params.put("time", "" + secondsSince(signInStartTimes, provider));
        log("cloudSync_signInSuccess", params);
    }

    public static void onSignOutStarted(String provider) {
        signOutStartTimes.put(provider, System.currentTimeMillis());
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("provider", provider);
        log("cloudSync_signOutStarted", params);
    }

    public static void onSignOutFailed(String provider, boolean fromUser) {
        logSignOutEnd("cloudSync_signOutFailed", provider, fromUser);
    }

    public static void onSignOutSuccess(String provider, boolean fromUser) {
        logSignOutEnd("cloudSync_signOutSuccess", provider, fromUser);
    }

    /**
     * Both sign-out outcomes share this; the start time is consumed either way.
     */
    public static void logSignOutEnd(String event, String provider, boolean fromUser) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("provider", provider);
        params.put("fromUser", "" + fromUser);
        params.put("time", "" + secondsSince(signOutStartTimes, provider));
        log(event, params);
    }

    /** The client gave up waiting and the pass was stopped. */
    public static void onTimeOut() {
        log("cloudSync_timeOut", new DictionaryKeyValue());
    }
}
