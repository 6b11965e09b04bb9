/*
 * Animates the launcher's shared progress bar from its current value to the field progress over
 * 200 ms, using the launcher's shared interpolator.
 */
package com.taltavik.newgameproject.android;

import android.animation.ObjectAnimator;

class AnimateProgressRunnable implements Runnable
{

    public int progress;

    @Override
    public void run()
    {
        ObjectAnimator animation = ObjectAnimator.ofInt(AndroidLauncher.progressBar, "progress", progress);
        animation.setDuration(200);
        animation.setInterpolator(AndroidLauncher.interpolator);
        animation.start();
    }
}
