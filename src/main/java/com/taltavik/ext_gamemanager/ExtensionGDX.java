/*
 * Connects a libGDX game loop to a set of extension screens, overlays and services, keeping all
 * shared state in static fields. initialise resets the view, task list, executor and sound slots,
 * then finishes setup on the GL thread and only then sets the ready flag. Each frame the host
 * calls onResume to run queued tasks, update the current view and flush analytics, and render to
 * show the consent dialogue and draw the overlay stack. Touch and key input is offered first to
 * the loading GUI and promo widget, then to the current view, and then to the platform provider
 * when no view is open. showView swaps the current view and uses viewLoading so that only one swap
 * runs at a time.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.DesktopStub;
import com.taltavik.ext_gamemanager.buttonScanner.ButtonScanner;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.ViewHouseAd;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.admanager.promoanims.PromoWidget;
import com.taltavik.riextensions.analytics.DeferredEventQueue;
import com.taltavik.riextensions.analytics.PerformanceObserver;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.RealUserLoadingGUI;
import com.taltavik.riextensions.cloudsync2.ViewCloudSyncConflict;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.privacy.ConsentDialogue;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.rateme.FeedbackView;
import com.taltavik.riextensions.ui.rateme.RateMe;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every member except active is static, so all callers share one state; instance is replaced with
 * a new object on every initialise call.
 */
public class ExtensionGDX {
    public static ExtensionGDX instance;
    public static boolean initialised = false;

    /**
     * Drained by runPendingTasks on each onResume; initialise replaces the list, so tasks queued
     * before that call are dropped.
     */
    public static ArrayList pendingTasks;
    public static GameFont font;
    public static boolean inputHandled = false;
    /**
     * Written by initialise on the render thread (except on WebGL), by the GL runnables it posts,
     * and by every onResume call.
     */
    public static long mainThreadId;
    /**
     * A single worker thread, so tasks passed to executeAsync run one at a time in the order they
     * were submitted.
     */
    public static ExecutorService executor;
    public boolean active = true;

    public static GameView currentView;
    public static GameView lastView;

    public static Sound currentSound;
    public static boolean ready = false;
    /**
     * Guard for showView: while true, further showView calls return without doing anything.
     */
    public static boolean viewLoading = false;
    public static Thread mainThread;
    public static GameClientInterface clientInterface;
    public static boolean consentFailed = false;

    /**
     * Polled by updateViews; it limits how often the delayed keep-screen-on clear is requested.
     */
    public static Timer timer = new Timer(0.2f);

    public static void runOnGlThread(Runnable runnable) {
        Gdx.app.postRunnable(runnable);
    }

    /**
     * Any exception from execute is printed and not thrown, including the NullPointerException
     * raised if this is called before initialise has created the executor.
     */
    public static void executeAsync(Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getConfigValue(String key, String defaultValue) {
        return clientInterface.getConfigValue(key, defaultValue);
    }

    public static void setConfigValue(String key, String value) {
        clientInterface.setConfigValue(key, value);
    }

    public static void notifyClient(String key) {
        clientInterface.notifyClient(key);
    }

    /**
     * After this call currentView is always null, even when the view was already null.
     */
    public static void deallocateView() {
        if (currentView != null) {
            currentView.deallocate();
        }
        currentView = null;
    }


    /**
     * size() is read again on each pass, so a task added by another task during the loop also runs
     * before the list is cleared. An exception in one task is printed and does not stop the tasks
     * after it.
     */
    public static void runPendingTasks() {
        if (pendingTasks != null && pendingTasks.size() > 0) {
            for (int i = 0; i < pendingTasks.size(); i++) {
                Runnable pendingTask = (Runnable) pendingTasks.get(i);
                try {
                    pendingTask.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            pendingTasks.clear();
        }
    }

    public static void sendEvent(String eventName, String eventData) {
        clientInterface.sendEvent(eventName, eventData);
    }

    public static void setTouchOffset(float x, float y) {
        clientInterface.setTouchOffset(x, y);
    }

    public static void showRateMe() {
        // 17 is the rate-me view id
        showView(17, null);
    }

    /**
     * Called once per frame from onResume. With a view open and keep-screen-on active, the delayed
     * clear is requested only when the timer is idle, so there is at most one request per timer
     * run. With no view open, the platform provider gets onResume on every frame instead.
     */
    public static void updateViews() {
        if (timer.update())
            timer.stop();
        if (currentView != null) {
            currentView.update();
            if (ExtensionManager.isKeepScreenOn()) {
                if (!timer.isEnabled()) {
                    {
                        timer.start();
                        ExtensionManager.clearKeepScreenOnDelayed();
                    }
                }
            }
        } else if (ExtensionManager.platformInfoProvider != null)
            ExtensionManager.platformInfoProvider.onResume();

        if (PromoAnimationManager.instance != null) {
            // Exceptions here are caught so that a promo failure does not skip the button scan and
            // the performance sampling below.
            try {
                PromoAnimationManager.instance.updateSpot();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (ButtonScanner.scanEnabled) {
            ButtonScanner.update();
        }

        if (ExtensionManager.performanceObserver != null) {
            ExtensionManager.performanceObserver.samplePeriodically();
        }
    }

    public static void disposeDesktop() {
        disposeDesktopStub();
    }

    public static Sound setCurrentSound(Sound cSound) {
        currentSound = cSound;
        return cSound;
    }

    public static boolean setReady(boolean ready) {
        ExtensionGDX.ready = ready;
        return ready;
    }

    public static boolean setViewLoading(boolean viewLoading) {
        ExtensionGDX.viewLoading = viewLoading;
        return viewLoading;
    }

    /**
     * Passes an empty dictionary, while showRateMe passes null as params.
     */
    public static void showDefaultView(final int viewId) {
        showView(viewId, new DictionaryKeyValue());
    }

    /**
     * A call made while another swap is in progress is dropped, not queued. The old view is always
     * deallocated first. Id 15 and any unlisted id leave currentView null and hand control to the
     * platform provider. Because finally has no catch, an exception from a constructor still
     * clears viewLoading but then propagates to the caller, except on WebGL, where it ends the
     * worker thread.
     */
    public static void showView(final int viewId, final DictionaryKeyValue params) {
        if (viewLoading) {
            return;
        }
        viewLoading = true;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    deallocateView();
                    // view ids: 13 cloud sync conflict, 14 house ad, 15 platform view, 17 rate me, 18 feedback
                    if (viewId == 13) {
                        currentView = new ViewCloudSyncConflict(params);
                    } else if (viewId == 14) {
                        currentView = new ViewHouseAd(params);
                    } else if (viewId == 15) {
                        ExtensionManager.platformInfoProvider.onStop();
                    } else if (viewId == 17) {
                        currentView = new RateMe();
                    } else if (viewId == 18) {
                        currentView = new FeedbackView();
                    } else {
                        ExtensionManager.platformInfoProvider.openExtensionScreen(viewId, params);
                    }
                } finally {
                    setViewLoading(false);
                }
            }
        };

        // On WebGL the swap runs on a new thread and this method returns at once; on other
        // platforms it completes before this method returns.
        if (PlatformService.isWebGL()) {
            Thread viewLoadingThread = new Thread(r);
            viewLoadingThread.start();
        } else {
            r.run();
        }
    }

    public static Map getRemoteParams() {
        return clientInterface.getRemoteParams();
    }

    public static int getWidth() {
        return clientInterface.getWidth();
    }

    public static int getHeight() {
        return clientInterface.getHeight();
    }

    public static Thread getMainThread() {
        return mainThread;
    }

    public static int getDensity() {
        return clientInterface.getDensity();
    }

    public static void render(PolygonSpriteBatch polygonSpriteBatch) {
        // The consent dialogue is ticked on every frame, even when no batch is given.
        showConsentDialogue();
        if (polygonSpriteBatch == null) {
            return;
        }
        polygonSpriteBatch.setBlendFunction(770, 771);

        drawOverlay(polygonSpriteBatch);
    }

    /**
     * Runs once per frame, in this order: queued tasks, sound frame update, view update, then the
     * analytics flushes. The thread id passed in replaces mainThreadId each time.
     */
    public static void onResume(long _mainThreadId) {
        mainThreadId = _mainThreadId;
        runPendingTasks();
        Sound.updateFrame();
        updateViews();
        DeferredEventQueue.flushIfDue();
        RIAnalyticsAgent.update();
        RIAnalyticsAgentRoomDBClient.update();
    }

    public static boolean isViewActive() {
        return currentView != null && currentView.visible;
    }

    public static boolean keyDown(int keyCode) {
        if (currentView != null) {
            return currentView.onKeyDown(keyCode);
        }
        return false;
    }

    public static boolean keyUp(int keyCode) {
        if (currentView != null) {
            // onKeyUp is called for every key, but for key code 4 its result is ignored.
            boolean result = currentView.onKeyUp(keyCode);
            // 4 is the back key code
            if (keyCode == 4) {
                {
                    try {
                        // An exception from the view's back handler is printed, and the key is
                        // still reported as handled.
                        currentView.onBackPressed();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return true;
            }
            return result;
        }
        return false;
    }

    /**
     * The first Throwable of any kind, errors included, sets consentFailed. Nothing in this class
     * clears it, so the dialogue is not ticked again after that. Desktop builds never tick it.
     */
    public static void showConsentDialogue() {
        if (consentFailed || PlatformService.isDesktop()) {
            return;
        }
        try {
            ConsentDialogue.onFramePainted();
        } catch (Throwable ex) {
            consentFailed = true;
            ex.printStackTrace();
        }
    }

    public static void initialise() {
        // An existing view is torn down before the new setup. Off the render thread, the teardown
        // is posted to the GL thread and runs only if currentView is still the same object, so a
        // view shown in the meantime is kept.
        if (ExtensionGDX.currentView != null) {
            try {
                if (PlatformService.isRenderThread()) {
                    if (!PlatformService.isWebGL())
                        mainThreadId = Thread.currentThread().getId();
                    ExtensionGDX.currentView.deallocate();
                    ExtensionGDX.currentView = null;
                } else {
                    final GameView oldView = ExtensionGDX.currentView;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            mainThreadId = Thread.currentThread().getId();
                            if (ExtensionGDX.currentView == oldView) {
                                oldView.deallocate();
                                ExtensionGDX.currentView = null;
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        instance = new ExtensionGDX();
        // A fresh list, so tasks queued before this call will never run.
        pendingTasks = new ArrayList();


        // shutdownNow interrupts the old worker and discards its queued tasks before the
        // replacement is created.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        executor = Executors.newSingleThreadExecutor();

        PlatformService.resetStringHashes();

        SoundManager.initialize();
        Sound.initSlots();

        if (PlatformService.isDesktop()) {
            DesktopStub.init();
        }

        ButtonScanner.initScreenRect();

        // Bitmap setup and the click sound are loaded on the GL thread; isReady stays false until
        // this runnable has run.
        runOnGlThread(new Runnable() {
            public boolean started = true;

            @Override
            public void run() {
                mainThreadId = Thread.currentThread().getId();
                try {
                    Bitmap.init();
                    disposeDesktop();

                    setCurrentSound(new Sound("extensionRequiredAssets/click.ogg"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Kept outside the try, so ready becomes true even if the asset setup above
                // failed.
                setReady(true);
            }
        });

    }


    public static void disposeDesktopStub() {
        if (PlatformService.isDesktop()) {
            try {
                DesktopStub.dispose();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Clears the flags and the click sound but leaves currentView, the executor and the task list
     * as they are.
     */
    public static void reset() {
        viewLoading = false;
        ready = false;
        lastView = null;
        currentSound = null;
    }


    public static boolean isReady() {
        return ready;
    }

    public static boolean isDebugMode() {
        return ExtensionManager.isTestDevice;
    }


    /**
     * The first thread that draws is recorded as mainThread. Layers are drawn in order: the view
     * or the provider overlay, then the promo widget, then the debug text when not in release
     * mode, and the loading GUI last, so it sits on top.
     */
    public static void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        if (mainThread == null) {
            mainThread = Thread.currentThread();
        }
        if (currentView != null) {
            currentView.render(polygonSpriteBatch);
        } else if (ExtensionManager.platformInfoProvider != null) {
            ExtensionManager.platformInfoProvider.renderOverlay(polygonSpriteBatch);
        }

        if (PromoAnimationManager.instance != null) {
            PromoAnimationManager.instance.drawWidget(polygonSpriteBatch);
        }

        if (clientInterface != null && !clientInterface.isReleaseMode()) {
            try {

                {
                    // Any exception from the config summary line is swallowed without being
                    // printed.
                    Bitmap.drawText(polygonSpriteBatch, ExtensionManager.buildConfigSummary(), getHeight(), 0, 0.5f);
                }
            } catch (Exception ex) {

            }

            if (Bitmap.font != null) {
                try {
                    {
                        // Each debug row is offset by line height × 0.6 times its row number; with
                        // a line height of 20 the rows sit at 0, 12, 24 and 36.
                        Bitmap.drawText(polygonSpriteBatch, "Consent=" + ExtensionManager.userConsented, getHeight(), Bitmap.font.getLineHeight() * 1.2f * 0.5f * 1, 0.5f);
                        Bitmap.drawColoredText(polygonSpriteBatch, "RemoteConfig=" + RemoteConfigManager.getState(), getHeight(), Bitmap.font.getLineHeight() * 1.2f * 0.5f * 2, 0.5f, 255, 0, 0, 255);
                        Bitmap.drawColoredText(polygonSpriteBatch, "CloudPrimaryKey=" + CloudSyncManager.userPrimaryKey, getHeight(), Bitmap.font.getLineHeight() * 1.2f * 0.5f * 3, 0.5f, 255, 0, 0, 255);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            DebugScreenDisplay.getInstance().render(polygonSpriteBatch);
        }

        if (RealUserLoadingGUI.isCreated()) {
            RealUserLoadingGUI.render(polygonSpriteBatch);
        }
    }

    /**
     * Plays the click sound loaded by initialise, or the client's default sound if there is none.
     */
    public static void onBackPressed() {
        if (currentSound != null) {
            currentSound.play();
        } else {
            clientInterface.playDefaultClickSound();
        }
    }

    /**
     * Returns whether the touch was consumed. The promo widget branch returns true without setting
     * inputHandled, so a later isTouchHandled for that touch reports false unless the view handles
     * the touch-up. The provider's result is returned but not stored in inputHandled.
     */
    public static boolean touchDown(int pointer, float x, float y) {
        inputHandled = false;
        if (RealUserLoadingGUI.isCreated()) {
            if (RealUserLoadingGUI.handleTap(x, y)) {
                // The loading GUI consumed the touch, so it is reported as handled.
                inputHandled = true;
                return inputHandled;
            }
        }
        if (PromoAnimationManager.instance != null && PromoWidget.instance != null && PromoWidget.instance.state == PromoWidget.State.SHOWING) {
            if (PromoAnimationManager.instance.guiObject != null && PromoAnimationManager.instance.guiObject.containsPoint(x, y)) {
                // On WebGL the click is handled right away on this thread; elsewhere it is posted
                // to the UI thread.
                if (PlatformService.isWebGL()) {
                    PromoWidget.instance.handleClick();
                } else
                    Utility.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PromoWidget.instance.handleClick();
                        }
                    });

                return true;
            }
        }

        if (!inputHandled) {
            if (currentView != null)
                inputHandled = currentView.onTouchDown(pointer, x, y);
            else if (ExtensionManager.platformInfoProvider != null)
                return ExtensionManager.platformInfoProvider.onTouchEvent(pointer, x, y);
        } else return inputHandled;
        return inputHandled;
    }

    public static boolean isTouchHandled(int pointer, float x, float y) {
        // onTouchUp is evaluated first, so the view always receives the touch-up, even when
        // touchDown already marked the input as handled.
        return (currentView != null) ? (currentView.onTouchUp(pointer, x, y)) || inputHandled : inputHandled;
    }

}
