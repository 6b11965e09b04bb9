/*
 * Shows a promo ad's root layout when run, marks the ad SHOWING and raises it above its siblings;
 * it is skipped when the layout or the shared extra context is null.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.view.View;

import com.taltavik.riextensions.ExtensionManager;

class PromoAdShowRunnable implements Runnable {
    public PromoAdView view;

    @Override
    public void run() {
        try {
            if (PromoAdView.getRootLayout(view) != null && ExtensionManager.extraContext != null) {
                view.state = PromoAdView.State.SHOWING;
                PromoAdView.getRootLayout(view).setVisibility(View.VISIBLE);
                PromoAdView.getRootLayout(view).bringToFront();

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
