/*
 * Sets up a libGDX Android application with its own audio, graphics and preferences classes. init
 * builds the subsystems in a fixed order and publishes them through the Gdx statics. Then, unless
 * the app runs inside a view, it prepares the activity window and content. Audio pause and dispose
 * are tied to the activity lifecycle through a listener.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class RI_AndroidApplication extends AndroidApplication {
    @Override
    public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
        return new RI_DefaultAndroidAudio(context, config);
    }

    @Override
    protected AndroidFiles createFiles() {
        // The returned directory is not used.
        getFilesDir();
        return new DefaultAndroidFiles(getAssets(), this, false);
    }

    private void init(ApplicationListener listener, AndroidApplicationConfiguration config, boolean isForView) {
        // Below API level 19 nothing is built and a GdxRuntimeException is thrown.
        if (getVersion() >= 19) {
            GdxNativesLoader.load();
            setApplicationLogger(new AndroidApplicationLogger());
            ResolutionStrategy strategy = config.resolutionStrategy;
            // With no strategy in the config, FillResolutionStrategy is used. Graphics must exist
            // before input, which takes graphics.view.
            graphics = new RI_AndroidGraphics(this, config, strategy != null ? strategy : new FillResolutionStrategy());
            input = createInput(this, this, graphics.view, config);
            audio = createAudio(this, config);
            files = createFiles();
            net = new AndroidNet(this, config);
            this.listener = listener;
            handler = new Handler();
            useImmersiveMode = config.useImmersiveMode;
            clipboard = new AndroidClipboard(this);
            // Only pause and dispose act, each forwarding to the audio object; resume does
            // nothing.
            addLifecycleListener(new LifecycleListener() {
                @Override
                public void resume() {
                }

                @Override
                public void dispose() {
                    RI_AndroidApplication.this.audio.dispose();
                }

                @Override
                public void pause() {
                    RI_AndroidApplication.this.audio.pause();
                }
            });
            // The statics are set only after every subsystem exists, so code that reads Gdx sees a
            // complete set.
            Gdx.app = this;
            Gdx.input = getInput();
            Gdx.audio = getAudio();
            Gdx.files = getFiles();
            Gdx.graphics = getGraphics();
            Gdx.net = getNet();
            // An embedded view skips the window setup, since the host activity owns its content.
            if (!isForView) {
                try {
                    // A failure here, which happens when content is already shown, is logged and
                    // setup goes on.
                    requestWindowFeature(1);
                } catch (Exception ex) {
                    log("AndroidApplication", "Content already displayed, cannot request FEATURE_NO_TITLE", ex);
                }
                // 1024 is FLAG_FULLSCREEN and 2048 is FLAG_FORCE_NOT_FULLSCREEN, so the window
                // goes fullscreen.
                getWindow().setFlags(1024, 1024);
                getWindow().clearFlags(2048);
                setContentView(graphics.getView(), createLayoutParams());
            }
            createWakeLock(config.useWakelock);
            useImmersiveMode(useImmersiveMode);
            if (useImmersiveMode && getVersion() >= 19) {
                new AndroidVisibilityListener().createListener(this);
            }
            // Any keyboard configuration other than 1 (no keys) marks a keyboard as available.
            if (getResources().getConfiguration().keyboard != 1) {
                input.setKeyboardAvailable(true);
                return;
            }
            return;
        }
        throw new GdxRuntimeException("libGDX requires Android API Level 19 or later.");
    }

    @Override
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        init(listener, config, true);
        // The view is returned for the caller to place; it is not set as the activity content.
        return graphics.getView();
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return super.getSharedPreferences(name, mode);
    }

    @Override
    public Preferences getPreferences(String name) {
        // Mode 0 is MODE_PRIVATE. Each call makes a new wrapper with its own editor and its own
        // commit thread.
        return new RI_AndroidPreferences(getSharedPreferences(name, 0));
    }

    @Override
    public void onDestroy() {
        try {
            // A NullPointerException from the parent teardown is swallowed; any other exception
            // still propagates.
            super.onDestroy();
        } catch (NullPointerException e) {
        }
    }
}
