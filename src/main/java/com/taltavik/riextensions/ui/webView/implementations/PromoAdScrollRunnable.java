/*
 * Scrolls the shared promo ad WebView left or right. It first tells the registered ad listener
 * which side was pressed, then calls the page's scroll function with "a" for left or "d" for
 * right.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;

class PromoAdScrollRunnable implements Runnable {
    public boolean isLeft;

    @Override
    public void run() {
        try {

            if (PromoAdView.instance != null && PromoAdView.getWebView(PromoAdView.instance) != null) {
                String key = "";
                if (isLeft) {
                    key = "a";
                } else {
                    key = "d";
                }
                if (PromoAnimationManager.adListener != null) {
                    if (isLeft)
                        PromoAnimationManager.adListener.onWebViewAction(PromoAnimationManager.PromoWebViewAction.LEFT_PRESSED, null);
                    else
                        PromoAnimationManager.adListener.onWebViewAction(PromoAnimationManager.PromoWebViewAction.RIGHT_PRESSED, null);
                }
                // This runs script in the page, so the page must define a global scroll function
                // taking that key.
                PromoAdView.getWebView(PromoAdView.instance).loadUrl("javascript:scroll(\"" + key + "\")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
