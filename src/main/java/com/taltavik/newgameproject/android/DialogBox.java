/*
 * Shows a native Android dialog whose title, message and row of buttons come from constructor
 * arguments. A button click passes the dialog id, the button's index and the payload to
 * GameGDX.instance.handleNativeCallback, then dismisses the dialog from a new thread about 100 ms
 * later. The full constructor loads the layout, the font asset and the click animation and builds
 * the buttons. The context-only constructor sets up the text views and font but has no labels or
 * buttons.
 */
package com.taltavik.newgameproject.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.majormilitia.R;
import com.taltavik.platform.GameGDX;

public class DialogBox extends Dialog implements android.view.View.OnClickListener {
    public String[] labels;
    public Button[] buttons;
    public TextView titleView;
    public TextView messageView;
    public Typeface typeface;
    public Context context;
    public Animation clickAnimation;
    public int dialogId;
    public String[] payload;

    public DialogBox(int dialogId, Context context, String title, String message, String[] buttonLabels, String[] payload) {
        super(context);
        this.dialogId = dialogId;
        this.context = context;
        // Passed back unchanged with every button callback.
        this.payload = payload;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.c);

        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        boolean allowFS = context.getResources().getBoolean(R.bool.a);

        if (!allowFS) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // The font comes from the app's assets; if the file is missing, creation throws and the
        // dialog is not built.
        typeface = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf");
        titleView = (TextView) findViewById(R.id.h);
        messageView = (TextView) findViewById(R.id.f);

        titleView.setTypeface(typeface, Typeface.BOLD);
        messageView.setTypeface(typeface);

        titleView.setText(title);
        messageView.setText(message);

        clickAnimation = AnimationUtils.loadAnimation(context, R.anim.a);
        // This array is replaced by the one createButtons allocates.
        this.buttons = new Button[buttonLabels.length];
        this.labels = buttonLabels;

        createButtons();
    }

    /**
     * labels and buttons stay null here, so createButtons needs labels set first.
     */
    public DialogBox(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.c);

        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        typeface = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf");
        titleView = (TextView) findViewById(R.id.h);
        messageView = (TextView) findViewById(R.id.f);

        titleView.setTypeface(typeface, Typeface.BOLD);
        messageView.setTypeface(typeface);

    }

    public DialogBox(DialogBox dialog) {
        // Only the context is carried over; title, message, labels and payload are not copied.
        this(dialog.context);
    }

    public final void createButtons() {
        // All buttons share one LayoutParams with 10 px margins and weight 0.5.
        LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.a);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        params.weight = 0.5f;

        this.buttons = new Button[labels.length];

        for (int i = 0; i < labels.length; i++) {
            buttons[i] = (Button) View.inflate(context, R.layout.b, null);
            // Each button's view id is its index, which onClick maps back. Example: labels
            // {"Yes","No"} give ids 0 and 1, so clicking No sends index 1.
            buttons[i].setId(i);
            buttons[i].setTypeface(typeface);
            buttons[i].setText(labels[i]);
            buttons[i].setLayoutParams(params);
            buttons[i].setOnClickListener(this);

            buttonContainer.addView(buttons[i]);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The callback fires at once; dismissal waits about 100 ms on a helper thread so the click
        // animation can start. An interrupted sleep just dismisses early.
        for (int i = 0; i < buttons.length; i++) {
            if (id == buttons[i].getId()) {
                view.startAnimation(clickAnimation);
                GameGDX.instance.handleNativeCallback(dialogId, i, payload);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {

                        }
                        dismiss();
                    }
                }).start();

                // Stops after the first matching button.
                return;
            }

        }

    }

}
