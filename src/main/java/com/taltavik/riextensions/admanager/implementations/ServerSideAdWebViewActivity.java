/*
 * Shows a server-sent HTML ad full screen in a WebView and hands control back to the game when it
 * ends. onCreate reads the ad URL from the launching intent, configures the WebView and loads the
 * ad, adding a file scheme for ads cached on the device. The page's JavaScript reaches back
 * through MyJSInterface to close the ad, log analytics, open links or dialogs, or stack another
 * instance of this activity. returnToGame is the single exit: it reports completion to AdManager
 * and finishes the activity when it loaded.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONObject;

public class ServerSideAdWebViewActivity extends Activity {
    Runnable delayedAction;
    int timer;
    /**
     * Holds the intent's URL, then the file-scheme form for local ads; the link filter and every
     * reload in onResume read this field.
     */
    String url;
    /**
     * Set only by the outer openURL and cleared by onResume, which treats coming back from a link
     * as the end of the ad.
     */
    private boolean urlOpened;
    private WebView webView;
    /**
     * Set when onCreate throws, so lifecycle methods that touch the WebView skip it, since webView
     * may still be null.
     */
    boolean isNotLoaded = false;

    private void logServerAd(String msg) {
        System.out.println("<SERVER_AD>" + msg);
    }
    private void deallocate() {

    }

    /**
     * Reflection keeps this a plain method call; if anything fails, the ad still shows with the
     * system bars visible.
     */
    private void hideNavigtionButtons() {
        try {
            // immersive sticky fullscreen, navigation hidden
            int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            Method method = View.class.getMethod("setSystemUiVisibility", int.class);

            method.invoke(webView, flags);
        } catch (Exception e) {
            Debug.log("Can't set immersive mode");
        }
    }

    private void openURL(String url) {
        Utility.openUrl(url);
        urlOpened = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        returnToGame();
    }

    @SuppressLint({"ClickableViewAccessibility", "JavascriptInterface"})
    @TargetApi(17)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the extras can't be read, the ad is reported complete and finishing starts, but the
        // method keeps going; a later exception lands in the outer catch and sets isNotLoaded.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_server_side_ad_web_view);

            //setting intents
            try {

                url = getIntent().getExtras().getString("url");
                timer = getIntent().getExtras().getInt("timer");

            } catch (Exception e) {
                e.printStackTrace();
                returnToGame();
            }

            // assign webview
            webView = findViewById(R.id.webView);

            hideNavigtionButtons();

            webView.getSettings().setJavaScriptEnabled(true);
            // Pages call the bridge methods as window.WebView.name(...); they run on a WebView
            // background thread rather than the UI thread.
            webView.addJavascriptInterface(new MyJSInterface(), "WebView");
            webView.getSettings().setDomStorageEnabled(true);
            // Only the ad cached on the device (loaded from its file path below) reads files.
            webView.getSettings().setAllowFileAccess(url.contains("serverAdLocal"));

            webView.setWebChromeClient(new WebChromeClientCustomPoster());

            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            // Cached resources are used even when stale, and the network is only used when nothing
            // is cached.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            // Reads the url field at navigation time, by which point local ads already carry the
            // file scheme.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Pages of other sites open outside, so the bridge stays with the ad's own pages.
                    if (!String.valueOf(request.getUrl().getHost()).equals(String.valueOf(Uri.parse(url).getHost()))) {
                        if (request.isForMainFrame()) {
                            Utility.openUrl(request.getUrl().toString());
                        }
                        return true;
                    }
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    logServerAd("Page Started :"+url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    logServerAd("Error : " + error);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    logServerAd("HTTP Error : " + errorResponse);
                }
            });

            if(url.contains("serverAdLocal")){
                url = "file://"+url;
            }

            logServerAd("webView.loadUrl() : "+url);

            webView.loadUrl(url);

        } catch (Exception e) {
            isNotLoaded = true;
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (webView != null) {
                // false clears only the in-memory cache, keeping disk files for the next load that
                // LOAD_CACHE_ELSE_NETWORK may read.
                webView.clearCache(false);
                webView.destroyDrawingCache();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isNotLoaded) {
            webView.onPause();
        }
    }

    @TargetApi(17)
    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first right after onCreate, reloads url, so a returning user
        // sees the ad from its start; the settings are applied again before that load.
        if (!isNotLoaded) {
            webView.onResume();
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.loadUrl(url);
        }
        if (urlOpened == true) {
            returnToGame();
            urlOpened = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Immersive sticky bars can reappear after a dialog or system overlay, so the flags are
        // applied again each time focus comes back.
        if (hasFocus) {
            hideNavigtionButtons();
        }
    }

    public void returnToGame() {
        // Reported even when the ad failed to load, so the game always gets its completion
        // callback; only a loaded activity finishes itself.
        AdManager.onAdShowComplete();

        if (!isNotLoaded) {
            deallocate();
            finish();
        }
    }

    public class MyJSInterface {
        /**
         * Keys are trimmed and each value is turned to text, so {" level ": 3} puts "level" → "3",
         * and a nested object is stored as its JSON text. Bad JSON is logged, leaving whatever
         * pairs were added before the failure.
         */
        private void parseJSON(String content, DictionaryKeyValue dictionary) {
            try {
                JSONObject jObject = new JSONObject(content);

                Iterator<?> keys = jObject.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    Debug.log("<ServerSideAdWebView> putting param key " + (key + "").trim());
                    Debug.log("<ServerSideAdWebView> putting param value " + jObject.get(key));
                    dictionary.put((key + "").trim(), jObject.get(key) + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void cancel() {
            logServerAd("CANCEL CLICKED");
            returnToGame();
        }

        @JavascriptInterface
        public void logAnalyticsEvent(String eventName, String analyticsData) {
            Debug.log("<ServerSideAdWebView> " + eventName);
            Debug.log("<ServerSideAdWebView> " + analyticsData);
            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            parseJSON(analyticsData, dictionary);
            // Appending "" turns a null event name into the text "null" rather than passing null
            // on.
            AnalyticsManager.logRiEvent(eventName + "", dictionary, false);
        }

        @JavascriptInterface
        public void openURL(String url) {
            Utility.openUrl(url);
        }

        /**
         * Starts another instance of this activity on top, from the app's main activity, with its
         * own URL and a large timer value.
         */
        @JavascriptInterface
        public void openURLInWebView(String url) {
            try {

                android.content.Intent intent = new Intent((Activity) ExtensionManager.activity, ServerSideAdWebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("timer", 99999);
                ((Activity) ExtensionManager.activity).startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showMessage(String message, String title, String[] buttons) {
            try {

                DialogboxManager.showDialog(1, title, message, buttons, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void videoClicked(String url) {
            logServerAd("VIDEO CLICKED");
            // Resolves to this class's own openURL, not the activity's, so urlOpened is left
            // untouched.
            openURL(url);
        }

        @JavascriptInterface
        public void videoEnded() {
            logServerAd("Video Ended");
        }
    }

    public class WebChromeClientCustomPoster extends WebChromeClient {
        private WebChromeClientCustomPoster() {
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A new ARGB_8888 bitmap starts fully transparent, so video elements show a blank
            // poster before playback instead of a placeholder image.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }
}
