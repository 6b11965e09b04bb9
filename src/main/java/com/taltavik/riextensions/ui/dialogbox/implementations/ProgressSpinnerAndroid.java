/*
 * Builds a borderless, non-cancelable dialog holding an indeterminate ProgressBar and lets other
 * threads show, hide and remove it. The dialog is built on the UI thread using
 * ExtensionManager.activity as its context. Each operation posts a Runnable through
 * Utility.runOnUiThread and then polls a one-element boolean array until that Runnable flags it is
 * done, so every call blocks its caller. The constructor only creates the dialog, and
 * setVisible(true) is what displays it; dismiss, dispose and dismissSpinner take it down.
 * spinnerDialog is written on the UI thread and read by each later Runnable.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

public class ProgressSpinnerAndroid extends ProgressDialogAndroid {

    /**
     * Stays null if building the dialog threw, and the later methods then skip it.
     */
    public Dialog spinnerDialog;
    public ProgressBar progressBar;
    /**
     * When dimBehind is true, the activity behind the spinner is darkened by the 0.3 dim amount
     * set below. When it is false, FLAG_DIM_BEHIND is not added here, so that dim amount has no
     * visible effect.
     */
    public ProgressSpinnerAndroid(final boolean dimBehind) {

        // A one-element array lets the anonymous Runnable change a flag that this thread polls,
        // because captured locals cannot be reassigned.
        final boolean[] waitOnAndroid = {true};

        Utility.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A cast failure is caught below, which leaves spinnerDialog null or only
                    // partly set up.
                    Context Context = (Context) ( ExtensionManager.activity);
                    spinnerDialog = new Dialog(Context);
                    spinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    spinnerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // <-- this line makes background transparent

                    progressBar = new ProgressBar(Context);
                    progressBar.setIndeterminate(true);

                    LinearLayout layout = new LinearLayout(Context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER); // Center the progress bar
                    layout.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    layout.setBackgroundColor(Color.TRANSPARENT);

                    LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    progressBarParams.gravity = Gravity.CENTER; // Center the progress bar
                    layout.addView(progressBar, progressBarParams);

                    spinnerDialog.setContentView(layout);
                    // Neither the back key nor a touch outside closes the spinner, so only this
                    // class's methods remove it.
                    spinnerDialog.setCancelable(false);
                    spinnerDialog.setCanceledOnTouchOutside(false);

                    Window window = spinnerDialog.getWindow();
                    if (window != null) {
                        // Set window dimensions to wrap content
                        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        if(dimBehind) {
                            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                        }

                        // Set the dimming level for the background
                        window.setDimAmount(0.3f);

                        // Let the dialog window take focus
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                }catch(Exception E)
                {
                    E.printStackTrace();
                }
                // This is set after the try/catch so the wait loop ends even when building threw.
                waitOnAndroid[0] = false;
            }
        });

        // Checks every 10 ms, so the constructor returns only once the dialog exists or building
        // has failed.
        while (waitOnAndroid[0] == true)
        {
            Utility.sleepMillis(10);
        }
    }



    /**
     * The spinner shows no text, so the message is ignored.
     */
    @Override
    public void setMessage(String message) {
    }

    @Override
    public void dismiss() {

        // The flag starts false and is flipped first inside the Runnable, so the caller is
        // released as soon as the Runnable starts, including on the early return.
        final boolean[] waitOnAndroid = {false};
        Utility.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                waitOnAndroid[0] = true;
                // A finishing or destroyed activity skips the dismiss. A context that is not an
                // Activity goes straight to the dismiss.
                if (ExtensionManager.activity instanceof Activity && (((Activity) ExtensionManager.activity ).isFinishing() || ((Activity) ExtensionManager.activity ).isDestroyed())) {
                    return;
                }
                // The isShowing guard turns a second dismiss into a no-op.
                if(spinnerDialog != null && spinnerDialog.isShowing())
                spinnerDialog.dismiss();
            }
        });
        while(!waitOnAndroid[0])
        {
            Utility.sleepMillis(20);
        }

    }

    /**
     * Shows or hides the existing dialog without rebuilding it, and blocks the caller until the UI
     * thread has acted. Hiding keeps the dialog, so it can be shown again; dismiss or
     * dismissSpinner remove it.
     */
    @Override
    public void setVisible(final boolean visible) {
        System.out.println("A  showProgressDialog   " + visible);
        final boolean[] waitOnAndroid = {false};
        Utility.runOnUiThread(new Runnable() {
            public void run() {

                // These debug prints go to standard output on each call.
                System.out.println("A  showProgressDialog   inside uI Thread..." + visible+ "    "+spinnerDialog);
                try
                {
                    // When construction failed this does nothing, and the caller is still released
                    // below.
                    if (spinnerDialog!=null   )
                    {
                        if (visible)
                        {
                            System.out.println("A  showProgressDialog   inside !=null..." + visible+ "    "+spinnerDialog);
                            if (!spinnerDialog.isShowing()   )
                            {
                                System.out.println("A  showProgressDialog  !spinnerDialog.isShowing()..." + visible+ "    "+spinnerDialog);
                                spinnerDialog.show();
                            }
                        }
                        else
                        {
                            System.out.println("A  showProgressDialog   inside else " + visible+ "    "+spinnerDialog);
                            if (spinnerDialog.isShowing())
                            {
                                System.out.println("A  showProgressDialog  spinnerDialog.isShowing()." + visible+ "    "+spinnerDialog);
                                spinnerDialog.hide();
                            }
                        }
                    }
                }  catch (Exception e)
                {
                    e.printStackTrace();
                }
                // This is placed after the try/catch so the waiting caller is released even if
                // show or hide threw.
                waitOnAndroid[0] = true;
            }
        });
        // Polls every 20 ms until the UI thread has shown or hidden the dialog.
        while(!waitOnAndroid[0])
        {
        Utility.sleepMillis(20);
    }
}

    @Override
    public void dispose() {
        // Disposing is the same as dismiss.
        dismiss();
    }
    /**
     * Unlike dismiss(), this calls spinnerDialog.dismiss without first checking isShowing, and it skips only when
     * the activity is finishing, not when it is destroyed.
     */
    public void dismissSpinner()
    {
        final boolean[] waitOnAndroid = {false};

        Utility.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if(ExtensionManager.activity instanceof Activity && ((Activity)ExtensionManager.activity).isFinishing())
                    {
                        // Set before returning because the return skips the assignment at the end.
                        waitOnAndroid[0] = true;
                        System.out.println(" SpinnerRI_ +act finish......");
                        return;
                    }
                    if (spinnerDialog != null) {
                        System.out.println(" SpinnerRI_ spinnerDialog is dismissing.......");
                        spinnerDialog.dismiss();
                    }
                }catch (Exception E)
                {
                    E.printStackTrace();
                }
                // Reached on both the normal and the exception path, so the wait loop below always
                // ends unless the activity check returned first.
                waitOnAndroid[0] = true;
            }
        });
        while (!waitOnAndroid[0]) {
            Utility.sleepMillis(20);
        }
    }
}
