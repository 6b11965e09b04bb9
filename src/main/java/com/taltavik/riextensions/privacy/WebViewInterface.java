/*
 * Receives the user's consent choice from JavaScript running in a WebView and applies it to
 * ExtensionManager's shared consent flag. Only the first report is acted on. With restartOnChange
 * set, a changed choice leads to a restart dialog whose button recreates the activity; otherwise
 * consent-dependent initialisation starts at once. Afterwards the permission dialog is dismissed.
 */
package com.taltavik.riextensions.privacy;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.Dialogbox;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Utility;

public class WebViewInterface implements DialogboxListener{
    public WebView webView;
    public boolean restartOnChange;
    /**
     * Starts false and becomes true on the first consent report, after which every later report is
     * ignored.
     */
    public boolean consentReceived;
    public Dialogbox restartDialog;
    public WebViewInterface(WebView webView, boolean shouldRestart){
        this.webView=webView;
        this.restartOnChange = shouldRestart;
        consentReceived = false;
    }

    //Recreates the activity one second after the restart dialog is answered.
    @Override
    public void onButtonClicked(int i, int btnPressed, Runnable[] runnable) {
        // The delay runs on a new thread so the UI thread is not blocked, and an interrupt is
        // swallowed, so the recreate still follows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                // The activity call is posted to the UI thread rather than made from the sleeping
                // thread.
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity)ExtensionManager.activity).recreate();
                    }
                });
            }
        }).start();

    }

    public void showRestartDialog() {
        // Passing this as the listener means any button press ends in onButtonClicked and so in a
        // recreate.
        restartDialog = new AndroidDialogbox(1,"Game Restart","Game needs to restart to apply settings.",
                new String[]{"Restart"},this);
        restartDialog.show();;
    }

    /**
     * JavaScript bridge methods are called on a WebView background thread, which is why the UI
     * work below is posted with runOnUiThread.
     */
    @JavascriptInterface
    public void getConsentFromWebView(boolean consent){
        if(!consentReceived){
            consentReceived = true;
            // Captured before the overwrite so a change can be detected; for example, a previous
            // true with consent false shows the restart dialog, while true and true shows nothing.
            boolean previousGDPR = ExtensionManager.userConsented;
            ExtensionManager.userConsented=consent;
            GDPR.logConsentResult("NA");
            try {
                if(restartOnChange){
                    //If previous gdpr state is different than current state, then restart.
                    if(previousGDPR != consent && restartOnChange){
                        Utility.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showRestartDialog();
                            }
                        });
                    }
                }
                else{
                    // Without restart mode, initialisation runs even when the choice matches the
                    // previous one.
                    Utility.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ExtensionManager.initOnConsent(ExtensionManager.activity,ExtensionManager.idsDictionary);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try, so the dialog is dismissed even if scheduling above throws.
            PermissionManager.permissionDialog.dismiss();
        }
    }

    //Does nothing.
    @JavascriptInterface
    public void openInWebView(String url, boolean isFullScreen){
    }

    @JavascriptInterface
    public void openInBrowser(String url){
        Utility.openUrl(url);
    }

}
