/*
 * Hides a promo ad's root layout when run and marks the ad HIDDEN, doing nothing if the layout or
 * the shared extra context is null.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.view.View;

import com.taltavik.riextensions.ExtensionManager;

class PromoAdHideRunnable implements Runnable {
    public PromoAdView view;

    @Override
    public void run() {
        try {
            if (PromoAdView.getRootLayout(view) != null && ExtensionManager.extraContext != null) {
                view.state = PromoAdView.State.HIDDEN;
                PromoAdView.getRootLayout(view).setVisibility(View.INVISIBLE);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
