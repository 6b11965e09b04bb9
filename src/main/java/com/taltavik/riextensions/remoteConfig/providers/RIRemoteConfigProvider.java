/*
 * Copies remote config key-value pairs out of a JSON payload into a dictionary, and can refetch
 * the payload from a backend. fetchAndActivate runs parseParams and then the inherited
 * onFetchCompleted, and reports the step to InitTracker as started and then as success or failed.
 * refetch runs fetchRemoteConfigString on a new thread, and fetchRemoteConfig posts parameters
 * built by Utility and returns the response text or null.
 */
package com.taltavik.riextensions.remoteConfig.providers;

import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.remoteConfig.RemoteConfigProviderAbstract;
import com.taltavik.riextensions.remoteConfig.RemoteConfigRefetchListener;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONObject;

public class RIRemoteConfigProvider extends RemoteConfigProviderAbstract {
    @Override
    public void fetchAndActivate(JSONObject jsonObject, DictionaryKeyValue params) {
        try {
            InitTracker.onModuleStart("RC.fetchAndActivate");
            // parseParams catches its own errors, so a failed status here comes from
            // onFetchCompleted or a tracker call.
            parseParams(jsonObject, params);
            onFetchCompleted();
            InitTracker.onModuleComplete("RC.fetchAndActivate", InitTracker.status.success);
        } catch (Exception e) {
            InitTracker.onModuleComplete("RC.fetchAndActivate", InitTracker.status.failed);
        }
    }

    /**
     * Expects {"remote_config": {"params": {...}}}; for
     * {"remote_config":{"params":{"a":"1","b":"2"}}} it puts a to 1 and b to 2. Null data or a
     * missing "remote_config" key leaves params untouched, and an error partway through the loop
     * is only logged, so keys copied before it stay.
     */
    public void parseParams(JSONObject data, DictionaryKeyValue params) {

        if (data != null && data.has("remote_config")) {
            try {
                JSONObject jValueObject = data.getJSONObject("remote_config").getJSONObject("params");
                JSONArray jsonArray = jValueObject.names();
                if (jsonArray == null) {
                    return;
                }
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    String key = jsonArray.getString(i);
                    String value = jValueObject.getString(key);
                    params.put(key, value);
                }
            } catch (Exception e) {
                log("RI_RemoteConfig", "Error while parsing data");
            }
        }
    }

    /**
     * Fetches the remote config again on a background thread and hands it to the listener. The
     * listener may be null, in which case the result is dropped.
     */
    public void refetch(final RemoteConfigRefetchListener listener) {
        // Each call starts its own thread, and the listener is called on that thread rather than
        // on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = fetchRemoteConfigString();
                try {
                    // Text that doesn't parse as a JSON object throws here and is reported through
                    // onRefetchFailed.
                    JSONObject remoteConfig = new JSONObject(response);
                    if (listener != null) {
                        listener.onRefetchCompleted(remoteConfig, "Refetch Completed");
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onRefetchFailed();
                    }
                }
            }
        }).start();
    }

    public static String fetchRemoteConfigString() {
        return fetchRemoteConfig();
    }

    public static String fetchRemoteConfig() {
        String strUrl = "https://backend.example/BackendManager/BackendManager.php";


        String response;
        try {
            // The map from Utility.getParams(true) is encoded as a query string and passed as the
            // request parameters of the POST.
            String params = Utility.buildQueryString(Utility.getParams(true));
            response = Utility.postAndCacheResponse(strUrl, params, "POST", 101);
        } catch (Exception ignored) {
            return null;
        }
        if (response != null) {
            return response;
        }
        return null;
    }
}
