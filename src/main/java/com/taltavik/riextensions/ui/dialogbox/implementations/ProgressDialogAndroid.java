/*
 * Implements ProgressDialog with an androidx AlertDialog that has no title feature and can't be
 * cancelled. Each method posts its work through Utility.runOnUiThread. The blocking methods share
 * a one-element boolean array with the posted Runnable and poll it every 10 or 20 ms until the
 * Runnable flips it. setMessage returns without waiting, and dispose does the same as dismiss.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.content.Context;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Wraps an AlertDialog that is created and changed only on the UI thread. The constructor,
 * dismiss and setVisible block the caller until the UI work is done.
 */
public class ProgressDialogAndroid extends ProgressDialog {
    public AlertDialog dialog;

    public ProgressDialogAndroid() {
        // Here the flag starts true and means still waiting, the reverse of dismiss and
        // setVisible. A one-element array is used because the Runnable can capture only final
        // locals.
        final boolean[] done = {true};

        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog = new AlertDialog.Builder((Context) ExtensionManager.activity).create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    Window window = dialog.getWindow();
                    window.requestFeature(1);
                    dialog.requestWindowFeature(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is cleared after the try, so the constructor returns even when building
                // failed and dialog stays null.
                done[0] = false;
            }
        });

        // Wait until the UI thread has created the dialog
        while (done[0]) {
            Utility.sleepMillis(10);
        }
    }

    @Override
    public void dismiss() {
        final boolean[] done = {false};
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is set before the dismiss work, so the caller may resume before the
                // dialog is gone.
                done[0] = true;
                // When the activity is finishing or destroyed, the dialog is left as it is.
                if (!((Activity) ExtensionManager.activity).isFinishing() && !((Activity) ExtensionManager.activity).isFinishing() && !((Activity) ExtensionManager.activity).isDestroyed()) {
                    dialog.getWindow().clearFlags(2);
                    dialog.dismiss();
                }
            }
        });

        while (!done[0]) {
            Utility.sleepMillis(20);
        }
    }

    @Override
    public void setMessage(final String message) {
        // Doesn't wait: the message is applied whenever the UI thread runs the Runnable.
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(message);
            }
        });
    }

    @Override
    public void setVisible(final boolean visible) {
        final boolean[] done = {false};

        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null) {
                        // Showing is skipped when the dialog is already visible. Hiding keeps the
                        // dialog for a later show, unlike dismiss.
                        if (visible) {
                            if (!dialog.isShowing()) {
                                dialog.getWindow().setDimAmount(0.5f);
                                dialog.show();
                            }
                        } else {
                            dialog.hide();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set outside the try, so an exception still releases the waiting caller.
                done[0] = true;
            }
        });

        while (!done[0]) {
            Utility.sleepMillis(20);
        }
    }

    @Override
    public void dispose() {
        dismiss();
    }
}
