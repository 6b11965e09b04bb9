/*
 * Shows a custom progress dialog with a title, a message, a progress bar with a percent label and
 * a Hide button, inflated from a layout resource and styled with a font from assets. One instance
 * is created lazily and kept in a static field. showProgressBar and hideProgressBar post their
 * work to the UI thread, and hideProgressBar clears the field so that the next show builds a fresh
 * dialog. show and dismiss act only while the activity isn't finishing or destroyed, and they
 * print window exceptions instead of throwing them. setProgress writes the same value to the bar
 * and the label.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class AndroidProgressDialogBox extends Dialog implements View.OnClickListener {
    public Button hideButton;
    public ProgressBar progressBar;
    public TextView titleView;
    public TextView messageView;
    public TextView percentView;
    public Typeface typeface;

    public static AndroidProgressDialogBox instance = null;

    /**
     * Both static helpers call this from the UI thread. It builds the dialog the first time and
     * returns that same one until hideProgressBar clears the field.
     */
    public static AndroidProgressDialogBox getInstance() {
        if (instance == null) {
            instance = new AndroidProgressDialogBox((Context) ExtensionManager.activity);
        }
        return instance;
    }

    public static void hideProgressBar() {
        Utility.runOnUiThreadLogged("RI_hideProgressBar", new Runnable() {
            public void run() {
                try {
                    // When no dialog exists, this builds one only to dismiss it, which does
                    // nothing because it isn't showing. Errors are ignored, so the field below is
                    // always cleared.
                    AndroidProgressDialogBox.getInstance().dismiss();
                } catch (Exception ignored) {
                }
                AndroidProgressDialogBox.instance = null;
            }
        });
    }

    public static void showProgressBar() {
        Utility.runOnUiThreadLogged("RI_showProgressBar", new Runnable() {
            public void run() {
                getInstance().show();
            }
        });
    }

    public AndroidProgressDialogBox(Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(1);

        setContentView(R.layout.b);
        // ColorDrawable(0) gives a fully transparent background, so only the layout's own drawing
        // shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        params.copyFrom(window.getAttributes());
        // When the boolean resource is false, the copied attributes get width -1 and height -2 and
        // are written back; otherwise the window keeps its default size.
        if (!context.getResources().getBoolean(R.bool.a)) {
            params.width = -1;
            params.height = -2;
            window.setAttributes(params);
        }
        // The font is loaded from assets on every construction, and a missing file makes
        // createFromAsset throw, so construction fails.
        typeface = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf");
        titleView = (TextView) findViewById(R.id.p);
        messageView = (TextView) findViewById(R.id.j);
        percentView = (TextView) findViewById(R.id.l);
        titleView.setTypeface(typeface, Typeface.BOLD);
        percentView.setTypeface(typeface);
        messageView.setTypeface(typeface);
        progressBar = (ProgressBar) findViewById(R.id.m);
        hideButton = (Button) findViewById(R.id.e);
        hideButton.setText("Hide");
        hideButton.setTypeface(typeface);
        hideButton.setOnClickListener(this);
        hideButton.setVisibility(4);
    }

    public void show() {
        try {
            // Shows only while the activity is alive and the dialog isn't already up, so repeated
            // calls don't stack.
            if (!((Activity) ExtensionManager.activity).isFinishing() && !((Activity) ExtensionManager.activity).isDestroyed() && !isShowing()) {
                super.show();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }
    }

    public void hide() {

        // Unlike show and dismiss, hide calls straight through with no activity check.
        super.hide();
    }

    public void dismiss() {
        try {
            if (!((Activity) ExtensionManager.activity).isFinishing() && !((Activity) ExtensionManager.activity).isDestroyed() && isShowing()) {
                super.dismiss();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The value isn't range-checked: 42 sets the bar to 42 and the label to "42%".
     */
    public void setProgress(int progress) {
        if (progressBar == null) {
            Debug.log("Progress Dialog-> Progress bar is null");
            return;
        }
        try {
            progressBar.setProgress(progress);
            percentView.setText(progress + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View view) {
        int figure = view.getId();
        // Only the Hide button is handled, and it goes through the guarded dismiss above.
        if (hideButton.getId() == figure) {
            dismiss();
        }
    }

    public interface AndroidProgessListener {
    }
}
