/*
 * Inflates the shared determinate progress bar and sizes it as 635 by 50 on a 1280 by 720
 * reference, scaled to the real screen.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taltavik.majormilitia.R;
import com.taltavik.riextensions.utilities.Utility;

public class ProgressView
{
    public static RelativeLayout.LayoutParams layoutParams;

    public static void createProgressBar(Context context)
    {
        AndroidLauncher.progressBar = (ProgressBar) ((Activity)context).getLayoutInflater().inflate(R.layout.d, null);

        AndroidLauncher.progressBar.setIndeterminate(false);
        // For example, a 1920 by 1080 screen gives 952.5 by 75, which is cast down to 952 by 75
        // pixels.
        float requiredScreenWidth = (Utility.getScreenWidth() * 635f)/1280f;
        float requiredScreenHeight = (Utility.getScreenHeight() * 50f)/720f;
        layoutParams = new RelativeLayout.LayoutParams((int)requiredScreenWidth,(int)requiredScreenHeight);

        AndroidLauncher.progressBar.setProgress(0);
    }

}
