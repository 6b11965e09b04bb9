package com.taltavik.riextensions.ui.webView.implementations;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.utilities.Utility;

class PromoAdWebClient extends WebViewClient {


    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {


    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        try {
            if (url.contains("market://") || url.contains("amzn://")) {
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.openUrl(url);
                    }
                });
                // Returning true stops the WebView from loading the store link itself.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


}
