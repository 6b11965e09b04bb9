/*
 * Loads the URL from the "url" intent extra into a JavaScript-enabled WebView and exposes a bridge
 * object to the page under the name "WebView". Through it the page can close the activity, open
 * links outside or in the ad web view activity, log analytics events and show native dialogs. The
 * back key first walks back through the WebView's history and leaves the activity only once there
 * is none.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONObject;

public class WebViewActivity extends Activity {

    public WebView webView;
    public String url;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        try {
            // With no extras, getExtras returns null and the lookup throws. The activity is then
            // asked to finish, though the rest of onCreate still runs.
            Bundle extras = getIntent().getExtras();

            url = extras.getString("url");

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        webView = (WebView) findViewById(R.id.web_view);

        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches MyJSInterface through the global object named "WebView"; only its
        // @JavascriptInterface methods are visible there.
        webView.addJavascriptInterface(new MyJSInterface(this), "WebView");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history first. For example, after two link taps, two backs
        // return to the start page and a third leaves through the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }


    /**
     * JS interface from web view page to native activity
     */
    public class MyJSInterface {

        public WebViewActivity activity;

        public MyJSInterface(WebViewActivity act) {
            activity = act;
        }


        @JavascriptInterface
        public void videoEnded() {


        }

        @JavascriptInterface
        public void videoClicked(String url) {
            // Clicked video links get the same referrer handling and opening as openURL.
            openURL(url);
        }


        @JavascriptInterface
        public void setBackKeyStatus(boolean masterCanHandle) {


        }

        /**
         * closes this activity
         */
        @JavascriptInterface
        public void cancel() {
            finish();
        }

        /**
         * opens url
         *
         * @param url string
         */
        @JavascriptInterface
        public void openURL(String url) {
            try {
                // Store links record a referrer before opening, and a failure there is ignored so
                // the link still opens.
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
                // Launches through the shared host activity, which must be an Activity; failures
                // are only logged.
                Intent browserIntent = new Intent((Activity) ExtensionManager.activity, ServerSideAdWebViewActivity.class);
                browserIntent.putExtra("url", url);
                browserIntent.putExtra("timer", 99999);
                ((Activity) ExtensionManager.activity).startActivity(browserIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Copies keys the same way as the promo bridge, plus a debug line per key and value. Each
         * value is stored as text, so a nested object becomes its JSON text.
         */
        public final void addParamsFromJson(String params, DictionaryKeyValue map) {
            try {
                JSONObject json = new JSONObject(params);
                Iterator i = json.keys();
                while (i.hasNext()) {
                    Object key = i.next();
                    Debug.log("<ServerSideAdWebView> putting param key " + ("" + key).trim());
                    Debug.log("<ServerSideAdWebView> putting param value " + json.get("" + key));
                    map.put(("" + key).trim(), json.get("" + key) + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * @param eventName String
         * @param params    string in json
         */
        @JavascriptInterface
        public void logAnalyticsEvent(String eventName, String params) {

            Debug.log("<ServerSideAdWebView> " + eventName);
            Debug.log("<ServerSideAdWebView> " + params);
            DictionaryKeyValue map = new DictionaryKeyValue();
            addParamsFromJson(params, map);

            // Unlike the promo bridge, this sends to logEvent rather than logSvEvent.
            AnalyticsManager.logEvent(eventName + "", map, false);
        }

        /**
         * shows native ui alert
         *
         * @param title                title
         * @param description          desc
         * @param buttonTextsarray     btn texts
         */
        @JavascriptInterface
        public void showMessage(String title, String description, String[] buttonTextsarray) {
            try {
                DialogboxManager.showDialog(1, title, description, buttonTextsarray, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
