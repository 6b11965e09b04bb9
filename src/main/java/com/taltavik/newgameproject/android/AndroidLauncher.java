/*
 * Hosts the libGDX game inside an Android activity and forwards its lifecycle, back key, intent,
 * permission and activity-result callbacks to ExtensionManager. onCreate builds a RelativeLayout
 * around the GL view of a GameGDX, asks the surface for 60 fps and tracks the foreground activity
 * name through application-wide lifecycle callbacks. initSdks then supplies the ad and analytics
 * key map, initialises the extensions and finishes setup on a new thread. Audio focus loss and
 * regain switch the player's music setting through PlayerProfile, and the music state saved in
 * onPause decides whether onResume asks for focus again. ANR watchdog callbacks send filtered,
 * compressed thread dumps to Crashlytics and, when a kill time is configured, end the process.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.RI_AndroidApplication;
import com.badlogic.gdx.controllers.Controllers;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDogListener;
import com.github.anrwatchdog.EventLogger;
import com.github.anrwatchdog.EventLoggerEvent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltavik.gamemanager.AnalyticsClientImpl;
import com.taltavik.gamemanager.ChangeViewOnThread;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.android.ControllerSupport.ControllerManagerV2;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Action;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IapListener;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.interfaces.AudioFocusListener;
import com.taltavik.riextensions.privacy.ConsentListener;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.tools.GameplayRecorderHandler;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class AndroidLauncher extends RI_AndroidApplication implements ConsentListener, ANRWatchDogListener, AudioManager.OnAudioFocusChangeListener, AudioFocusListener {
    public static ProgressBar progressBar;
    public static ProgressBar loadingBar;
    public static Interpolator interpolator;
    public GameGDX gameGdx;
    public RelativeLayout layout;
    public HomeWatcher mHomeWatcher;
    public Action primaryAction = Action.NO_ACTION;
    public Action secondaryAction = Action.NO_ACTION;
    public Action tertiaryAction = Action.NO_ACTION;
    /**
     * Music setting captured in onPause; onResume requests audio focus again only when this is
     * true and focus is not currently granted.
     */
    public boolean musicWasOn;
    /**
     * toString is overridden so this object prints as LockerThread wherever it is logged.
     */
    public Object locker = new Object() {
        @Override
        public String toString() {
            return "LockerThread";
        }
    };
    /**
     * Set on full focus loss to whether music was already paused, so that regaining focus
     * re-pauses it instead of starting playback the player had paused.
     */
    public boolean pausedByFocus;
    /**
     * Name of the activity most recently created in the process, reset to this launcher's name
     * whenever any activity stops; sent with focus changes, with "not_set" used if it is null.
     */
    public String activityName = "";
    /**
     * Kept so onDestroy can unregister the same callbacks instance from the Application.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Single worker thread, so tasks submitted to it run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * A physical QWERTY keyboard counts as desktop mode.
     */
    public static boolean hasQwertyKeyboard() {
        // Reads the system-wide configuration, so no activity resources are needed for the check.
        return android.content.res.Resources.getSystem().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
    }

    /**
     * Registers IAP, builds the ad/analytics parameter map, initialises extensions and then
     * finishes setup on a background thread so the UI thread is not held. The platform's start-up
     * thread (PlatformUtilitiesAndroid.startPlatformStartup) runs it before the game's initGame.
     */
    public void initSdks() {
        // The IAP listener is registered before ExtensionManager.initStatic receives iap_publickey
        // from the map below.
        IapListener.registerListener();
        // Each entry maps a provider-prefixed key to the unit id, key or placement name that
        // ExtensionManager.initStatic reads from this map.
        DictionaryKeyValue parameters = new DictionaryKeyValue();
        parameters.put("admob_start", "YOUR_ADMOB_START_UNIT_ID");
        parameters.put("admob_middle", "YOUR_ADMOB_MIDDLE_UNIT_ID");
        parameters.put("admob_end", "YOUR_ADMOB_END_UNIT_ID");
        parameters.put("admobVideo_unitID", "YOUR_ADMOB_VIDEO_UNIT_ID");

        parameters.put("facebook_start", "YOUR_FACEBOOK_START_PLACEMENT_ID");
        parameters.put("facebook_middle", "YOUR_FACEBOOK_MIDDLE_PLACEMENT_ID");

        parameters.put("flurry_key", "YOUR_FLURRY_KEY");
        parameters.put("unity_key", "YOUR_UNITY_GAME_ID");
        parameters.put("unity_start", "start");
        parameters.put("unity_middle", "middle");
        parameters.put("unity_end", "end");
        parameters.put("unityVideo_video", "rewardedVideo");
        parameters.put("iap_publickey", "YOUR_IAP_PUBLIC_KEY");
        // A failure to create the spinner is printed and ignored so extension setup still runs.
        try {
            ProgressSpiner.createSpinner(layout, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Clears the suspended flag and registers this activity for consent callbacks before
        // initStatic, so consent changes reach onConsentUpdated and onConsentDismissed.
        ExtensionManager.setSuspended(false);
        ExtensionManager.setConsentListener(this);
        ExtensionManager.initStatic(this, parameters, layout);
        try {
            DynamicConfigClient.resetState();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The rest runs on a new thread, so mHomeWatcher stays null until it gets here; onPause
        // and onResume null-check it for that window.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExtensionManager.initializeSdkInThread();
                GameplayRecorderHandler.reset();
                mHomeWatcher = new HomeWatcher(AndroidLauncher.this);
                mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
                    @Override
                    public void onHomePressed() {
                        gameGdx.onHomePressed();
                    }

                    @Override
                    public void onRecentAppsPressed() {
                        gameGdx.onRecentAppsPressed();
                    }
                });
                mHomeWatcher.startWatch();
                ProgressView.createProgressBar(AndroidLauncher.this);
                // A device in television UI mode marks the player as premium.
                Game.isPremiumUser = isTelevisionMode(AndroidLauncher.this);
                Controllers.addListener(ControllerManagerV2.getInstance());
            }
        }).start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any Throwable from key dispatch is printed and swallowed, and the event is then reported
        // as consumed by returning true.
        try {
            return super.dispatchKeyEvent(event);
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
        return true;
    }

    public final boolean isTelevision() {
        // True only when the current UI mode type is television, read from the UiModeManager
        // service.
        return ((UiModeManager) getSystemService(UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isTelevisionMode(AndroidLauncher androidLauncher) {
        // Static entry point used by the setup thread in initSdks.
        return androidLauncher.isTelevision();
    }


    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Before normal dispatch, tells ControllerManagerV2 the device name and input source of
        // each motion, so the active controller follows the last-used device; a null event or
        // device skips this.
        if (event != null && event.getDevice() != null)
            ControllerManagerV2.selectController(event.getDevice().getName(), event.getSource());
        return super.dispatchGenericMotionEvent(event);
    }

    public static boolean isFireTvDevice() {
        // Plain substring test on the model string; any model containing AFT anywhere matches.
        return Build.MODEL.contains("AFT");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting value until the lifecycle callbacks below update it.
        activityName = getLocalClassName();
        layout = new RelativeLayout(this);
        setContentView(layout);
        // The layout stays disabled while the view tree and callbacks are set up and is enabled
        // again at the end of onCreate.
        layout.setEnabled(false);
        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        // Accelerometer and compass are off; immersive mode hides the system bars.
        configuration.useAccelerometer = false;
        configuration.useCompass = false;
        configuration.useImmersiveMode = true;
        // initializeForView returns the GL view, which is handed back to the platform as its
        // redraw target before being added to the layout.
        gameGdx = new GameGDX(new PlatformUtilitiesAndroid(this));
        View view = initializeForView(gameGdx, configuration);
        gameGdx.platform.setRedrawView(view);
        layout.addView(view);
        ExtensionManager.onCreate(this);
        ExtensionManager.setAnrListeners(this);
        // Dynamic config state is reset and its manager stopped here; initSdks resets the state
        // once more later.
        DynamicConfigClient.resetState();
        DynamicConfigManager.setStopped(true);
        RIAnalyticsHelper.setClient(new AnalyticsClientImpl());
        try {
            // The cast relies on initializeForView returning a SurfaceView; only Error subclasses
            // are caught around it.
            SurfaceView cocos2dxEditText = (SurfaceView) view;
            SurfaceHolder holder = cocos2dxEditText.getHolder();

            holder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    try {
                        // setFrameRate exists from API 30 on, so older devices skip it; any Error
                        // from the call is printed and ignored.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//Supports 60 fps for android 11 (API 30+)
                            surfaceHolder.getSurface().setFrameRate(60f, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
                        }
                    } catch (Error error) {
                        error.printStackTrace();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

                }
            });
        } catch (Error error) {
            error.printStackTrace();
        }

        // Registered on the Application, so it sees every activity in the process. Example: an ad
        // activity opens and activityName becomes its name; when that activity stops, the name
        // falls back to this launcher's.
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setActivityName(AndroidLauncher.this, activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                setActivityName(AndroidLauncher.this, getLocalClassName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        layout.setEnabled(true);


    }

    public static void setActivityName(AndroidLauncher androidLauncher, String name) {
        androidLauncher.activityName = name;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            // The focus change is reported with the current activity name and the last
            // home-watcher press before super runs; any exception is printed and swallowed.
            ExtensionManager.notifyFocusChanged(hasFocus, activityName == null ? "not_set" : activityName, HomeWatcher.lastPressed);
            System.out.println("<<GG>> onWindowFocusChanged " + hasFocus + "Name = " + Thread.currentThread().getName());
            super.onWindowFocusChanged(hasFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            // A NullPointerException from the superclass pause is ignored without logging, so the
            // saves below still run.
            super.onPause();
        } catch (NullPointerException e) {
        }
        // Saved before extensions pause, for the focus check in onResume.
        musicWasOn = PlayerProfile.isMusicOn();
        if (mHomeWatcher != null) mHomeWatcher.stopWatch();
        ExtensionManager.onPause(null);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Example: music was on at pause and focus was lost meanwhile, so musicWasOn is true and
        // focus is not granted; an async request is made with this as AudioFocusListener, answered
        // in onAudioFocusChanged.
        if (musicWasOn && !PlayerProfile.isAudioFocusGranted()) {
            ExtensionManager.requestAudioFocusAsync(AndroidLauncher.this);
        }
        if (mHomeWatcher != null) mHomeWatcher.startWatch();
        ExtensionManager.onResume(null);
    }

    @Override
    public void onBackPressed() {
        // gameManager may still be null before the game is set up; extensions get the back key
        // either way. The superclass handler is not called here.
        if (gameGdx.gameManager != null) {
            gameGdx.gameManager.onBackPressed();
        }
        ExtensionManager.onBackKey(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the exact instance stored in onCreate.
        getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        // Handle exit
        try {
            // Clears the ad event listener and pending view changes before extensions are told to
            // exit; failures are printed.
            AdManager.setEventListener(null);
            ChangeViewOnThread.clearPending();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ExtensionManager.onExit(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        ExtensionManager.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        ExtensionManager.onStop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ExtensionManager.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ExtensionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ExtensionManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConsentUpdated() {
        try {
            // Crash collection is switched off when consent is updated and switched back on when
            // the consent prompt is dismissed.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConsentDismissed() {
        try {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioFocusChanged(final int focusChange) {
        try {
            // Acts only on a focus gain while music is not playing; the profile update runs on the
            // libGDX render thread through postRunnable.
            if (!MusicManager.isPlaying() && focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        PlayerProfile.setAudioFocusGranted(true);
                        PlayerProfile.setMusicOn(true, false, null);

                        // Restores the paused state recorded at focus loss, since setMusicOn above
                        // turned music back on.
                        if (pausedByFocus) {
                            MusicManager.pause();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            System.out.println("<<AUDIO>> Focus " + focusChange);
            // Focus events are ignored until Storage.appPreferences exists.
            if (Storage.appPreferences == null) return;
            // Only a full loss is handled here; transient losses are ignored, and a gain arrives
            // through onAudioFocusChanged.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // Recorded before setMusicOn(false) changes the music state.
                pausedByFocus = MusicManager.isPaused();
                PlayerProfile.setAudioFocusGranted(false);
                PlayerProfile.setMusicOn(false, false, null);
            }
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void recreate() {
        super.recreate();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onAnrReport(long freezeDuration) {
        // Every thread gets one text block: a header with name, id, state and group ("null"
        // without one), then its frames, then a separator line. Blocks go to mainThreadLogs and/or
        // logs as decided below.
        StringBuilder mainThreadLogs = new StringBuilder();
        StringBuilder logs = new StringBuilder();
        Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
        Set<Thread> threads = map.keySet();
        // Remote filters are comma-separated substrings, and "*" keeps every thread. Example:
        // "glthread,okhttp" keeps a block whose lowercased text contains either word.
        String threadDumpFilters = AppInitializeConfig.getInstance().getThreadDumpFilters();
        String[] filters = threadDumpFilters.split(",");
        boolean allowAll = threadDumpFilters.equals("*");
        for (Thread thread : threads) {
            StringBuilder stack = new StringBuilder();
            StackTraceElement[] stackTraceElements = map.get(thread);
            stack.append("tname:").append(thread.getName())
                    .append(" tid:").append(thread.getId())
                    .append(" state:").append(thread.getState())
                    .append(" Group:").append(thread.getThreadGroup() != null ? thread.getThreadGroup().getName() : "null")
                    .append("\n");
            if (stackTraceElements != null) {
                for (int i = 0; i < stackTraceElements.length; i++) {
                    stack.append(stackTraceElements[i].toString()).append("\n");
                }
            }
            stack.append("--------------------------------------------------------\n");
            // Matching runs on lowercased text and each filter is lowercased too, so filters
            // ignore case.
            String stackGet = stack.toString().toLowerCase();
            // Blocks that mention GLThread and the main looper's thread always go to
            // mainThreadLogs, whatever the filters say; that text ends up in the recorded
            // exception message.
            if (stackGet.contains("GLThread".toLowerCase()) || Looper.getMainLooper().getThread().getId() == thread.getId()) {
                mainThreadLogs.append(stack);
            }
            if (allowAll) {
                logs.append(stack);
                // Skips the filter loop so the block is not appended a second time.
                continue;
            }
            for (String filter : filters) {
                if (stackGet.contains(filter.toLowerCase())) {
                    logs.append(stack);
                    // Stops at the first matching filter, so a block matching several filters is
                    // appended once.
                    break;
                }
            }

        }

        System.out.println(logs);
        // Report filters decide where the dump goes; "*" allows every destination, and only the
        // firebase destination is acted on below.
        String reportFilters = AppInitializeConfig.getInstance().getReportFilters().toLowerCase();
        boolean allowAnrLogsToAll = reportFilters.equals("*");
        String encode = "";
        try {
            // The filtered logs are gzipped and then Base64-encoded with flag 0, the default that
            // inserts line breaks. On failure, encode holds the exception message or an empty
            // string.
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            OutputStream gOut = new GZIPOutputStream(b);
            gOut.write(logs.toString().getBytes(StandardCharsets.UTF_8));
            gOut.close();


            encode = Base64.encodeToString(b.toByteArray(), 0);
        } catch (Exception e) {
            encode = e.getMessage() != null ? e.getMessage() : "";
            e.printStackTrace();
        }

        if (reportFilters.contains("firebase") || allowAnrLogsToAll) {
            try {
                java.util.ArrayList<EventLoggerEvent> b = EventLogger.getEvents();
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                int counter = 0;
                // Walks watchdog events newest first and stops after 64, storing each as a
                // Crashlytics custom key named by its title; since older events are set later, the
                // oldest of those 64 wins for a repeated title.
                for (int i = b.size() - 1; i >= 0; i--) {
                    if (counter >= 64) break;
                    EventLoggerEvent evnt = b.get(i);
                    String title = evnt.title;
                    String message = evnt.toString();
                    crashlytics.setCustomKey("" + title, "" + message);
                    counter++;
                }
                // The compressed dump goes into the Crashlytics log that accompanies the exception
                // recorded next.
                crashlytics.log(encode);
                // A kill time of -1 means no forced kill: anrDetected is logged with the report
                // time. Otherwise anrDetectedForCrash also carries the crash time, and the
                // exception message states the kill delay. Both record the main-thread stacks.
                if (AppInitializeConfig.getInstance().getAnrKillTime() == -1) {
                    DictionaryKeyValue parameters = new DictionaryKeyValue();
                    parameters.put("report_time", AppInitializeConfig.getInstance().getAnrReportTime());
                    AnalyticsManager.logEvent("anrDetected", parameters, false);
                    crashlytics.recordException(new Throwable("App Not Responding for " + freezeDuration + " seconds @" +
                            mainThreadLogs));
                } else {
                    DictionaryKeyValue parameters = new DictionaryKeyValue();
                    parameters.put("report_time", AppInitializeConfig.getInstance().getAnrReportTime());
                    parameters.put("crash_time", AppInitializeConfig.getInstance().getAnrKillTime());
                    AnalyticsManager.logEvent("anrDetectedForCrash", parameters, false);
                    crashlytics.recordException(new Throwable("App Not Responding for " + freezeDuration + " seconds Killing in " + AppInitializeConfig.getInstance().getAnrKillTime() + "seconds @" +
                            mainThreadLogs));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        reportFilters.contains("flurry");
        reportFilters.contains("ri");
    }

    @Override
    public void onAppNotResponding(ANRError anrError) {
        // Does nothing when the kill time is -1. Otherwise it may store anrCrashed with the kill
        // time and pause 10 ms, may log anrCrashConfirmed and pause 25 ms, then kills its own
        // process. Each pause sits between a write and the kill.
        if (AppInitializeConfig.getInstance().getAnrKillTime() != -1) {
            if (AppInitializeConfig.getInstance().shouldLogCrashFromStorage()) {
                Utility.putExtensionString("anrCrashed", AppInitializeConfig.getInstance().getAnrKillTime() + "");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (AppInitializeConfig.getInstance().isLoggingBeforeDieAllowed()) {
                DictionaryKeyValue parameters = new DictionaryKeyValue();
                parameters.put("report_time", AppInitializeConfig.getInstance().getAnrReportTime());
                parameters.put("crash_time", AppInitializeConfig.getInstance().getAnrKillTime());
                AnalyticsManager.logEvent("anrCrashConfirmed", parameters, false);
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            android.os.Process.killProcess(android.os.Process.myPid());

        }
    }

}
