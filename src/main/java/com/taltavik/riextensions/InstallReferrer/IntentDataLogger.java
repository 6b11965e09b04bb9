/*
 * Turns the query parameters of the launching activity's app-link URI into an attribution string
 * and logs it as a deeplink_attribution_success event. Only URIs whose path contains "applinks"
 * are handled, and each handled run is reported to the init tracker as started, then as success or
 * failed. The string persists in storage between launches, so parameters from earlier links
 * accumulate, while a key=value pair already present is not added twice.
 */
package com.taltavik.riextensions.InstallReferrer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Set;

public class IntentDataLogger {

    /**
     * Accumulates "key=value&" pairs and is reloaded from storage at the start of every
     * logIntentDeeplink call.
     */
    public static String attributionParams = "";

    public static void logIntentDeeplink() {
        attributionParams = Storage.getString("deeplink_attribution", "");
        try {
            Intent intent = ((Activity) ExtensionManager.activity).getIntent();
            if (intent != null && intent.getData() != null) {
                Uri uri = intent.getData();

                if (uri.getPath() != null &&  uri.getPath().contains("applinks")) {
                    InitTracker.onModuleStart("deeplink");
                    try {
                        Set<String> queryParams = intent.getData().getQueryParameterNames();
                        for (String key : queryParams) {
                            appendQueryParam(key, uri);
                        }
                        // Stored with its trailing "&" and before the path is added, so the saved
                        // form holds only query pairs.
                        Storage.putString("deeplink_attribution", attributionParams);
                        if (!attributionParams.equals("")) {
                            if (attributionParams.endsWith("&")) {
                                attributionParams = attributionParams.substring(0, attributionParams.length() - 1);
                            }
                            if (!(attributionParams.contains("pathString"))) {
                                // For path "/applinks/x" and query "a=1&b=2" with nothing stored,
                                // the logged value is "a=1&b=2&pathString=/applinks/x".
                                attributionParams = attributionParams + "&" + "pathString=" + uri.getPath();
                            }
                            logDeeplinkAttribution(attributionParams);
                        }
                        InitTracker.onModuleComplete("deeplink", InitTracker.status.success);
                    } catch (Exception e) {
                        InitTracker.onModuleComplete("deeplink", InitTracker.status.failed);
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("CAMPAIGN error ");
            e.printStackTrace();
        }
    }

    public static void logDeeplinkAttribution(String installReferrer) {
        DictionaryKeyValue attributionMap = new DictionaryKeyValue();

        attributionMap.put("attribution", installReferrer);

        AnalyticsManager.logRiEvent("deeplink_attribution_success", attributionMap, false);
    }

    public static void appendQueryParam(String key, Uri uri) {
        // getQueryParameter gives the decoded first value for the key.
        String queryKeyValuePair = key + "=" + uri.getQueryParameter(key);
        // The pair is matched as a substring of the whole string, so a pair stored from an earlier
        // link is not repeated.
        if (!(attributionParams.contains(queryKeyValuePair))) {
            attributionParams = attributionParams + queryKeyValuePair + "&";
        }
    }
}
