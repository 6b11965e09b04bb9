/*
 * Adds the shared progress bar to the launcher layout at a fixed UI-space point projected to
 * screen pixels. This happens only when the bar exists and is not already shown. It changes views,
 * so it must run on the UI thread. The owner's position vector is used as scratch and overwritten
 * on each run.
 */
package com.taltavik.newgameproject.android;

import android.view.View;

import com.taltavik.gamemanager.GameManager;

class ShowProgressRunnable implements Runnable
{
    public PlatformUtilitiesAndroid owner;

    @Override
    public void run()
    {
        if(AndroidLauncher.progressBar != null && !AndroidLauncher.progressBar.isShown())
        {
            AndroidLauncher.progressBar.setVisibility(View.VISIBLE);
            owner.position.x = 326;
            owner.position.y = 166;
            owner.position.z = 0f;
            // project converts the UI camera point (326, 166) to window coordinates within the UI
            // viewport and returns the same vector.
            owner.position = GameManager.camera.uiCamera.project(owner.position, GameManager.camera.uiViewport.getScreenX(), GameManager.camera.uiViewport.getScreenY(), GameManager.camera.uiViewport.getScreenWidth(), GameManager.camera.uiViewport.getScreenHeight());
            AndroidLauncher.progressBar.setX((int) owner.position.x);
            AndroidLauncher.progressBar.setY((int) owner.position.y);
            // Progress is reset so every show starts the animation from 0.
            AndroidLauncher.progressBar.setProgress(0);

            ((AndroidLauncher)PlatformUtilitiesAndroid.appContext).layout.addView(AndroidLauncher.progressBar,ProgressView.layoutParams);
        }
    }
}
