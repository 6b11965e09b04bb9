/*
 * Shows a blocking choice between cloud and device progress and, after a tap, sends that choice in
 * a fresh sync pass on the worker executor. The static instance links the view to the sync code. A
 * failed pass goes through onResolveFailed, which clears resolving so draw and onTouchUp bring the
 * buttons back. A pass that leaves resolving set closes the view on the GL thread.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * View 13: the cloud holds data of another device. The player keeps either the cloud data or the
 * data of this device; the choice is sent to the server as "selectedData" by a new sync pass that
 * carries the sign-in of the pass that found the conflict.
 */
public class ViewCloudSyncConflict extends GameView {
    public static final String KEEP_CLOUD = "cloud";
    public static final String KEEP_DEVICE = "device";

    /** The view on screen, or null. */
    public static ViewCloudSyncConflict instance;

    public final SendPrefsToCloudInfo conflictInfo;
    public final String title;
    public final String message;
    public GUIObject cloudButton;
    public GUIObject deviceButton;
    /** Set while the chosen data is being sent; the buttons are hidden until the reply. */
    public volatile boolean resolving;

    public ViewCloudSyncConflict(DictionaryKeyValue params) {
        super("CloudSyncConflict", 13, params);
        conflictInfo = (SendPrefsToCloudInfo) params.get("sendPrefsInfo");
        // Empty server texts fall back to the built-in ones below; the array is read at 0 and 1,
        // so it must hold two non-null strings.
        String[] titleAndMessage = CloudSyncManager.getDialogTitleAndMessage((JsonValue) params.get("json"));
        title = titleAndMessage[0].isEmpty() ? "Saved progress found" : titleAndMessage[0];
        message = titleAndMessage[1].isEmpty() ? "Another device saved progress to the cloud. Which progress do you keep?" : titleAndMessage[1];

        float centerX = ExtensionGDX.getWidth() / 2f;
        float centerY = ExtensionGDX.getHeight() / 2f;
        // Both buttons share a y of centerY - 60 and sit 160 px either side of the centre, 320
        // apart, each 280 wide.
        cloudButton = GUIObject.createText(1, "Keep cloud progress", centerX - 160, centerY - 60, 280, 60);
        deviceButton = GUIObject.createText(2, "Keep this device", centerX + 160, centerY - 60, 280, 60);
        visible = true;
        instance = this;
    }

    /**
     * Told of every failed sync pass: when it was the pass that sent this view's choice, the
     * buttons come back so the player can choose again.
     */
    public static void onResolveFailed(SendPrefsToCloudInfo prefsInfo) {
        ViewCloudSyncConflict view = instance;
        // Any failed pass that carries conflictData brings the buttons back; a failed pass without
        // it leaves resolving untouched.
        if (view != null && prefsInfo != null && prefsInfo.conflictData != null) {
            view.resolving = false;
        }
    }

    public void resolve(String selectedData) {
        // Stops a second tap from starting a second pass while one is still running.
        if (resolving) return;
        resolving = true;

        // With no conflictInfo, the new pass keeps a fresh SendPrefsToCloudInfo's defaults for
        // sign-in, first-sync and time-out settings.
        final SendPrefsToCloudInfo info = new SendPrefsToCloudInfo();
        if (conflictInfo != null) {
            info.initialSync = conflictInfo.initialSync;
            info.attemptingLogIn = conflictInfo.attemptingLogIn;
            info.googleInfo = conflictInfo.googleInfo;
            info.amazonInfo = conflictInfo.amazonInfo;
            info.facebookInfo = conflictInfo.facebookInfo;
            info.checkForTimeOut = conflictInfo.checkForTimeOut;
        }
        info.conflictData = selectedData;
        info.dontAbort = true;

        CloudSyncManager.showProgressSpinner();
        // Only sendPrefs runs off the GL thread; closing the view is posted back to it.
        CloudSyncManager.getWorkerExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CloudSyncManager.sendPrefs(info);
                // a failed pass has cleared resolving (onResolveFailed) and the view stays up
                if (resolving) {
                    ExtensionGDX.runOnGlThread(new Runnable() {
                        @Override
                        public void run() {
                            // Another view may have been pushed meanwhile, so the close only
                            // happens while this view is still the current one.
                            if (ExtensionGDX.currentView == ViewCloudSyncConflict.this)
                                ExtensionGDX.deallocateView();
                        }
                    });
                }
                // The conflict listener hears that the pass ended, whether it succeeded or failed.
                if (CloudSyncManager.getConflictListener() != null) {
                    CloudSyncManager.getConflictListener().onSyncFinished();
                }
            }
        });
    }

    @Override
    public void addAnalyticsData(DictionaryKeyValue analyticsParams) {
        analyticsParams.put("provider", CloudSyncManager.signInProvider == null ? "none" : CloudSyncManager.signInProvider);
    }

    @Override
    public void updateView() {
    }

    @Override
    public void draw(PolygonSpriteBatch g) {
        float width = ExtensionGDX.getWidth();
        float height = ExtensionGDX.getHeight();
        // A black layer at alpha 190 of 255 dims the screen under a 720 x 280 panel placed 360
        // left of and 120 off the centre.
        Bitmap.drawFilledRect(g, 0, 0, width, height, 0, 0, 0, 190);
        Bitmap.drawFilledRect(g, width / 2f - 360, height / 2f - 120, 720, 280, 40, 40, 60, 255);
        float lineHeight = Bitmap.getFontHeight();
        Bitmap.drawColoredText(g, title, width / 2f - Bitmap.font.getTextWidth(title) / 2f, height / 2f + 100, 1, 255, 255, 255, 255);
        // Wrapping at 660 keeps the text 30 px inside each side of the 720-wide panel; each
        // further line is drawn one font height lower.
        String[] lines = GameFont.wrapText(message, 660, Bitmap.font, ' ', Bitmap.font.getTextWidth(" "));
        for (int i = 0; i < lines.length; i++) {
            Bitmap.drawColoredText(g, lines[i], width / 2f - Bitmap.font.getTextWidth(lines[i]) / 2f, height / 2f + 50 - i * lineHeight, 1, 230, 230, 230, 255);
        }
        if (resolving) {
            Bitmap.drawColoredText(g, "Please wait...", width / 2f - Bitmap.font.getTextWidth("Please wait...") / 2f, height / 2f - 70, 1, 255, 255, 255, 255);
        } else {
            cloudButton.draw(g);
            deviceButton.draw(g);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Key and touch-down events are swallowed, so input never reaches what lies under the
        // dialog.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return true;
    }

    @Override
    public boolean onTouchDown(int pointerId, float x, float y) {
        return true;
    }

    @Override
    public boolean onTouchUp(int pointerId, float x, float y) {
        // Taps act on release; a tap outside both buttons does nothing but is still consumed.
        if (resolving) return true;
        if (cloudButton.containsPoint(x, y)) {
            resolve(KEEP_CLOUD);
        } else if (deviceButton.containsPoint(x, y)) {
            resolve(KEEP_DEVICE);
        }
        return true;
    }

    @Override
    public void deallocate() {
        // Clears the static only while it still points here, so a newer conflict view stays
        // reachable.
        if (instance == this) instance = null;
    }

    /** The conflict has to be answered: back does not close the view. */
    @Override
    public boolean onBackPressed() {
        return true;
    }
}
