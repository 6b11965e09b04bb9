/*
 * Prepares a fresh Android and libGDX environment for each Robolectric test, and offers two wait
 * helpers for code that crosses threads. start() first rebuilds every piece of static state the
 * extension reads: connectivity, the WorkManager singleton, Gdx.app, Gdx.net, Gdx.files and cached
 * preferences. Only then does it boot the extension, so each test must call it in setup before
 * anything else touches that state. startEngine() adds the game engine on top of start(), with an
 * optional GL context. offMainThread() and await() both keep idling the main looper while they
 * wait, so work posted back to the main thread still runs.
 */
package com.taltavik.riextensions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.work.WorkManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.backends.android.RI_AndroidPreferences;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ExtensionGameClientInterface;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the extension library set up on a Robolectric activity the way the launcher sets it
 * up (ExtensionManager.onCreate, then initStatic with the ids dictionary), with libGDX's Gdx.app
 * (an Android application that runs posted runnables at once), Gdx.files (the Android backend's
 * files on the activity) and Gdx.net, which reaches no server: every request fails at once. The
 * device is online (Wi-Fi), and WorkManager starts afresh on this test's application.
 */
public final class ExtensionTestHost {
    private ExtensionTestHost() {
    }

    /**
     * Order matters here. The network, the stubs and the cleared caches are all in place before
     * ExtensionManager.onCreate, the first call that can read them, and onCreate runs before
     * initStatic.
     */
    public static Activity start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadow of the application's ConnectivityManager reports a connected Wi-Fi network,
        // so any connectivity check sees the device online.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try {
            // The WorkManager singleton is reached by reflection. If a field is missing, setup
            // fails with IllegalStateException instead of quietly keeping an old instance.
            Field instance = WorkManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // an earlier test's work (a retried upload, which reads this test's store and config)
            // stops with the WorkManager that held it
            if (instance.get(null) != null) {
                Field executor = WorkManager.class.getDeclaredField("executor");
                executor.setAccessible(true);
                ((ExecutorService) executor.get(instance.get(null))).shutdownNow();
            }
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // WorkManagerHelper's own reference is dropped as well, so it cannot keep handing out the
        // instance that was just stopped.
        WorkManagerHelper.workManager = null;
        // getType answers Android. postRunnable runs the runnable on the calling thread before it
        // returns, so code that posts to the render thread finishes synchronously. Every other
        // method returns false for boolean, 0 for other primitive types and null otherwise, void
        // included.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getType": return Application.ApplicationType.Android;
                        case "postRunnable": ((Runnable) args[0]).run(); return null;
                        default: return method.getReturnType() == boolean.class ? false
                                : method.getReturnType().isPrimitive() && method.getReturnType() != void.class ? 0 : null;
                    }
                });
        // sendHttpRequest calls the listener's failed() with a ConnectException naming the URL,
        // before the call returns, and no response is ever delivered. Every other method returns
        // false or null.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendHttpRequest")) {
                        String url = ((Net.HttpRequest) args[0]).getUrl();
                        ((Net.HttpResponseListener) args[1]).failed(new ConnectException("no server in tests: " + url));
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        Gdx.files = new DefaultAndroidFiles(activity.getAssets(), activity, false);
        // Cached preference handles are cleared, so the next read reopens them on this test's
        // activity.
        Utility.appPrefs = null;
        Storage.prefs = null;
        // The dictionary holds only the app name. "TestGame" matches the preference file names
        // com.taltavik.TestGame used in startEngine and in the cloud sync test.
        DictionaryKeyValue ids = new DictionaryKeyValue();
        ids.put("appNameKey", "TestGame");
        ExtensionManager.onCreate(activity);
        ExtensionManager.initStatic(activity, ids, null);
        return activity;
    }

    /**
     * start(), with the extension engine up as the game starts it: the game's storage (as
     * Storage.init opens it through RI_AndroidApplication.getPreferences), the game's client
     * interface and the asset bundle manager; with GL, also libGDX's natives and the host GL20
     * stand-in of the test tree (a GPU without extensions, which draws nothing).
     */
    public static Activity startEngine(boolean gl) {
        Activity activity = start();
        if (gl) {
            // The natives are loaded before the GL20 object is created, and Gdx.gl and Gdx.gl20
            // share that one instance.
            GdxNativesLoader.load();
            Gdx.gl = Gdx.gl20 = new AndroidGL20();
            // getGL20 returns that same GL20; every other method gives false, 0 or null, so no
            // display is needed.
            Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[]{Graphics.class},
                    (proxy, method, args) -> method.getName().equals("getGL20") ? Gdx.gl20
                            : method.getReturnType() == boolean.class ? false
                            : method.getReturnType().isPrimitive() && method.getReturnType() != void.class ? 0 : null);
        }
        // Both stores open in mode 0 (MODE_PRIVATE). The game's file is named after the app, and
        // the local file adds the _local suffix.
        com.taltavik.platform.Storage.appPreferences = new RI_AndroidPreferences(activity.getSharedPreferences("com.taltavik.TestGame", 0));
        com.taltavik.platform.Storage.localPreferences = new RI_AndroidPreferences(activity.getSharedPreferences("com.taltavik.TestGame_local", 0));
        ExtensionGDX.clientInterface = new ExtensionGameClientInterface();
        PlatformService.resetStringHashes();
        AssetsBundleManager.reset();
        AssetsBundleManager.initialize(false);
        return activity;
    }

    /** Runs the call on a worker thread while this (the main) thread keeps its looper turning. */
    public static <T> T offMainThread(Callable<T> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            Future<T> result = worker.submit(call);
            // Polls every 5 ms for at most 20 seconds. Each pass idles the main looper, so a call
            // that waits on main-thread work can still finish.
            long end = System.currentTimeMillis() + 20_000;
            while (!result.isDone() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            // If the call is still running at the deadline, get waits one more second and then
            // throws TimeoutException. An exception thrown by the call comes out as
            // ExecutionException. The finally block's shutdownNow interrupts a call that is still
            // running.
            return result.get(1, TimeUnit.SECONDS);
        } finally {
            worker.shutdownNow();
        }
    }

    /** Keeps the main looper turning until the condition holds (or a few seconds pass). */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // The condition is checked right after each idle pass, so even one that already holds
        // costs one pass. After 10 seconds the method returns false instead of throwing, leaving
        // the assertion to the caller.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(5);
        }
        return false;
    }
}
