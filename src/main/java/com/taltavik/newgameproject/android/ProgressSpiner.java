/*
 * Builds the shared circular loading spinner in AndroidLauncher.loadingBar, along with the
 * WRAP_CONTENT layout params whose margins showLoadingBar later sets. The cyan color filter is put
 * on the default indeterminate drawable, which is then replaced by a CircularProgressDrawable with
 * rotation speed 1 and stroke width 12.
 */
package com.taltavik.newgameproject.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

public class ProgressSpiner
{
    public static RelativeLayout.LayoutParams layoutParams;

    /**
     * Creates the shared spinner and its WRAP_CONTENT params. showLoadingBar later sets the
     * margins, so this must run first.
     */
    public static void createSpinner(RelativeLayout parent, Context context)
    {
        AndroidLauncher.loadingBar = new ProgressBar(context);
        AndroidLauncher.loadingBar.getIndeterminateDrawable().setColorFilter(Color.CYAN, PorterDuff.Mode.MULTIPLY);
        layoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        AndroidLauncher.loadingBar.setIndeterminateDrawable(new CircularProgressDrawable.Builder(context).rotationSpeed(1).strokeWidth(12).build());

    }
}
