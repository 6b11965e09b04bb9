/*
 * A modal dialog showing a title, a message and a centred row of buttons, with an optional close
 * button and countdown. The constructor computes all sizes and positions once, from the screen
 * size and measured text. Each onRefresh fades it in, grows the close button and advances the
 * optional closeTimer. Closing sends the native callback with code -111 and callbackArgs, then
 * removes the view from GameManager.currentView. clearSubViews disposes the text boxes, timer and
 * close button and nulls the other references.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtDialogBoxInterface;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class DialogBoxView extends GuiSubGameView implements ExtDialogBoxInterface {
    public final int minWidth;
    public final int maxWidth;
    public final int buttonHeight;
    public final int buttonWidth;

    public final int buttonGap;
    public final int titleMargin;
    public final int messageGap;
    public Timer closeTimer;
    public final int buttonMargin;
    public final int bottomMargin;
    public final float messageWidthRatio;
    public final int textPadding;
    public final float titleScale;
    public final float messageScale;
    public float scaleProgress = 0.0f;
    public float alpha = 0.0f;
    public boolean releasing;
    public boolean buttonSoundPending;

    public String[] buttonLabels;
    public String[] callbackArgs;
    public Color tint;
    public NinePatchDrawable backgroundPatch;
    public NinePatchDrawable buttonPatch;
    public NinePatchDrawable selectedButtonPatch;
    public int dialogWidth;
    public TextBox titleBox;
    public TextBox messageBox;
    public int dialogHeight;
    public GUIObject closeButton;
    public DialogBoxButton[] buttons;
    public DialogBoxButtonInfo[] buttonInfos;
    public boolean keepOpen;

    /**
     * Delegates with labels taken from the infos, no callbackArgs and no highlighted buttons, then
     * stores the infos and keepOpen. A null infos array throws a NullPointerException in labelsOf.
     */
    public DialogBoxView(int screenId, String title, String message, boolean keepOpen, DialogBoxButtonInfo[] buttonInfos) {
        this(screenId, title, message, labelsOf(buttonInfos), null, null);
        this.buttonInfos = buttonInfos;
        this.keepOpen = keepOpen;
    }

    public static String[] labelsOf(DialogBoxButtonInfo[] infos) {
        String[] labels = new String[infos.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = infos[i].text;
        }
        return labels;
    }

    /**
     * Sizes are fixed pixel values, except that the width limits are half and 0.8 of the screen
     * width; on a 1280-wide screen that is 640 and 1024.
     */
    public DialogBoxView(int screenId, String title, String message, String[] buttonLabels, String[] callbackArgs, boolean[] selectedButtons) {
        super("");
        this.minWidth = (int) (0.5f * GameManager.screenWidth);
        this.maxWidth = (int) (0.8f * GameManager.screenWidth);
        this.buttonHeight = 70;
        this.buttonWidth = 180;
        this.buttonGap = 50;
        this.titleMargin = 40;
        this.messageGap = 50;
        this.buttonMargin = 40;
        this.bottomMargin = 40;
        this.messageWidthRatio = 0.85f;
        this.textPadding = 8;
        this.titleScale = 1.5f;
        this.messageScale = 1.2f;
        this.releasing = false;
        this.screenId = screenId;
        this.buttonLabels = buttonLabels;
        this.callbackArgs = callbackArgs;
        this.tint = new Color(Color.WHITE);
        this.backgroundPatch = GuiViewAssetCacher.boxDrawable;
        this.buttonPatch = GuiViewAssetCacher.buttonDrawable;
        this.selectedButtonPatch = GuiViewAssetCacher.buttonRedDrawable;

        // The measured message width is passed with those limits to Utility.clamp. The message box
        // is then 85% of the result, e.g. 544 pixels for a 640-wide dialog.
        this.dialogWidth = (int) Utility.clamp(minWidth, maxWidth, GuiViewAssetCacher.font.measureWidth(message));
        this.titleBox = new TextBox(GuiViewAssetCacher.font, dialogWidth, title, 1, 4, titleScale, 5, null, null);
        this.messageBox = new TextBox(GuiViewAssetCacher.font, (int) (messageWidthRatio * this.dialogWidth), message, 1, 4, messageScale, 8, null, null);

        // Stacks the parts from top to bottom. A 40-pixel title and a 100-pixel message give 40 +
        // 80 + 100 + 50 + 70 + 40 = 380.
        this.dialogHeight = titleBox.height + titleMargin * 2 + messageBox.height + messageGap + buttonHeight + buttonMargin;

        createButtons(buttonLabels, selectedButtons);
        // Starts hidden near the top-right corner, inset by 65% of the image width and 60% of its
        // height. showCloseButton makes it visible.
        this.closeButton = GUIObject.createFromBitmap(
                444,
                GameManager.screenWidth / 2 + (dialogWidth / 2) - GuiViewAssetCacher.closeImage.getWidth() * 0.65f,
                GameManager.screenHeight / 2 - (dialogHeight / 2) + GuiViewAssetCacher.closeImage.getHeight() * 0.6f,
                GuiViewAssetCacher.closeImage
        );
        closeButton.visible = false;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, float deltaTime) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    /**
     * alpha runs from 0 to 255 and is mapped to the 0–1 tint alpha. The same value fades the title
     * (drawn in 255, 201, 14) and the message. Vertical positions are measured down from the
     * dialog's top edge, matching the height sum in the constructor.
     */
    @Override
    public void render(PolygonSpriteBatch batch) {
        tint.a = alpha / 255.0f;
        backgroundPatch.tint(tint).draw(batch, GameManager.screenWidth / 2 - dialogWidth / 2, GameManager.screenHeight / 2 - dialogHeight / 2, dialogWidth, dialogHeight);

        titleBox.render(batch, GameManager.screenWidth / 2, GameManager.screenHeight / 2 - dialogHeight / 2 + titleMargin + titleBox.height / 2, 1.0f, 255, 201, 14, (int) alpha);
        messageBox.render(batch, GameManager.screenWidth / 2, GameManager.screenHeight / 2 - dialogHeight / 2 + titleMargin + titleBox.height + messageGap + messageBox.height / 2, 1.0f, 255, 255, 255, (int) alpha);

        for (DialogBoxButton button : buttons) {
            button.render(batch);
        }
        if (Debug.collisionsAndPaths) {
            Bitmap.drawColoredPixel(batch, GameManager.screenWidth / 2 - dialogWidth / 2, GameManager.screenHeight / 2 - dialogHeight / 2, dialogWidth, dialogHeight, 195, 0, 195, 150);
            Bitmap.drawString(batch, "DialogBoxView", GameManager.screenWidth / 2 - dialogWidth / 2, GameManager.screenHeight / 2 - dialogHeight / 2);
        }
        if (closeButton != null) {
            closeButton.draw(batch);
        }
        // Remaining time is the timer duration minus the elapsed whole seconds, shown just above
        // the dialog's lower edge.
        if (closeTimer != null) {
            GuiViewAssetCacher.font.drawAt(
                    "Close in: " + (int) (closeTimer.getDurationSeconds() - closeTimer.getElapsedWholeSeconds()) + " seconds",
                    batch,
                    GameManager.screenWidth * 0.5f - GuiViewAssetCacher.font.measureWidth("Close in: " + (closeTimer.getDurationSeconds() - closeTimer.getElapsedWholeSeconds()) + "seconds") / 2,
                    GameManager.screenHeight * 0.5f + dialogHeight * 0.38f
            );
        }
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onPointerDrag(int screenX, int screenY, int id) {

    }

    @Override
    public void onPointerDown(int screenX, int screenY, int id) {

    }

    @Override
    public void onPointerUp(int screenX, int screenY, int id) {

    }

    @Override
    public void onExit() {

    }


    /**
     * Runs once per refresh. alpha gains 15 each time, reaching 255 after 17 refreshes.
     * scaleProgress gains the same fixed Utility.lerp result each time until it reaches at least
     * 1, and that value becomes the close button scale. The timer is stopped before close so it
     * cannot fire again.
     */
    @Override
    public void onRefresh() {
        // The button sound is deferred from onTouchDown to the next refresh and played once.
        if (buttonSoundPending) {
            SoundManager.playSimple(157, false);
            buttonSoundPending = false;
        }
        if (scaleProgress < 1.0f) scaleProgress += Utility.lerp(0.0f, 0.95f, 0.09f);
        if (closeButton != null) closeButton.scale = scaleProgress;
        if (alpha < 255) alpha += 15;
        if (closeTimer != null && closeTimer.update()) {
            closeTimer.stop();
            close();
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int cmd, int i1, String[] args) {

    }

    @Override
    public boolean onKeyDown2(int key) {
        return false;
    }

    @Override
    public boolean onKeyUp2(int key) {
        // Key code 150 closes the dialog and sends the callback, but the event is still reported
        // as not consumed.
        if (key == 150) closeAndNotify();
        return false;
    }

    /**
     * Only the first button containing the point is pressed, and the touch is consumed.
     */
    @Override
    public boolean onTouchDown(int pointerId, int x, int y) {
        for (DialogBoxButton button : buttons) {
            if (button.anchor.contains(x, y)) {
                buttonSoundPending = true;
                button.pressDown();
                return true;
            }
        }
        return false;
    }

    /**
     * The close button is checked before the buttons. A touch-up over a button is consumed but
     * triggers nothing further here.
     */
    @Override
    public boolean onTouchUp(int pointerId, int screenX, int screenY) {
        if (closeButton != null && closeButton.contains(screenX, screenY)) {
            closeAndNotify();
            return true;
        }
        for (DialogBoxButton button : buttons) {
            if (button.anchor.contains(screenX, screenY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Centres the row: n buttons span n*180 + (n-1)*50 pixels. On a 1280-wide screen with 2
     * buttons that is 410, starting at 435, with centres at 525 and 755. A non-null
     * selectedButtons must have an entry for every label; true picks the red patch.
     */
    public final void createButtons(String[] buttonLabels, boolean[] selectedButtons) {
        buttons = new DialogBoxButton[buttonLabels.length];
        for (int i = 0; i < buttonLabels.length; i++) {
            NinePatchDrawable patch = selectedButtons == null ? buttonPatch : selectedButtons[i] ? selectedButtonPatch : buttonPatch;
            buttons[i] = new DialogBoxButton(
                    i,
                    buttonLabels[i],
                    GUIObject.createLabel(i, buttonLabels[i],
                            GameManager.screenWidth / 2 - (buttonLabels.length * buttonWidth + (buttonLabels.length - 1) * buttonGap) / 2 + i * (buttonWidth + buttonGap) + buttonWidth / 2,
                            GameManager.screenHeight / 2 - dialogHeight / 2 + titleMargin + titleBox.height + messageGap + messageBox.height + buttonHeight / 2 + 40,
                            buttonWidth, buttonHeight),
                    patch,
                    this,
                    null
            );
        }
    }

    /**
     * Replaces any existing close button with a new visible one at the same position.
     */
    public void showCloseButton() {
        closeButton = GUIObject.createFromBitmap(
                444,
                GameManager.screenWidth / 2 + (dialogWidth / 2) - GuiViewAssetCacher.closeImage.getWidth() * 0.65f,
                GameManager.screenHeight / 2 - (dialogHeight / 2) + GuiViewAssetCacher.closeImage.getHeight() * 0.6f,
                GuiViewAssetCacher.closeImage
        );
        closeButton.visible = true;
    }

    public void close() {
        closeAndNotify();
    }

    /**
     * The callback is sent before removal, and onClosed runs last. GameManager.currentView must be
     * non-null here.
     */
    public void closeAndNotify() {
        GameGDX.instance.handleNativeCallback(this.screenId, -111, callbackArgs);
        GameManager.currentView.removeGuiView(this);
        onClosed();
    }

    public void onClosed() {}

    /**
     * Removes the dialog without sending the native callback.
     */
    @Override
    public void onDialogAction() {
        if (GameManager.currentView != null) {
            GameManager.currentView.removeGuiView(this);
        }
    }

    /**
     * Same rule as the blank view: matching is by screenId, null entries are skipped, and no
     * current view counts as attached.
     */
    public boolean isAttached() {
        if (GameManager.currentView == null) {
            return true;
        }
        ArrayList subViews = GameManager.currentView.getSubViews();
        for (int i = 0; i < subViews.count(); i++) {
            GameView subView = (GuiSubGameView) subViews.get(i);
            if (subView != null && subView.screenId == this.screenId) {
                return true;
            }
        }
        return false;
    }

    public void attachIfNeeded() {
        if (!isAttached()) {
            GameManager.currentView.addGuiView(this);
        }
    }

    @Override
    public void deallocate() {

    }

    /**
     * releasing guards against re-entry while resources are being freed. Afterwards buttons is
     * null, so render, onTouchDown or onTouchUp on this instance would throw.
     */
    @Override
    public void clearSubViews() {
        if (releasing) return;
        this.releasing = true;

        if (closeButton != null) closeButton.disposeAll();
        closeButton = null;

        buttonLabels = null;
        callbackArgs = null;
        buttons = null;

        buttonPatch = null;
        selectedButtonPatch = null;
        backgroundPatch = null;

        if (titleBox != null) titleBox.dispose();
        titleBox = null;

        if (messageBox != null) messageBox.dispose();
        messageBox = null;

        tint = null;

        if (closeTimer != null) closeTimer.dispose();
        closeTimer = null;

        releasing = false;
    }

    @Override
    public void onKeyEvent(int pressedKeyCode, int pressedKeyID) {

    }

    @Override
    public void onKeyDown(int pressedKeyCode) {

    }

    @Override
    public void onKeyUp(int releasedKeyCode) {

    }

    /**
     * Unless keepOpen is set, the dialog removes itself whenever onUpdateEnd is called. Dialogs
     * built with the six-argument constructor always leave keepOpen false.
     */
    @Override
    public void onUpdateEnd() {
        if (keepOpen) return;
        if (GameManager.currentView != null) {
            GameManager.currentView.removeGuiView(this);
        }
    }
}
