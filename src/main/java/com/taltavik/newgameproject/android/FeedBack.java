/*
 * Shows a titleless feedback dialog that collects an email, a name and a message. Send encodes the
 * three fields as a query string and hands that link to the platform service to open. Send, cancel
 * and back each call ScreenLevelClear.warmUp and dismiss the dialog, and send also shows a
 * thank-you dialog. The dialog is stretched to full width only when the boolean resource R.bool.a
 * is false.
 */
package com.taltavik.newgameproject.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.taltavik.majormilitia.R;
import com.taltavik.newgameproject.GUI.ScreenLevelClear;
import com.taltavik.platform.PlatformService;

public class FeedBack extends Dialog implements android.view.View.OnClickListener{
    public Typeface font;
    public Context context;
    public EditText emailField, nameField, messageField;
    public Button sendButton, cancelButton;
    public FeedBack(Context con)
    {
        super(con);
        this.context = con;
        // make dialog without title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.a);
        // A transparent window background means the dialog window draws nothing of its own behind
        // the inflated layout.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = this.getWindow();
        // The current window attributes are copied first, so only width and height change when
        // they are set back.
        lp.copyFrom(window.getAttributes());
        if(!this.context.getResources().getBoolean(R.bool.a))
        {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        font = Typeface.createFromAsset(con.getAssets(), "donotdelete/dialog_font.ttf");
        this.emailField =  (EditText)findViewById(R.id.e);
        this.nameField =  (EditText)findViewById(R.id.d);
        this.messageField =  (EditText)findViewById(R.id.c);
        this.sendButton =  (Button)findViewById(R.id.g);
        this.cancelButton =  (Button)findViewById(R.id.b);

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String message = messageField.getText().toString();
                String name = nameField.getText().toString();
                String email = emailField.getText().toString();
                // Uri.Builder percent-encodes each value, so user text such as "a&b c" becomes
                // "a%26b%20c" and cannot add or split query parameters.
                Uri.Builder builder = new Uri.Builder();
                builder.appendQueryParameter("name", name);
                builder.appendQueryParameter("email", email);
                builder.appendQueryParameter("message",message);
                String mailurl = "https://www.feedback-mail.example/misc/sendmail.php?"+builder.build().getEncodedQuery();
                PlatformService.openURL(mailurl);
                // The dialog is dismissed before the thank-you dialog is shown, so the two are
                // never on screen together.
                dismiss();
                ScreenLevelClear.warmUp();
                PlatformService.showSimpleDialog("Alpha Guns 2", "Thank you for your feedback :) ");
            }

        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ScreenLevelClear.warmUp();
                dismiss();

            }

        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // This runs after the default back handling, so the same warm-up happens whether the
        // dialog closes by cancel or by back.
        ScreenLevelClear.warmUp();
        dismiss();
    }

}
