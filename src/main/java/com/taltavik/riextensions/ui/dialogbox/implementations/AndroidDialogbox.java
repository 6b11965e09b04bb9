/*
 * Shows a dialog that can't be cancelled, with a bold centered custom title, a centered message
 * and up to three labelled buttons, or a single OK when no labels are given. Each click is
 * forwarded to the listener with the dialog id and the label's position, and then the dialog
 * dismisses itself. show, hide and dismiss also keep the static showing flag up to date. The
 * context is always ExtensionManager.activity, and DialogboxManager.showDialog constructs and
 * shows instances on the UI thread.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.Dialogbox;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;

public class AndroidDialogbox extends AlertDialog implements Dialogbox, DialogInterface.OnClickListener {
    public DialogboxListener listener;
    public int dialogId;

    /**
     * Shared by every instance, so it reflects the latest show, hide or dismiss call on any of
     * them.
     */
    public static boolean showing = false;

    public AndroidDialogbox(int id, String title, String message, String[] buttons, DialogboxListener listener) {
        super((Context) ExtensionManager.activity);
        this.dialogId = id;
        this.listener = listener;
        Window window = getWindow();
        window.requestFeature(1);
        requestWindowFeature(1);
        setCanceledOnTouchOutside(false);
        // With both turned off, back presses and outside touches don't close the dialog; only a
        // button click does.
        setCancelable(false);


        //Title
        TextView titleTextView = new TextView(getContext());
        titleTextView.setText(title);
        titleTextView.setPadding(40, 40, 40, 20);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(20);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        setCustomTitle(titleTextView);



        //Message
        TextView messageTextView = new TextView(getContext());
        messageTextView.setPadding(40, 20, 40, 40);
        messageTextView.setText(message);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setTextSize(16);
        messageTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        setView(messageTextView);

        // Immersive full-screen system UI flags
        getWindow().getDecorView().setSystemUiVisibility(5894);
        getWindow().getDecorView().setSystemUiVisibility(5894);
        window.setDimAmount(0.5f);
        // For ["Yes", "No"] the labels go to BUTTON_NEUTRAL (-3) and BUTTON_NEGATIVE (-2). A
        // fourth label is ignored, and a null or empty array falls through to the single OK.
        if (buttons != null) {
            int l = buttons.length;
            if (l > 0) {
                for (int i = 0; i < l && i < 3; i++) {
                    // Labels fill the neutral, negative and positive slots in order (left to
                    // right); an alert dialog has only these three.
                    setButton(DialogInterface.BUTTON_NEUTRAL + i, buttons[i], this);
                }
                return;
            }
        }
        // BUTTON_POSITIVE is -1, so a click on this OK reaches the listener as index 2.
        setButton(DialogInterface.BUTTON_POSITIVE, "OK", this);
    }

    public void show() {
        showing = true;
        super.show();
    }

    public void hide() {
        super.hide();
        showing = false;
    }

    public void dismiss() {
        super.dismiss();
        getWindow().clearFlags(2);
        showing = false;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (this.listener != null) {
            // Subtracting BUTTON_NEUTRAL turns -3, -2 and -1 into 0, 1 and 2, which is the label's
            // index in the constructor's array. The listener runs before the dismiss, and the
            // dismiss happens even when there is no listener.
            this.listener.onButtonClicked(this.dialogId, i - DialogInterface.BUTTON_NEUTRAL, null);
        }
        dismiss();
    }
}
