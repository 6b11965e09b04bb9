package com.badlogic.gdx.backends.android;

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
    public AndroidFiles H() {
        getFilesDir();
        return new DefaultAndroidFiles(getAssets(), this, false);
    }

    public final void I(ApplicationListener listener, AndroidApplicationConfiguration config, boolean isForView) {
        // Below API level 19 nothing is set up and an exception is thrown.
        if (getVersion() >= 19) {
            GdxNativesLoader.a();
            G(new AndroidApplicationLogger());
            ResolutionStrategy strategy = config.q;
            // With no strategy configured, FillResolutionStrategy is used.
            a = new RI_AndroidGraphics(this, config, strategy != null ? strategy : new FillResolutionStrategy());
            // Input is built from the graphics view, so graphics must be created first.
            b = x(this, this, a.a, config);
            c = w(this, config);
            d = H();
            e = new AndroidNet(this, config);
            g = listener;
            h = new Handler();
            p = config.s;
            f = new AndroidClipboard(this);
            // Audio is paused and disposed through this listener along with the application.
            o(new LifecycleListener() {
                @Override
                public void a() {
                }

                @Override
                public void dispose() {
                    RI_AndroidApplication.this.c.dispose();
                }

                @Override
                public void pause() {
                    RI_AndroidApplication.this.c.pause();
                }
            });
            // The Gdx globals are set only after every subsystem exists.
            Gdx.a = this;
            Gdx.d = g();
            Gdx.c = C();
            Gdx.e = D();
            Gdx.b = r();
            Gdx.f = F();
            // Only a full-screen activity changes its window. The title feature must be requested
            // before content is set, so a failure is logged rather than thrown.
            if (!isForView) {
                try {
                    requestWindowFeature(1);
                } catch (Exception ex) {
                    e("AndroidApplication", "Content already displayed, cannot request FEATURE_NO_TITLE", ex);
                }
                getWindow().setFlags(1024, 1024);
                getWindow().clearFlags(2048);
                setContentView(a.y(), z());
            }
            A(config.n);
            s(p);
            if (p && getVersion() >= 19) {
                new AndroidVisibilityListener().a(this);
            }
            // A value other than 1 (no keys) means a hardware keyboard is present.
            if (getResources().getConfiguration().keyboard != 1) {
                b.M(true);
                return;
            }
            return;
        }
        throw new GdxRuntimeException("libGDX requires Android API Level 19 or later.");
    }

    /**
     * Embedding variant: sets up without touching the window and returns the graphics view.
     */
    public View J(ApplicationListener listener, AndroidApplicationConfiguration config) {
        I(listener, config, true);
        return a.y();
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return super.getSharedPreferences(name, mode);
    }

    @Override
    public Preferences m(String name) {
        // Mode 0 opens the preferences file privately.
        return new RI_AndroidPreferences(getSharedPreferences(name, 0));
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (NullPointerException e) {
        }
    }
}
