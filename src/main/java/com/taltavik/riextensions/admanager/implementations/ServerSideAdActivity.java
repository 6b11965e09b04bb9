/*
 * A full-screen, title-less activity that shows one server-side ad by placing an `AdView` as its
 * whole content. The ad's text, click URL, beacons, spot and cache time come from intent extras.
 * The image is read from the static `ServersideAd.cacheImage`, so it must be set before launch.
 * Leaving with Back hands control back to the game through the view.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.taltavik.riextensions.utilities.Debug;

public class ServerSideAdActivity extends Activity {
    Context context;
    AdView adView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before `setContentView`, which is why this comes first
        // in `onCreate`.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        useImmersiveMode();
        context = this;
        String text = (String) getIntent().getSerializableExtra("text");
        String clickUrl = (String) getIntent().getSerializableExtra("clickUrl");
        String[] beacons = (String[]) getIntent().getSerializableExtra("beacons");
        String spot = (String) getIntent().getSerializableExtra("spot");
        // Unboxing needs a `Float` extra under this key. A missing value would throw here.
        float cacheTime = (Float) getIntent().getSerializableExtra("cacheTimeInSeconds");
        Bitmap cacheImage = ServersideAd.cacheImage;
        adView = new AdView(this, text, clickUrl, beacons, cacheImage, spot, cacheTime);
        setContentView(adView);
    }

    @Override
    public void onBackPressed() {
        // `returnToGame` runs after the default back handling has started finishing the activity.
        // It is skipped if the view was never created.
        super.onBackPressed();
        if (adView != null)
            adView.returnToGame();
    }

    public void useImmersiveMode() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        try {
            // The call is made by reflection, and any failure is only logged, so the ad still
            // shows without immersive mode.
            View.class.getMethod("setSystemUiVisibility", int.class).invoke(decorView, uiOptions);
        } catch (Exception e) {
            Debug.log("Can't set immersive mode");
        }
    }
}
