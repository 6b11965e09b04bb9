/*
 * Thin static wrappers over Utility and ExtensionManager give the agent device, country and stored
 * values, and sendRequest makes one blocking HTTP call. client is shared static state: until
 * setClient runs, the agent cannot touch its events file.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.badlogic.gdx.utils.StreamUtils;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Device details, stored values and HTTP for the analytics agent.
 */
public class RIAnalyticsHelper {
    public static AnalyticsClient client;

    public static void setClient(AnalyticsClient analyticsClient) {
        client = analyticsClient;
    }

    public static String getCountryISO() {
        // A non-empty country from ExtensionManager wins; otherwise the default locale's country
        // is used, which can itself be empty.
        if (ExtensionManager.country != null && !ExtensionManager.country.isEmpty()) {
            return ExtensionManager.country;
        }
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceModel() {
        // getDeviceModel returns the manufacturer and getDeviceSubModel the model, so callers must
        // not swap them.
        return Utility.getManufacturer();
    }

    public static String getDeviceSubModel() {
        return Utility.getDeviceModel();
    }

    public static String getStoredValue(String key, String defaultValue) {
        return Utility.getExtensionString(key, defaultValue);
    }

    public static void storeValue(String key, String value) {
        Utility.putExtensionString(key, value);
    }

    public static DictionaryKeyValue getDefaultParams() {
        return Utility.getDefaultParams();
    }

    public static String encodeParams(DictionaryKeyValue params) {
        return Utility.buildQueryString(params);
    }

    /**
     * Sends the data as a form body (or as the query of a GET) and returns the response body, or
     * null when the request fails or the status is not 2xx.
     */
    public static String sendRequest(String url, int connectTimeout, int readTimeout, String data, String method) {
        HttpURLConnection connection = null;
        try {
            boolean get = "GET".equalsIgnoreCase(method);
            // For GET, non-empty data is appended after "?" as it is, e.g. url u and data a=1 give
            // u?a=1; no encoding is done here.
            connection = (HttpURLConnection) new URL(get && data != null && !data.isEmpty() ? url + "?" + data : url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // Any other method string is passed unchanged, and an invalid one throws into the
            // catch and gives null.
            connection.setRequestMethod(get ? "GET" : method);
            // Only non-GET calls with data write a body; a POST with null data sends none.
            if (!get && data != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data.getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            // Only 200 to 299 pass: 204 returns its body, while 301 or 500 give null.
            if (status < 200 || status >= 300) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // 4096 is only the expected size; longer bodies are still read whole.
                return StreamUtils.copyStreamToString(in, 4096, "UTF-8");
            }
        } catch (Exception e) {
            // Every failure, from a malformed URL to a timeout, ends here as null, so callers
            // cannot tell the causes apart.
            RIAnalyticsDebug.log("request failed " + e, "RIAnalyticsHelper");
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, releasing the connection.
                connection.disconnect();
            }
        }
    }
}
