/*
 * Runs the feedback screen, which has a Spine skeleton whose looping idle animations stand for the
 * issue choices, a dark overlay behind it and, for the "other" issue, a game-drawn text area that
 * mirrors a nearly invisible Android EditText. Touches are handled in two steps: onTouchDown arms
 * a flag, and onTouchUp resolves a collision region name through getTouchedButton. On Fire TV,
 * updateView and getTouchedButton also follow ButtonScanner selection changes. Every input path
 * ends in a select* method, which sets `issue` and swaps the idle animation. The send region logs
 * the issue, posts the typed message on a worker thread when the issue is "other_Issue", and plays
 * a click animation. Animation-completion callbacks then chain to the thank-you animations and
 * start closeTimer, and when that timer expires updateView deallocates the view.
 */
package com.taltavik.riextensions.ui.rateme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.Timer;
import com.taltavik.ext_gamemanager.buttonScanner.ButtonScanner;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync2.TextBox;
import com.taltavik.riextensions.interfaces.TextInputListener;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.IOException;

public class FeedbackView extends GameView implements AnimationEventListener {
    public SpineSkeletonRI skeleton;
    public CollisionSpineRI collision;
    /**
     * Runs on a 0.6 second period, and each time its update reports an elapsed period, updateView
     * flips cursorVisible, which gives the text cursor its blink.
     */
    public Timer blinkTimer;
    /**
     * Started only when a thank-you entry animation completes; three seconds later updateView
     * stops it and deallocates this view.
     */
    public Timer closeTimer;
    /**
     * Looked up on the first selectOtherIssue call. While it is null, draw renders no feedback
     * text at all.
     */
    public BoneRI textBone;
    /**
     * Label set by the select* methods and sent as the "issue" analytics property; null means
     * nothing was chosen, and send replaces it with "nothingSelected".
     */
    public String issue;
    /**
     * Typed feedback, written on the Android UI thread by the text watcher and close callback, and
     * read by draw and by the posting thread in onTouchUp.
     */
    public String message;
    /**
     * Armed by onTouchDown and consumed by getTouchedButton, so a touch-up without a preceding
     * touch-down on this view resolves to no button.
     */
    public boolean touched;
    /**
     * Once true, getTouchedButton returns null and updateView stops reacting to selection changes,
     * so the feedback can be sent only once.
     */
    public boolean submitted;
    public static float skeletonScale=0.5f;
    public static float textScale=0.5f;
    public TextBox textBox;
    public boolean cursorVisible;
    /**
     * Set by createTextBox to a runnable that closes the overlay on the UI thread, cleared again
     * by closeTextBox, and run by the send handler when still set.
     */
    public Runnable onClose;

    public boolean isActive=true;
    /**
     * Last ButtonScanner selection acted on in updateView, so a selection triggers its action once
     * and again only after the selection changes.
     */
    public String lastButton;
    public String defaultPrompt="Please write your feedback";
    public BoneRI anchorBone;
    /**
     * Hash cached so that draw can compare the current animation id every frame without hashing
     * again.
     */
    public int idleOtherId = PlatformService.hashString("idle_other");
    /**
     * Created only when no current bitmap is already set, for example by RateMe, so deallocate
     * disposes only a bitmap this view created.
     */
    public Bitmap cornerBitmap;
    public TransparentTextBox transparentBox;

    /**
     * Constructed as view 18, the number RateMe.openRateMe passes to ExtensionGDX.showDefaultView.
     * The skeleton is placed at 40% of screen height and posed with updateFrame(0) before the
     * first draw.
     */
    public FeedbackView(){

        super("FeedbackView", 18, null);
        skeleton=new SpineSkeletonRI(this,new SkeletonResourcesRI("extensionRequiredAssets/feedback", skeletonScale));
        collision=new CollisionSpineRI(skeleton.skeleton);
        skeleton.setAnimation("entry",false);
        skeleton.skeleton.setPosition(ExtensionGDX.clientInterface.getScreenWidth()/2f,ExtensionGDX.clientInterface.getScreenHeight()*0.4f);
        skeleton.updateFrame(0);
        visible=true;
        blinkTimer= new Timer(0.6f);
        blinkTimer.start();
        closeTimer=new Timer(3f);
        // Scanner refresh is set to 0 while this view is open and is set back to 60 in deallocate.
        ButtonScanner.setRefreshRate(0);
        trackImpression();

        // Stages up to 2 show the issue choices; a higher stage logs the rating and goes straight
        // to the thank-you animation, advanced three update steps before the first frame.
        if(RateMe.ratingStage<=2) {
            skeleton.setAnimation("entry", false);
        } else {
            RateMeTvController.logRating(RateMe.ratingStage);
            skeleton.setAnimation("thankYou_entryTab", false);
            skeleton.update();
            skeleton.update();
            skeleton.update();
        }
        try {
            // A failure to load the corner image is printed and otherwise ignored, and the view
            // keeps running without it.
            if(!Bitmap.hasCurrentBitmap()) {
                cornerBitmap = new Bitmap("extensionRequiredAssets/feedback/selectionCorner.png");
                Bitmap.setCurrentBitmap(cornerBitmap);
            }
        } catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Logs "feedbackImpression" with the unlocked level; any exception is swallowed so that an
     * analytics failure cannot stop construction.
     */
    private void trackImpression() {
        try {
            DictionaryKeyValue<String, String> prop = new DictionaryKeyValue<String, String>();
            prop.put("unlockedLevel", "" + ExtensionGDX.clientInterface.getUnlockedLevel());
            AnalyticsManager.logRiEvent("feedbackImpression", prop, false);
        } catch ( Exception ex) {
        }
    }
    @Override
    public void animationStartOfSkeleton(int oldAnimationId, int newAnimationId) {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String s) {

    }

    /**
     * Chains the screen's phases: when entry completes, game stuck becomes the default choice;
     * click or click2 logs the rating and plays the thank-you entry; thank-you entry leads to
     * thank-you idle and starts the close countdown.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if(animationId == PlatformService.hashString("entry")){
            selectGameStuck();
        } else if(animationId == PlatformService.hashString("click") || animationId == PlatformService.hashString("click2")) {
            RateMeTvController.logRating(RateMe.ratingStage);
            skeleton.setAnimation("thankYou_entryTab",false);
        }else if(animationId == PlatformService.hashString("thankYou_entry") || animationId == PlatformService.hashString("thankYou_entryTab")) {
            skeleton.setAnimation("thankYou_idle",false);
            closeTimer.start();
        }
    }

    @Override
    public boolean onKeyDown(int i) {
        return false;
    }

    @Override
    public void deallocate() {
        ButtonScanner.setRefreshRate(60);

        if(skeleton!=null)skeleton.dispose();
        skeleton=null;
        collision=null;

        try {
            // The shared current bitmap is cleared before disposal so it no longer refers to the
            // disposed image.
            Bitmap.setCurrentBitmap(null);
            if(cornerBitmap!=null)cornerBitmap.dispose();
            cornerBitmap=null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int i) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Back reopens the rating prompt unless the current animation's name contains "thank" in
        // any case, so during the thank-you phase back does nothing here.
        if(!PlatformService.getStringByHash(skeleton.getCurrentAnimationId()).toLowerCase().contains("thank")){
            ExtensionGDX.showRateMe();
        }
        return false;
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        // The overlay extends 500 pixels past each screen edge, so every visible pixel is covered
        // at the client's overlay alpha.
        int bgA=ExtensionGDX.clientInterface.getOverlayAlpha();
        Bitmap.drawFilledRect(spriteBatch,-500,-500,ExtensionGDX.getWidth()+1000,ExtensionGDX.getHeight()+1000,0,0,0,bgA);
        SpineSkeletonRI.draw(spriteBatch,skeleton.skeleton);
        // Text appears only while idle_other is playing and selectOtherIssue has built textBox and
        // found textBone.
        if (skeleton.getCurrentAnimationId() == idleOtherId &&
            textBox != null &&
            textBone != null) {

            // Typed text is drawn at the anchor bone's X, raised by half a scaled line; for
            // example, a line height of 40 at scale 0.5 raises it by 10.
            if (message != null && !message.isEmpty()) {

                textBox.drawWithCursor(
                        spriteBatch,
                        anchorBone.getWorldX(),
                        textBone.getWorldY() + textBox.font.lineHeight*textBox.scale / 2f,
                        1f,
                        255, 255, 255, 255,
                        cursorVisible
                );

            } else {

                // placeholder
                textBox.draw(
                        spriteBatch,
                        anchorBone.getWorldX(),
                        textBone.getWorldY(),
                        1f,
                        255, 255, 255, 100
                );

                if (cursorVisible) {
                    textBox.font.drawWithColor(
                            spriteBatch,
                            "|",
                            textBone.getWorldX(),
                            textBone.getWorldY(),
                            textBox.scale * 1f,
                            255, 255, 255, 255
                    );
                }
            }
        }
    }


    @Override
    public boolean onTouchDown(int pointerId, float screenX, float screenY) {
        // Only arms the flag; the action is chosen on touch up.
        touched=true;
        return true;
    }

    @Override
    public boolean onTouchUp(int pointerId, float screenX, float screenY) {
        // getTouchedButton returns null when input must be ignored and "" when the touch hits no
        // region; "" matches no branch below.
        String buttonPressed=getTouchedButton(screenX,screenY);
        if(buttonPressed==null)return true;
        // Regions are matched by substring in this order. Each issue region moves scanner focus to
        // sendBox so that send is the next step.
        if(buttonPressed.contains("gamestuck")){
            ExtensionGDX.onBackPressed();
            selectGameStuck();
            ButtonScanner.setSelection("sendBox");
        } else if(buttonPressed.contains("paymentfailedBox")){
            ExtensionGDX.onBackPressed();
            selectPaymentFailed();
            ButtonScanner.setSelection("sendBox");
        } else if(buttonPressed.contains("controlsbugBox")){
            ExtensionGDX.onBackPressed();
            selectControlsBug();
            ButtonScanner.setSelection("sendBox");
        } else if(buttonPressed.contains("unexpectedexitBox")){
            ExtensionGDX.onBackPressed();
            selectUnexpectedExit();
            ButtonScanner.setSelection("sendBox");
        } else if(buttonPressed.contains("purchaseproblemBox")){
            ExtensionGDX.onBackPressed();
            selectPurchaseProblem();
            ButtonScanner.setSelection("sendBox");
        } else if(buttonPressed.contains("OtherBox")){
            ExtensionGDX.onBackPressed();
            selectOtherIssue();
            // On Fire TV, choosing Other opens text input at once; elsewhere the player has to
            // touch the text region afterwards.
            if(ExtensionManager.isFireTv){
                openTextInput(101,"Enter your feedback");
            }
        } else if(issue!=null && issue.contains("other") && buttonPressed.contains("textBox")){
            if (submitted) return true;
            ExtensionGDX.onBackPressed();
            openTextInput(101,"Enter your feedback");
        } else if(buttonPressed.contains("sendBox")){
            ExtensionGDX.onBackPressed();
            submitted=true;
            DictionaryKeyValue<String, String> properties = new DictionaryKeyValue<String, String>();
            // A null issue becomes "nothingSelected", so the analytics event always carries an
            // issue.
            if(issue==null)issue="nothingSelected";
            properties.put("issue",issue);
            AnalyticsManager.logRiEvent("feedback", properties, false);
            // Only the other issue posts its message. It is sent on a new thread so the network
            // call doesn't block the game loop, and an empty message posts nothing. The target URL
            // comes from remote config, with a default.
            if(issue.contains("other_Issue")) {
                new Thread(() -> {
                    if (message != null && !message.isEmpty()) {
                        DictionaryKeyValue<String, String> params = Utility.getParams(true);
                        params.put("message", message);
                        params.put("deviceSubModel", Utility.getDeviceName());
                        String body = Utility.buildQueryString(params);
                        String url = RemoteConfigManager.getValueOrDefault("feedbackMailLink","https://mail-service.example/feedback_email/sendMail.php");
                        String response = Utility.postAndGetBody(url, body, "POST");
                        System.out.println(" SUBMITTED TEXT: " + response);
                    }
                }).start();
                // Both click animations end in animationStateCompleteOfSkeleton, which logs the
                // rating and moves on to the thank-you tab animation.
                skeleton.setAnimation("click", false);
            } else {
                skeleton.setAnimation("click2",false);
            }
            skeleton.update();
            skeleton.update();
            // onClose is set only while the text overlay exists, so this closes the keyboard and
            // overlay after sending.
            if(onClose!=null)onClose.run();
        }

        return true;
    }

    @Override
    public void updateView() {
        if (blinkTimer.update()) {
            cursorVisible = !cursorVisible;
        }
        // During the entry animation, only the skeleton advances; selection and collision handling
        // wait until it completes.
        if(PlatformService.hashString("entry") == skeleton.getCurrentAnimationId()){
            skeleton.update();
            return;
        }
        // Selection following applies only on the choice screen before sending, and only when the
        // selection is a String that differs from lastButton.
        if(RateMe.ratingStage<=2 && !submitted) {
            if((lastButton==null || !lastButton.equals(ButtonScanner.getSelection())) && ButtonScanner.getSelection() instanceof String){
                lastButton= (String) ButtonScanner.getSelection();
                if(lastButton.contains("gamestuck")){
                    ExtensionGDX.onBackPressed();
                    selectGameStuck();
                } else if(lastButton.contains("paymentfailedBox")){
                    ExtensionGDX.onBackPressed();
                    selectPaymentFailed();
                } else if(lastButton.contains("controlsbugBox")){
                    ExtensionGDX.onBackPressed();
                    selectControlsBug();
                } else if(lastButton.contains("unexpectedexitBox")){
                    ExtensionGDX.onBackPressed();
                    selectUnexpectedExit();
                } else if(lastButton.contains("purchaseproblemBox")){
                    ExtensionGDX.onBackPressed();
                    selectPurchaseProblem();
                } else if(lastButton.contains("OtherBox")){
                    ExtensionGDX.onBackPressed();
                    selectOtherIssue();
                } else if(lastButton.contains("textBox")){
                    // nothing to do while the text box is selected
                } else if(lastButton.contains("sendBox")){
                    // nothing to do while the send button is selected
                }
            }
        }
        skeleton.update();
        collision.update();
        // The close timer fires once: stopping it before deallocating keeps later updates from
        // deallocating again.
        if(closeTimer.update()){
            closeTimer.stop();
            ExtensionGDX.deallocateView();
        }
    }

    /**
     * On desktop nothing opens. On WebGL, the platform provider's dialog is used when it accepts
     * the request. In every other case, including WebGL when the provider declines, the Android
     * overlay is built and the keyboard shown.
     */
    public void openTextInput(int inputId, String title) {
        if(PlatformService.isDesktop() || (PlatformService.isWebGL() && showPlatformTextInput(title))){
            // no on-screen text box here
        }else {
            Runnable createAndOpen = new Runnable() {
                public void run() {
                    // When the overlay closes, the final text replaces message and the drawn text,
                    // and focus moves to the send button.
                    transparentBox = createTextBox((Activity) ExtensionManager.getContext(), "Enter your feedback", (text) -> {

                        if (text == null || text.isEmpty()) {
                            textBox.setText(defaultPrompt);
                        }
                        message = text;
                        textBox.setText(text);

                        ButtonScanner.setSelection("sendBox");
                    });

                    showKeyboard(transparentBox.text);
                }
            };

            // Always do UI work on UI thread
            ((Activity) ExtensionManager.activity).runOnUiThread(createAndOpen);
        }
    }

    /**
     * Holds the overlay layout and its EditText so closeTextBox can remove them; both fields are
     * null once closed.
     */
    public static class TransparentTextBox {
        public FrameLayout layout;
        public EditText text;
    }

    /**
     * Builds Android views and adds them to the activity, so it must run on the UI thread. It also
     * sets onClose so that the send handler can close the overlay later from any thread.
     */
    public TransparentTextBox createTextBox(final Activity activity, String hint, final StringCallback callback) {
         TransparentTextBox box = new TransparentTextBox();
         onClose = new Runnable() {
            @Override
            public void run() {
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeTextBoxSafely(box,false,callback);
                    }
                });
            }
        };
        FrameLayout l = new FrameLayout(activity);
        l.setBackgroundColor(Color.TRANSPARENT);

        // Create EditText
        EditText editText = new EditText(activity);

        editText.setHint(hint);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);


        // Mirrors every edit into message and the game-drawn textBox, which is what the player
        // sees while the EditText itself stays almost invisible.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                message = editable.toString();
                textBox.setText(message);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.println("before text chage...." + s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("before text chage ........ ");
            }
        });

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setBackground(null); // removes underline
        editText.setTextColor(0xFFFFFF);
        editText.setHintTextColor(0xFFFFFF);
        editText.setCursorVisible(true);
        // Make EditText mostly transparent
        editText.setAlpha(0.01f);
        // Reopening keeps what was typed before by seeding the field with the current message.
        if(message!=null && !message.isEmpty()){
            editText.setText(message);
        }
        // The 250-character limit matches the maximum length passed to the platform text input
        // request.
        editText.setFilters(new android.text.InputFilter[] {
                new android.text.InputFilter.LengthFilter(250) // max length
        });

        // Back on key release closes the overlay as not confirmed, keeping whatever text was
        // entered.
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                closeTextBoxSafely(box,false,callback);
                return true;
            }
            return false;
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 100 at each side and 200 from the top.
        params.leftMargin = 100;
        params.rightMargin = 100;
        params.topMargin = 200;

        l.addView(editText, params);

        FrameLayout.LayoutParams outterParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(l, outterParams);

        box.layout = l;
        box.text = editText;

        // React to keyboard actions
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Done closes as confirmed and Previous closes as not confirmed; other editor actions pass
        // through unhandled.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                closeTextBoxSafely(box, actionId == EditorInfo.IME_ACTION_DONE, callback);
                return true;
            }
            return false;
        });


        return box;
    }

    /**
     * Must run on the UI thread, which closeTextBoxSafely ensures. A box that is already closed
     * returns at once, so back, done and onClose can each trigger it without harm.
     */
    public final void closeTextBox(final TransparentTextBox box, boolean okPressed,final StringCallback callback){
        if (box == null || box.text == null) return;

        // Cleared first so the send handler doesn't try to close an overlay that is already gone.
        onClose=null;
        InputMethodManager imm = (InputMethodManager) ((Activity) box.text.getContext())
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(box.text.getWindowToken(), 0);

        // The text is read before the view references are cleared below, and is handed to the
        // callback after the overlay is removed.
        final String enteredText = box.text.getText().toString();

        // Remove textbox from activity
        Object parent = box.layout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(box.layout);
        }

        box.text = null;
        box.layout = null;

        // Run the callback directly on this thread
        if(callback != null) {
            callback.onText(enteredText);
        }

        ExtensionGDX.clientInterface.onTextInputClosed();
    }
    /**
     * Calls closeTextBox directly on the main thread and otherwise posts it to the UI thread, so
     * callers on the game or worker threads can use it.
     */
    public final void closeTextBoxSafely(
            final TransparentTextBox box,
            final boolean okPressed,
            final StringCallback callback) {

        if (Utility.isMainThread()) {
            closeTextBox(box, okPressed, callback);
        } else {
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeTextBox(box, okPressed, callback);
                }
            });
        }
    }

    public interface StringCallback{
        public void onText(String text);
    }

    /**
     * Each select method stores the issue label used in analytics and loops the matching idle
     * animation.
     */
    public final void selectGameStuck() {
        issue="Game_Stuck";
        skeleton.setAnimation("idle_gamestuck",true);
    }

    public final void selectPaymentFailed() {
        issue="Payment_Failed";
        skeleton.setAnimation("idle_paymentfailed_S",true);
    }

    public final void selectControlsBug() {
        issue="Controls_Bug";
        skeleton.setAnimation("idle_controlsbug",true);
    }

    public final void selectUnexpectedExit() {
        issue="Unexpected_Exit";
        skeleton.setAnimation("idle_unexpectedexit",true);
    }

    public final void selectPurchaseProblem() {
        issue="Purchase_Problem";
        skeleton.setAnimation("idle_purchaseproblem",true);
    }

    /**
     * Three update steps put the idle_other pose into the bones before their world positions are
     * read. The text width is twice the horizontal gap between the text and anchor bones; for
     * example, a gap of 120 gives 240. Bones and textBox are built only once.
     */
    public final void selectOtherIssue() {
        issue="other_Issue";
        skeleton.setAnimation("idle_other",true);
        skeleton.update();
        skeleton.update();
        skeleton.update();
        if(textBone==null){
            this.textBone=skeleton.skeleton.findBone("text");
            anchorBone =skeleton.skeleton.findBone("bone7");
            try {
                int textBoxWidth=(int)((anchorBone.getWorldX()-textBone.getWorldX())*2);
                textBox = new TextBox(new GameFont("extensionRequiredAssets/feedback/font/fonts"), textBoxWidth, defaultPrompt, 2, 3, textScale, 5, null, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            textBox.maxLines = 5;
        }
    }

    /**
     * The touch flag is consumed before any early return, so a stale touch never carries over. On
     * Fire TV, the scanner selection answers in place of a touch, and when nothing collides the
     * touch resolves to "".
     */
    public final String getTouchedButton(float screenX, float screenY) {
        boolean isTouched=touched;
        touched=false;
        if(submitted)return null;
        if(skeleton.getCurrentAnimationId()==PlatformService.hashString("entry"))return null;
        if(ExtensionManager.isFireTv && RateMe.ratingStage<=2 && ButtonScanner.getSelection() instanceof String)return (String) ButtonScanner.getSelection();
        if(!isTouched)return null;
        String button=collision.getCollisionName(screenX,screenY);
        if(button==null)button="";
        return button;
    }
    /**
     * Focus comes first so that the forced keyboard request targets this field.
     */
    public static void showKeyboard(EditText editText) {
        editText.requestFocus();
        editText.performClick();

        InputMethodManager imm = (InputMethodManager)
                editText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Returns false when no platform provider exists, which makes openTextInput fall back to the
     * Android overlay; otherwise it passes the current message as initial text with a
     * 250-character limit.
     */
    public final boolean showPlatformTextInput(String title) {
        PlatformInfoProvider provider = ExtensionManager.platformInfoProvider;
        if(provider == null)return false;
        return provider.requestTextInput(title, message, 250, new TextInputListener(){

        });
    }

}
