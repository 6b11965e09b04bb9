package com.taltavik.riextensions.privacy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class PermissionManager {

    public static String permissionHtml = null;
    public static Dialog permissionDialog;


    /**
     * Show the permission dialog to the user
     *
     * @param isUserInitiated true if the user initiated the dialog, false otherwise
     */
    public static void showPermissionDialog(boolean isUserInitiated) {
        // The legacy config path uses the UMP forms instead of the bundled web page.
        if (AppInitializeConfig.getInstance().useLegacyConfigPath) {
            
            if (!isUserInitiated) {
                // showConsentForm blocks, so this non-user path must be called off the UI thread.
                ConsentDialogue.showConsentForm();
                return;
            }

            // Only reached for user-initiated opens.
            if (!Utility.isNetworkConnected()) {
                ExtensionGDX.clientInterface.showDialogBox("No Internet Connection", "You need an active internet connection to view privacy policy", true, new DialogBoxButtonInfo("Ok"));
                return;
            }
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConsentDialogue.onPrivacyOptionsRequested();
                }
            });
            return;
        }


        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Log dialog shown analytics
                    GDPR.logDialogShown(isUserInitiated);

                    // Get the inflater and inflate dialog link
                    LayoutInflater inflater = LayoutInflater.from((Context) ExtensionManager.activity);  // Retrieve the inflater for layout inflation

                    View dialog = inflater.inflate(R.layout.privacy_dialog, null);  // Inflate the privacy permission dialog layout

                    // Initialize and configure the WebView to display the privacy policy content
                    WebView privacyWebView = (WebView) dialog.findViewById(R.id.privacy_web_view);  // Find the WebView view within the dialog
                    privacyWebView.getSettings().setJavaScriptEnabled(true);  // Needed for the "Android" JavaScript interface

                    // The page talks back through the "Android" object, which handles the answer
                    // and whether the open was user initiated.
                    privacyWebView.addJavascriptInterface(new WebViewInterface(privacyWebView, isUserInitiated), "Android");

                    // A remote HTML string, when set, replaces the bundled page; the asset base
                    // URL keeps relative links resolving to bundled files.
                    if (permissionHtml == null) {
                        privacyWebView.loadUrl("file:///android_asset/permission.html");  // Load the bundled permission page
                    } else {
                        privacyWebView.loadDataWithBaseURL("file:///android_asset/", permissionHtml, "text/html", "UTF-8", null);
                    }
                    // Build the dialog
                    permissionDialog = new Dialog((Context) ExtensionManager.activity);  // Create the dialog with the activity context
                    // Feature id 1 hides the window title.
                    permissionDialog.requestWindowFeature(1);
                    permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    // Not cancelable, so the dialog only closes through the page's own answer.
                    permissionDialog.setCancelable(false);
                    permissionDialog.setContentView(dialog);  // Set the custom view (WebView) as the dialog's content


                    // Handle when the dialog is show
                    permissionDialog.setOnShowListener(dialog1 -> {
                        try {
                            ExtensionGDX.clientInterface.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    permissionDialog.show();  // Display the permission dialog

                    // Set after show(), which is fine because dismissal only happens later through
                    // the page.
                    permissionDialog.setOnDismissListener(dialog12 -> {
                        try {
                            ExtensionGDX.clientInterface.saveGame();  // Save the game when the dialog is dismissed
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    // Set the WebView client to handle errors during loading
                    privacyWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            Debug.log("WebView error occured");
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();  // Log any exceptions encountered during dialog creation and WebView setup
                }
            }
        });
    }


}
