/*
 * Helpers run on one parsed ad-server response for a spot. Each reads one top-level field
 * (log_data, store_data or name), uses the cache and spot names only for tester logging, and
 * catches every exception into Debug.logException, so a bad field does not stop the caller.
 * storeResponseData orders keys through orderKeysAsInResponse, which scans the raw response text
 * with indexOfJsonKey to find where each key first appears as a key.
 */
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Post-processing of a parsed ad-server response: key ordering ([orderKeysAsInResponse]),
 * stored data ([storeResponseData]), analytics ([logResponseData]) and the spot-name check
 * ([warnOnSpotNameMismatch]).
 */
public class ServerSideResponseUtils {

    /**
     * Returns the index at which the json key `"`+key`":` appears in the raw response, or
     * Integer.MAX_VALUE if it does not.
     *
     * <p>The needle only counts when followed by optional whitespace and `:`, so an occurrence
     * of the quoted text on the value side of an entry is skipped.
     */
    private static int indexOfJsonKey(String response, String key) {
        // Example: in {"name":"id","id":3}, the first "\"id\"" is at 8 but is followed by ',', so
        // scanning resumes at 12 and returns 13. The first match anywhere in the text wins, even
        // one inside another nested object.
        String needle = '\"' + key + '\"';
        int from = 0;

        int index;
        while ((index = response.indexOf(needle, from)) >= 0) {
            int afterQuote = index + needle.length();

            for (int i = afterQuote; i < response.length(); i++) {
                if (!Character.isWhitespace(response.charAt(i))) {

                    if (response.charAt(i) == ':') {
                        return index;
                    }

                    break;
                }
            }

            // Resuming after the matched needle always moves the search forward, so the loop ends.
            from = afterQuote;
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Reports the event names of the response's `log_data` to the tester log and passes
     * `log_data` to [AnalyticsManager#logSvEventBatch].
     */
    public static void logResponseData(String cacheName, String spotName, JSONObject jsonResponse) {
        try {

            if (jsonResponse == null || !jsonResponse.has("log_data") || jsonResponse.isNull("log_data")) {
                return;
            }

            Object rawLogData = jsonResponse.get("log_data");
            // A log_data sent as a JSON-encoded string is parsed into an object; any other type
            // throws and is logged.
            JSONObject logData = rawLogData instanceof JSONObject ? (JSONObject) rawLogData : new JSONObject(rawLogData.toString());

            JSONArray keys = logData.names();

            // An empty object has no names, so nothing is reported or sent.
            if (keys == null || keys.length() == 0) {
                return;
            }

            StringBuilder eventNames = new StringBuilder();

            for (int i = 0; i < keys.length(); i++) {
                if (i > 0) {
                    eventNames.append(",");
                }

                // Names are comma-joined, e.g. "ad_view,ad_click".
                eventNames.append(keys.optString(i));
            }

            ServerSideAdCacheManager.logLogDataForTester(cacheName, spotName, eventNames.toString());

            // The whole log_data object is passed on, not just the names.
            AnalyticsManager.logSvEventBatch(logData);

        } catch (Exception e) {
            Debug.logException("ServerSideResponseUtils->logResponseData", e);
        }
    }

    /**
     * Returns the keys of responseAsMap in the order they appeared in responseString.
     * Keys it cannot place sort last; if ordering fails the keys are returned as collected.
     */
    public static ArrayList<String> orderKeysAsInResponse(final String responseString, JSONObject responseAsMap) {
        ArrayList<String> keyList = new ArrayList<String>();

        if (responseAsMap != null) {

            Iterator<?> keys = responseAsMap.keys();
            while (keys.hasNext()) {
                keyList.add((String) keys.next());
            }

            if (responseString != null) {
                try {

                    Collections.sort(keyList, new Comparator<String>() {
                        @Override
                        public int compare(String key0, String key1) {

                            // Each comparison rescans the raw text twice. Keys that are not found
                            // get Integer.MAX_VALUE, compare equal and, since the sort is stable,
                            // keep their collected order at the end. Example: for {"b":1,"a":2}, b
                            // is at 1 and a at 7, giving [b, a].
                            int indexKey0 = indexOfJsonKey(responseString, key0);
                            int indexKey1 = indexOfJsonKey(responseString, key1);

                            if (indexKey0 < indexKey1) {
                                return -1;
                            } else if (indexKey0 == indexKey1) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                    });

                } catch (Exception e) {
                    Debug.logException("ServerSideResponseUtils->orderKeysAsInResponse", e);
                }
            }

        }

        return keyList;
    }

    /**
     * Stores the response's `store_data` values via [RemoteConfigManager#storeConfigData],
     * in the order the keys appear in the response.
     */
    public static void storeResponseData(String cacheName, String spotName, JSONObject jsonResponse, String responseString) {
        try {

            if (jsonResponse == null || !jsonResponse.has("store_data") || jsonResponse.isNull("store_data")) {
                return;
            }

            Object storeData = jsonResponse.get("store_data");
            JSONObject storeDataMap = storeData instanceof JSONObject ? (JSONObject) storeData : new JSONObject(storeData.toString());
            ArrayList<String> keyList = orderKeysAsInResponse(responseString, storeDataMap);

            for (int k = 0; k < keyList.size(); k++) {
                String key = keyList.get(k);
                // String.valueOf makes numbers plain text such as "3", nested objects JSON text,
                // and a JSON null "null".
                String value = String.valueOf(storeDataMap.get(key));
                // Keys are stored one by one, so an exception part way through leaves the earlier
                // keys stored and skips the rest.
                RemoteConfigManager.storeConfigData(key, value);
                ServerSideAdCacheManager.logStoreDataForTester(cacheName, spotName, key, value);
            }
        } catch (Exception e) {
            Debug.logException("ServerSideResponseUtils->storeResponseData", e);
        }
    }

    /**
     * Reports to the tester log when the response's `name` does not match the spot being
     * processed.
     */
    public static void warnOnSpotNameMismatch(String cacheName, String spotName, JSONObject jsonResponse) {
        try {
            if (jsonResponse == null || spotName == null) {
                return;
            }

            if (!jsonResponse.has("name") || jsonResponse.isNull("name")) {
                return;
            }

            // getString also accepts non-string values, e.g. 5 becomes "5". The comparison is
            // exact and case-sensitive.
            Object name = jsonResponse.getString("name");
            if (!spotName.equals(name)) {
                ServerSideAdCacheManager.logSpotNameMismatchForTester(cacheName, spotName, String.valueOf(name));
            }

        } catch (Exception ex) {
            Debug.logException("ServerSideResponseUtils->warnOnSpotNameMismatch", ex);
        }
    }
}
