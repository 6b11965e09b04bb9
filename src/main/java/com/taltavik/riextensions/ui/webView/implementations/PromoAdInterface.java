/*
 * Exposes methods that script in the promo ad page can call to close the ad, open links, open a
 * link in the ad web view activity, log analytics events and show a native dialog. Each one
 * forwards to a shared static manager or to the host activity.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONObject;

public class PromoAdInterface {

    /**
     * Copies each top-level key of the JSON text into the map, trimmed, with its value as text;
     * for example {" lvl":3} gives "lvl" -> "3". Bad JSON is logged and stops the copy.
     */
    public final void addParamsFromJson(String params, DictionaryKeyValue map) {
        try {
            JSONObject json = new JSONObject(params);
            Iterator i = json.keys();
            while (i.hasNext()) {
                Object key = i.next();
                // The lookup uses the untrimmed key, because that is the key the JSON actually
                // holds.
                map.put(("" + key).trim(), json.get("" + key) + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void closeAd() {
        // Uses the shared instance; dismiss acts only while the ad is SHOWING.
        PromoAdView.instance.dismiss();
    }

   
    @JavascriptInterface
    public void openURL(String url) {
        try {
            // Store links are first passed to the install referrer provider. Any failure there is
            // ignored so the link still opens.
            if (url != null && (url.contains("market://") || url.contains("amzn://"))) {
                ExtensionManager.installReferrerProvider.storeReferrer(url, "default", true);
            }
        } catch (Exception ignored) {

        }

        Utility.openUrl(url);
    }


    /**
     * opens url in a webview
     *
     * @param url string
     */
    @JavascriptInterface
    public void openURLInWebView(String url) {

        try {
            Intent browserIntent = new Intent((Activity) ExtensionManager.activity, ServerSideAdWebViewActivity.class);
            browserIntent.putExtra("url", url);
            browserIntent.putExtra("timer", 99999);
            ((Activity) ExtensionManager.activity).startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  
    @JavascriptInterface
    public void logAnalyticsEvent(String eventName, String params) {

        DictionaryKeyValue map = new DictionaryKeyValue();
        addParamsFromJson(params, map);

        // Appending "" turns a null event name into the text "null" instead of passing null on.
        AnalyticsManager.logSvEvent(eventName + "", map, false);
    }

    
    @JavascriptInterface
    public void showMessage(String title, String description, String[] buttonTextsarray) {
        try {
            DialogboxManager.showDialog(1, title, description, buttonTextsarray, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @JavascriptInterface
    public void resizeNativeAd(String success) {
    }
}
