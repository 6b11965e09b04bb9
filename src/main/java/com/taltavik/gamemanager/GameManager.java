/*
 * Connects the platform layer to the game's views. Per-frame update and paint calls, key, pointer,
 * swipe and lifecycle events all arrive here and are passed to the static currentView and to the
 * GuiSubGameView objects stacked in its subViews list. Keys go only to the last-added sub view,
 * presses and releases are offered from the last-added sub view downward until one consumes them,
 * drags and swipes reach every sub view, and painting runs from the lowest index upward. The main
 * view gets input only when no sub view is open, and ExtensionGDX, DynamicConfigClient and the
 * Debug tooling are given events alongside or ahead of it. Early key and press input is joined
 * into a string, which is hashed and stored as a UUID once it passes 13 characters.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameplayRecorder;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

/**
 * Only one live manager is expected: the constructor overwrites the static instance, and reset()
 * clears it along with the view and UUID state.
 */
public class GameManager{
    public static int pendingKeyCode;
    /**
     * Checked inside remapKey; keys are remapped only when this flag and the static
     * keyMappingEnabled are both true.
     */
    public boolean keyMappingActive;
    public static boolean keyMappingEnabled;
    public static GameManager instance;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean isDisabled;
    public static Camera2D camera;
    public static int clickSoundId;
    /**
     * Offset between a fixed centre of 640 and half the UI viewport width, recomputed at the top
     * of every update call.
     */
    public static float viewportOffsetX;
    public static boolean isInputLocked;
    /**
     * While true, update, paint and keyPressed return at once, and paintGUI draws the pause
     * background and icon instead of the view; keyReleased and the pointer handlers do not check
     * it.
     */
    public static boolean isSuspended;
    /**
     * Set once a UUID is saved, or found in storage at construction; from then on recordInput
     * stops appending to uuidSource.
     */
    public static boolean hasUuid;
    /**
     * Digits of recent key and press input gathered by recordInput; reset() sets it to the empty
     * string so appending starts from nothing.
     */
    public static String uuidSource;
    public static String uuid;
    public Bitmap pauseIcon;
    public Bitmap pauseBackground;

    public static boolean isTablet = false;
    /**
     * Optional label created by onAppLaunch; a release inside it is handled by pointerReleased
     * before any view sees the touch.
     */
    public static GUIObject overlay;


    /**
     * View that receives the forwarded events; its subViews list is treated as a stack of
     * GuiSubGameView objects layered above it.
     */
    public static GameView currentView;
    /** Id of the view that Game last switched to. */
    public static int currentScreenId;

    /**
     * Field initialisers such as fpsTimer run before this body, so fpsTimer.play() works even
     * though the field is declared further down. A failure is logged through Debug.logThrowable
     * and not rethrown, so the assignments after it are left undone. hasUuid only records that
     * some value exists under the UUID key; that value is not loaded into uuid here.
     */
    public GameManager() {
        try {
            instance = this;
            camera = new Camera2D();
            clickSoundId = Sound.getDefaultPriority("/audio/click.wav");
            isTablet = PlatformService.isSupported();
            hasUuid = Storage.getString("UUID", null) != null;
            this.fpsTimer.play();
            pendingKeyCode = -1;
        } catch(Throwable e) {
            Debug.logThrowable("GameManager->constructor", e);
        }
    }

    public static void onScroll(float amountX, float amountY) {

    }

    /**
     * Hashes the collected input into uuid, sets hasUuid so recordInput stops appending, and
     * writes the result under the UUID key that the constructor checks on the next start.
     */
    public static void saveUuid() {
        uuid = PlatformService.hashedKey(uuidSource);
        hasUuid = true;
        Storage.putString("UUID", uuid);
    }

    /**
     * Reads the size from GameGDX.instance, not from the static screenWidth and screenHeight used
     * for the bounds checks in this class.
     */
    public static int getDeviceWidth() {
        return GameGDX.instance.screenWidth;
    }

    public static int getDeviceHeight() {
        return GameGDX.instance.screenHeight;
    }

    public Timer fpsTimer = new Timer(2.0f);
    public long updateTimeMs;

    /**
     * Runs once per frame. Sub views refresh from the last added to the first. The main view
     * refreshes only when no sub view is open and no ExtensionGDX view is active, so an open sub
     * view holds the view below it still. The viewport offset is recomputed even while a dialog is
     * showing or the game is suspended; everything after that is skipped in those states.
     */
    public void update() {
        if (camera != null && camera.uiViewport != null) {
            // With a fixed centre of 640, an example: if getWorldWidth() returns 1000, the offset is 640 - 500
            // = 140. If it returns 1280, the offset is 0.
            viewportOffsetX = 640.0f - camera.uiViewport.getWorldWidth() * 0.5f;
        }
        if(AndroidDialogbox.showing || isSuspended) return;
        Sound.advanceCycle();
        try {
            // frameStartTime is shared with paint, which sets it again at the start of its own
            // pass.
            frameStartTime = getNanoTime();
            if (currentView != null) {
                // 1. update sub views
                for (int i = currentView.subViews.count() - 1; i >= 0; i--) {
                    ((GuiSubGameView) currentView.subViews.get(i)).refresh();
                }
                // 2. update the current view
                if (currentView.subViews.count() <= 0 && !ExtensionGDX.isViewActive()) currentView.refresh();
            } else {
                Debug.logWithLevel("Game.update:->currentCanvas null", (short) 64);
            }

            // calculate update time
            if (fpsTimer.update()) updateTimeMs = (getNanoTime() - frameStartTime) / 1000;
            Debug.updateViews();
        } catch (Throwable e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Sends the text to the current view, then to the Debug instance even when no view is set.
     */
    public void onDataReceived(String data) {
        try {
            if (currentView != null) {
                currentView.onMessage(data);
            } else {
                Debug.logWithLevel("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().dispatchText(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes platform results by request code. Code 952002 with result 0 asks for notification
     * permission and then still goes through the checks below. Code 2006 returns at once on result
     * 1 and otherwise passes data to ShopManagerV2. For the purchase code, result 0 buys data[0]
     * and any other result resets shop state. Code 501 always returns and calls getCost only on
     * result 0. Any other code goes to the current view. Only branches that do not return reach
     * the Debug dispatch at the end.
     */
    public void onActivityResult(int requestCode, int resultCode, String[] data) {
        try {
            if(requestCode == 952002 && resultCode == 0) NotificationManager.requestNotificationPermission();
            if (requestCode == 2006) {
                if (resultCode == 1) return;
                ShopManagerV2.sendReply(2006, data);
            } else if (requestCode == Constants.PURCHASE_REQUEST_CODE) {
                // data needs at least one element here; an empty array throws, which is caught
                // below and skips the Debug dispatch.
                if (resultCode == 0) InformationCenter.purchaseItem(data[0], 100, 2, 1);
                else ShopManagerV2.resetState();
            } else if (requestCode == 501) {
                if (resultCode == 0) ShopManagerV2.getCost("purchaseGame", 100, 2);
                return;
            } else if (currentView != null) {
                currentView.onCommand(requestCode, resultCode, data);
            } else {
                Debug.logWithLevel("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().dispatchPointerMoved(requestCode, resultCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Four codes rotate as 114 to 116, 116 to 115, 115 to 117 and 117 to 114, and any other code
     * passes through unchanged. Example: 115 becomes 117, while 200 stays 200.
     */
    public final int remapKey(int keyCode) {
        if (keyMappingActive) {
            switch (keyCode) {
                case 114:
                    return 116;
                case 115:
                    return 117;
                case 116:
                    return 115;
                case 117:
                    return 114;
            }
        }
        return keyCode;
    }

    /**
     * The controller argument is not passed on; the view is only told that controllers changed.
     */
    public void onControllerChanged(Controller controller) {
        if (currentView != null) {
            currentView.onControllerChanged();
        }
    }

    /**
     * Clears the screen, paints the main view, then paints each non-null sub view in ascending
     * index order, so the most recently added one ends up on top. With no view, a centred Please
     * wait is drawn: on a 1280-wide screen with text 200 wide, x = 640 - 100 = 540. Timing and
     * fill statistics are added afterwards in both cases.
     */
    public void paint(PolygonSpriteBatch brush, float skewX) {
        if(isSuspended) return;
        try {
            frameStartTime = getNanoTime();
            if (currentView != null) {
                // paint the views from the lowest index to higher
                Bitmap.clearScreen();
                if (currentView != null) currentView.paint(brush, skewX);
                for (int i = 0; i < currentView.subViews.count(); i++) {
                    if (currentView.subViews.get(i) != null)
                        ((GuiSubGameView) currentView.subViews.get(i)).paint(brush, skewX);
                }

            } else {
                Debug.logWithLevel("Game.paint:->currentCanvas null", (short) 64);
                Bitmap.setClearColor(ColorRGBA.screenClear);
                Bitmap.clearScreen();
                Bitmap.drawStringInt(brush, "Please wait", screenWidth / 2 - Bitmap.getFontWidth("Please wait") / 2, screenHeight / 2, 255, 255, 255, 255);
            }
            // Paint time is taken only when the timer reports zero elapsed frames, and like
            // updateTimeMs it is in microseconds; TotalFrameTime shows the sum of the two against
            // a fixed 16666.
            if (fpsTimer.getElapsedFrames() == 0)
                paintTimeMs = (getNanoTime() - frameStartTime) / 1000;

            // Only the render-call count depends on showFillStats; the three timing stats below
            // are added every frame.
            if (DebugScreenDisplay.showFillStats)
                DebugScreenDisplay.addFillStat("rc", GameGDX.instance.polygonBatch.renderCalls);
            DebugScreenDisplay.addFillStat("UpdateTime us", updateTimeMs);
            DebugScreenDisplay.addFillStat("PaintTime us", paintTimeMs);
            DebugScreenDisplay.addFillStat("TotalFrameTime us", paintTimeMs + updateTimeMs + " / 16666");
            Debug.renderViews(brush);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 3D pass for the current view; nothing is drawn when no view is set.
     */
    public void paint3D(ModelBatch brush){
        try {
            if (currentView != null) {
                currentView.render3D(brush);
            } else {
                Debug.logWithLevel("Game.paint3D:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Draws the UI layer in order: the view, the extension UI, dynamic config clients, then sub
     * views in ascending order, then the debug overlay and the overlay label on top.
     * DynamicConfigClient failures are caught on their own, so they do not stop the sub views from
     * drawing. With no view and top-level debug off, the method returns early, so neither the
     * overlays nor the counter and ad text below are drawn.
     */
    public void paintGUI(PolygonSpriteBatch brush) {
        try {

            if (!isSuspended) {
                try {
                    if (currentView != null) {
                        // paint the views from the lowest index to higher
                        currentView.render(brush);
                        ExtensionGDX.render(brush);
                        try {
                            DynamicConfigClient.drawClients(brush);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        for (int i = 0; i < currentView.subViews.count(); i++)
                            ((GuiSubGameView) currentView.subViews.get(i)).render(brush);
                        if (DebugScreenDisplay.showFillStats)
                            DebugScreenDisplay.addFillStat("rc_gui", GameGDX.instance.polygonBatch.renderCalls);
                    } else {
                        ExtensionGDX.render(brush);
                        Debug.logWithLevel("Game.paintGUI:->currentCanvas null", (short) 64);
                        if (!Debug.topLevelDebug) return;
                    }
                    Debug.getInstance().renderOverlay(brush);
                    if (overlay != null) overlay.draw(brush);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // While suspended, only the pause background at the origin and the pause icon at
                // 4% of the width and 85% of the height are drawn.
                Bitmap.drawBitmap(brush, pauseBackground,0 , 0);
                Bitmap.drawBitmap(brush, pauseIcon, screenWidth * 0.04f, screenHeight * 0.85f);
            }
            // The offline level count is drawn at (50, 50) in top-level debug or once a reward has
            // been granted; both branches draw the same text.
            if (Debug.topLevelDebug) {
                Bitmap.drawString(brush, "" + OfflineLevelWallet.getOfflineLevelCount(), 50, 50);
            } else if (Game.isRewardGranted) {
                Bitmap.drawString(brush, "" + OfflineLevelWallet.getOfflineLevelCount(), 50, 50);
            }
            // Shows the ads shown so far and how many remain before the next popup: with
            // subPopUpAfterAdImp 5 and 7 ads shown, 7 % 5 = 2 and 5 - 2 = 3. The y position is 12%
            // of the screen width.
            if(!Game.useAudioVolumeFile) Bitmap.drawString(brush, "AdShown = " + AdManager.adsShownCount + " for popup " + (RemoteConfigManager.subPopUpAfterAdImp - AdManager.adsShownCount % RemoteConfigManager.subPopUpAfterAdImp), 10, ExtensionGDX.getWidth() * 0.12f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Presses are ignored while suspended, remapped if enabled, and offered first to ExtensionGDX,
     * which ends handling when it returns true. Otherwise only the top sub view, or the main view
     * when there is none, gets the key, unless the debug config view is active in top-level debug.
     * The key code is then passed twice to recordInput for the UUID seed.
     */
    public void keyPressed(int keyCode) {
        if(isSuspended) return;
        if (keyMappingEnabled) {
            keyCode = remapKey(keyCode);
        }

        // Key 178 reloads atlas names in top-level debug, and the key is still dispatched as usual
        // afterwards.
        if (keyCode == 178 && Debug.topLevelDebug) {
            Bitmap.initAtlasNames();
        }

        if (ExtensionGDX.keyDown(keyCode)) return;

        try {
            if (currentView != null) {
                if (currentView != null && (!Debug.topLevelDebug || !DebugConfigView.active)) {
                    // send the event to the top sub view, the last one added
                    if (currentView.subViews.count() > 0)
                        ((GuiSubGameView) currentView.subViews.get(currentView.subViews.count() - 1)).onKeyDown2(keyCode);
                        // if no subviews then send it to the main view
                    else currentView.onKeyDown(keyCode);
                } else {
                    Debug.logWithLevel("Game.keyPressed:->currentCanvas null", (short) 64);
                }
            } else {
                Debug.logWithLevel("Game.keyPressed:->currentCanvas null", (short) 64);
            }

            recordInput(keyCode, keyCode);
            Debug.getInstance().handleKeyDown(keyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirrors keyPressed for releases, but has no suspended check and records no input. Codes 122
     * and 131 also trigger onBackPressed after dispatch, unless ExtensionGDX consumed the release,
     * since that returns before the check.
     */
    public void keyReleased(int keyCode) {
        if (keyMappingEnabled) {
            keyCode = remapKey(keyCode);
        }
        if (ExtensionGDX.keyUp(keyCode)) return;

        try {
            if (currentView != null) {
                if (currentView != null && (!Debug.topLevelDebug || !DebugConfigView.active)) {
                    // send the event to the top sub view, the last one added
                    if (currentView.subViews.count() > 0)
                        ((GuiSubGameView) currentView.subViews.get(currentView.subViews.count() - 1)).onKeyUp2(keyCode);
                        // if no subviews then send it to the main view
                    else currentView.onKeyUp(keyCode);
                } else {
                    Debug.logWithLevel("Game.keyPressed:->currentCanvas null", (short) 64);
                }
            } else {
                Debug.logWithLevel("Game.keyReleased:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().handleKeyUp(keyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (keyCode == 122 || keyCode == 131) {
            onBackPressed();
        }
    }

    /**
     * A showing dynamic config product takes priority: refreshing the clients uses up the back
     * action, and the view's onUpdateEnd runs only when no product is showing.
     */
    public void onBackPressed() {
        try {

            if (DynamicConfigClient.hasShowingProduct()) {

                DynamicConfigClient.refreshAll();
                return;
            }

            if (currentView != null) {
                currentView.onUpdateEnd();
            } else {
                Debug.logWithLevel("Game.onBackKey:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike most handlers here, failures are caught as Throwable and logged through
     * Debug.logThrowable.
     */
    public void onHomePressed() {
        try {
            if (currentView != null) {
                currentView.onHomePressed();
            } else {
                Debug.logWithLevel("Game.onHomePressed:->currentCanvas null", (short) 64);
            }
        } catch (Throwable e) {
            Debug.logThrowable("GameManager->onHomePressed", e);
        }
    }

    /**
     * The recent-apps action reaches the view as onPause.
     */
    public void onRecentAppsPressed() {
        try {
            if (currentView != null) {
                currentView.onPause();
            } else {
                Debug.logWithLevel("Game.onRecentAppsPressed:->currentCanvas null", (short) 64);
            }
        } catch (Throwable e) {
            Debug.logThrowable("GameManager->onRecentAppsPressed", e);
        }
    }

    /**
     * Increments a launch counter kept as a string: on the first launch the key is absent, is set
     * to 0, then is parsed and written back as 1. Game initialisation and the platform notice
     * follow, and the overlay label checked by pointerReleased is created only when a video is
     * available.
     */
    public void onAppLaunch() {
        if(Storage.getString("launchCount", null)==null)  Storage.putString("launchCount", "0");
        Storage.putString("launchCount", "" + (Integer.parseInt(Storage.getString("launchCount", "0")) + 1));
        Game.initialize();
        GameGDX.instance.notifyPlatform();
        if (Game.isVideoAvailable) overlay = GUIObject.createLabel(66, "clear", 550, 100, 100, 100);
    }

    /**
     * Calls the view's onEnter before muting audio; pauseAudio reads currentView without a check
     * of its own, so it depends on the non-null test above.
     */
    public void pause() {
        try {
            if (currentView != null) {
                currentView.onEnter();
                pauseAudio();
            } else {
                Debug.logWithLevel("Game.pause:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies the view first, then restores audio through resumeAudio under the same non-null
     * check.
     */
    public void resume() {
        try {
            if (currentView != null) {
                currentView.onResume();
                resumeAudio();
            } else {
                Debug.logWithLevel("Game.resume:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A release inside the overlay label starts a background thread and returns, so no view,
     * DynamicConfigClient or Debug sees that touch. Otherwise DynamicConfigClient may consume the
     * release first. Releases outside the screen are dropped unless the view's screenId is 500 and
     * ViewGameplay.currentScreen is null.
     */
    public void pointerReleased(int p, int x, int y) {
        if (overlay != null) {
            if (overlay.contains(x, y)) {
                // consume the owned products and clear the stored data
                new Thread( new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // A failure consuming one goldpack_2 purchase is caught per item so
                            // the loop goes on; a failure in the second loop ends the whole run on
                            // this thread.
                            IAPProduct[] infos = IAP.getProductInfo(new String[]{"goldpack_2"});
                            for (int i = 0; i < infos.length; i++) {
                                try {
                                    IAP.consume(infos[i].purchase);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            IAPProduct[] items = IAP.getProductInfo(IAPManager.getIapIds());
                            if (items != null) {
                                for (int i = 0; i < items.length; i++) {
                                    if (items[i] == null) continue;
                                    IAPPurchase item = items[i].purchase;
                                    if (item != null) {
                                        IAP.consume(item);
                                    }
                                }
                            }

                            // After consuming, the storage cache is emptied and flushed, then the
                            // client interface and platform state are refreshed.
                            Storage.cache.clear();;
                            Storage.flushCache();
                            ExtensionGDX.clientInterface.refresh();
                            PlatformService.refreshState();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                return;
            }
        }
        try{
            if(DynamicConfigClient.handleRelease(x, y)) return;
        }catch (Exception e){
            e.printStackTrace();
        }
        if (!(x < 0 || x > screenWidth || y < 0 || y > screenHeight) || (currentView != null && currentView.screenId == 500 && null == ViewGameplay.currentScreen)) {
            try {
                if (currentView != null) {
                    if (currentView != null && (!Debug.topLevelDebug || !DebugConfigView.active)) {
                        // offer the event to the top sub view, the last one added
                        if (currentView.subViews.count() > 0) {
                            // The loop stops at the first sub view that returns true. ExtensionGDX
                            // is asked only when no sub view is open, and if it handles the touch
                            // the Debug dispatch below is skipped.
                            for (int i = currentView.subViews.count() - 1; i >= 0; i--) {
                                if (((GuiSubGameView) currentView.subViews.get(i)).onTouchUp(p, x, y))
                                    break;
                            }
                        }
                        // if no subviews then send it to the main view
                        else {
                            if (ExtensionGDX.isTouchHandled(p, x, y)) return;
                            currentView.onPointerUp(p, x, y);
                        }
                    } else {
                        Debug.logWithLevel("Game.pointerReleased:->currentCanvas null", (short) 64);
                    }
                } else {
                    Debug.logWithLevel("Game.pointerReleased:->currentCanvas null", (short) 64);
                }
                Debug.getInstance().dispatchPointerReleased(p, x, y);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same bounds rule as pointerReleased, but every sub view gets the drag, from last
     * added to first, and none can stop it. While GameplayRecorder is recording, each position is
     * recorded before dispatch.
     */
    public void pointerDragged(int pointer, int x, int y) {
        if (!(x < 0 || x > screenWidth || y < 0 || y > screenHeight) || (currentView != null && currentView.screenId == 500 && null == ViewGameplay.currentScreen)) {
            try {
                if (currentView != null) {
                    if (currentView != null && (!Debug.topLevelDebug || !DebugConfigView.active)) {
                        if (GameplayRecorder.isRecording)
                            GameplayRecorder.recordSkeleton(null, new Point(x, y), true);
                        // cycle through all the subviews from the last added and send them the forwarded event
                        if (currentView.subViews.count() > 0) {
                            for (int i = currentView.subViews.count() - 1; i >= 0; i--) {
                                ((GuiSubGameView) currentView.subViews.get(i)).onPointerDrag(pointer, x, y);
                            }
                        }
                        // if no subviews then send it to the main view
                        else currentView.onPointerDrag(pointer, x, y);
                    } else {
                        Debug.logWithLevel("Game.pointerDragged:->currentCanvas null", (short) 64);
                    }
                } else {
                    Debug.logWithLevel("Game.pointerDragged:->currentCanvas null", (short) 64);
                }
                Debug.getInstance().dispatchPointerDragged(pointer, x, y);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Swipes skip the bounds check and reach every sub view from last to first; the main view gets
     * them only when no sub view exists.
     */
    public void handleSwipe(int x1, int x2) {
        try {
            if (currentView != null) {
                if (currentView.subViews.count() > 0) {
                    for (int i = currentView.subViews.count() - 1; i >= 0; i--) {
                        ((GuiSubGameView) currentView.subViews.get(i)).onKeyEvent(x1, x2);
                    }
                } else {
                    // if no subviews then send it to the main view
                    if (currentView != null)
                        currentView.onKeyEvent(x1, x2);
                }
            } else {
                Debug.logWithLevel("Game.handleSwipe:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().dispatchFling(x1, x2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Presses outside the screen are dropped unless screenId is 500 with no ViewGameplay screen,
     * as in the release and drag handlers. DynamicConfigClient, and ExtensionGDX when no sub view
     * is open, can consume the press and end handling before input recording and the Debug
     * dispatch.
     */
    public void pointerPressed(int p, int x, int y) {
        if (x < 0 || x > screenWidth || y < 0 || y > screenHeight) {
            if (currentView != null && currentView.screenId == 500 && null == ViewGameplay.currentScreen) {
            } else {
                return;
            }
        }
        try {
            if(DynamicConfigClient.tryTrigger(x,y)) return;

            if (currentView != null) {
                if (currentView != null && (!Debug.topLevelDebug || !DebugConfigView.active)) {
                    if (GameplayRecorder.isRecording)
                        GameplayRecorder.recordSkeleton(null, new Point(x, y), true);
                    if (currentView.subViews.count() > 0) {
                        for (int i = currentView.subViews.count() - 1; i >= 0; i--) {
                            if (((GuiSubGameView) currentView.subViews.get(i)).onTouchDown(p, x, y))
                                break;
                        }
                    } else {
                        if (ExtensionGDX.touchDown(p, x, y)) return;
                        currentView.onPointerDown(p, x, y);
                    }
                } else {
                    Debug.logWithLevel("Game.pointerPressed:->currentCanvas null", (short) 64);
                }
            } else {
                Debug.logWithLevel("Game.pointerPressed:->currentCanvas null", (short) 64);
            }
            // Appends the press coordinates to the UUID seed: a press at (300, 450) appends
            // 300450.
            recordInput(x, y);
            Debug.getInstance().dispatchPointerPressed(p, x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set at the start of both update and paint, so each timing covers only its own pass.
     */
    public long frameStartTime;
    public long paintTimeMs;

    /**
     * Source of timestamps in nanoseconds for both frame timings.
     */
    public long getNanoTime() {
        return System.nanoTime();
    }

    /**
     * Music volume always drops to 0; the music is paused and all sounds stopped only when the
     * view is not screen 500, where they keep playing, muted.
     */
    public final void pauseAudio(){
        MusicManager.setVolume(0);
        if (currentView.screenId != 500) {
            MusicManager.pause();
            SoundManager.stopAll();
        }
    }

    /**
     * Restores the volume first; outside screen 500, music and sounds resume only if the player
     * profile has them switched on.
     */
    public final void resumeAudio(){
        MusicManager.restoreVolume();
        if (currentView.screenId != 500) {
            if (PlayerProfile.isMusicOn())MusicManager.resumePaused();
            if (PlayerProfile.isSfxOn()) SoundManager.resumeAll();
        }
    }
    
    
    /**
     * Gathers input digits into uuidSource until a UUID exists. Starting from empty:
     * keyPressed(21) appends 2121, and presses at (300, 450) and (12, 34) append 300450 and 1234,
     * giving 14 characters, more than 13, so saveUuid runs.
     */
    public void recordInput(int x1, int x2) {
        if (!hasUuid) uuidSource = uuidSource + x1 + x2;
        if (!hasUuid && uuidSource.length() > 13) {
            saveUuid();
        }
    }

    /**
     * Returns the statics to their starting values: clears the instance and current view, sets
     * clickSoundId to 1, and empties the UUID fields with hasUuid false so input gathering starts
     * again.
     */
    public static void reset() {
        instance = null;
        isTablet = false;
        clickSoundId = 1;
        currentView = null;
        hasUuid = false;
        uuidSource = "";
        uuid = "";
    }
}
