/*
 * Gives the game-core tests what the launcher's start would hand the core, built by hand under
 * Robolectric. start creates a libGDX Android host with an empty application and points Gdx.files
 * at the app's assets. It then creates GameGDX on the Android platform, starts Storage with a
 * cleared cache and initialises the extensions. start must run before any game-core call. host
 * stays available afterwards, because runnables posted to the render thread queue there until
 * runPosted runs them on the test thread.
 */
package com.taltavik.newgameproject;

import android.app.Application;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.backends.android.RI_AndroidApplication;
import com.badlogic.gdx.utils.Array;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.ExtensionGameClientInterface;
import com.taltavik.newgameproject.android.PlatformUtilitiesAndroid;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the launcher's start hands the game core, for the game-core tests under Robolectric: the
 * libGDX application (the game's internal files are the shipped assets, src/main/assets),
 * GameGDX with the Android platform, Storage on the app's preferences, and the extensions.
 */
public final class GameCoreFixture {
    /**
     * Holds the render-thread queue that runPosted drains; it is set by each call to start.
     */
    public static RI_AndroidApplication host;

    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(RI_AndroidApplication.class).create().get();
        // An empty ApplicationAdapter gives the host an application with no game logic of its own.
        host.initialize(new ApplicationAdapter() { }, new AndroidApplicationConfiguration());
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, false);
        new GameGDX(new PlatformUtilitiesAndroid(app));
        // Cleared before init, so nothing cached by an earlier test in the same sandbox survives.
        Storage.cache.clear();
        Storage.init();
        ExtensionManager.onCreate(host);
        ExtensionManager.initStatic(host, new DictionaryKeyValue(), null);
        ExtensionGDX.clientInterface = new ExtensionGameClientInterface();
    }

    /** Runs what was posted to the render thread, as the next frame would. */
    public static void runPosted() {
        // Copies the queue and clears it before running anything. A runnable that posts more
        // therefore leaves the new work for the next call, and the list being iterated never
        // changes under the loop.
        Array<Runnable> posted = new Array<>(host.getRunnables());
        host.getRunnables().clear();
        for (Runnable runnable : posted) {
            runnable.run();
        }
    }
}
