/*
 * Holds the promo ad's WebView, its root and overlay layouts, and a state flag, with one shared
 * instance that the JS bridge and the scroll runnable reach. The show and hide runnables move the
 * state between SHOWING and HIDDEN. Dismiss, run on the UI thread, removes the root layout from
 * the shared extra context, clears the ad listener and destroys the WebView. As a lifecycle
 * listener it pauses and resumes the WebView along with the host.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Controller of the promo ad WebView.
 */
public class PromoAdView implements LifeCycleEventListener {
    /**
     * Shared instance read by the JS bridge and the scroll runnable; it may be null.
     */
    public static PromoAdView instance;


    public WebView webView;
    public State state;
    public RelativeLayout rootLayout;
    public RelativeLayout overlayLayout;


    /**
     * Static accessors used by the runnables; each throws NullPointerException if given a null
     * view.
     */
    public static RelativeLayout getRootLayout(PromoAdView view) {
        return view.rootLayout;
    }

    public static void destroyWebViewOf(PromoAdView view) {
        view.destroyWebView();
    }

    public static RelativeLayout setOverlayLayout(PromoAdView view, RelativeLayout layout) {
        view.overlayLayout = layout;
        return layout;
    }

    public static WebView getWebView(PromoAdView view) {
        return view.webView;
    }

    public final void destroyWebView() {
        if (webView != null) {
            ((RelativeLayout) ExtensionManager.extraContext).removeView(rootLayout);
            webView.removeAllViews();
            webView.clearCache(false);
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
    }

    public enum State {
        INITIALIZED,
        SHOWING,
        HIDDEN,
        DISMISSED,
        LOADED;

        public static State[] allStates() {
            return new State[]{INITIALIZED, SHOWING, HIDDEN, DISMISSED, LOADED};
        }

    }

    public class WebChromeClientCustomPoster extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            // Returns a blank 10x10 bitmap as the poster for videos that have none.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

    }

    /**
     * State is checked here and again on the UI thread because it can change between posting and
     * running. A second dismiss finds DISMISSED and does nothing.
     */
    public void dismiss() {
        if (state == State.SHOWING && rootLayout != null) {
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (state == State.SHOWING && rootLayout != null && ExtensionManager.extraContext != null) {
                            ((RelativeLayout) ExtensionManager.extraContext).removeView(rootLayout);
                            state = State.DISMISSED;
                            PromoAnimationManager.adListener = null;
                            destroyWebView();
                            overlayLayout = null;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onPause(Object state) {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public void onResume(Object state) {
        if (webView != null) {
            webView.onResume();
            // Set again on every resume so media can play without a tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }

    @Override
    public void onBackKey(Object state) {
    }

    @Override
    public void onExit(Object state) {

    }
    @Override
    public void onFocusChanged(boolean hasFocus,String x)
    {

    }
}
