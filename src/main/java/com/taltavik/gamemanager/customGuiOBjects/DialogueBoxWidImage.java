/*
 * Shows a dialog with a bitmap centered on screen and the message drawn below it, on top of the
 * base dialog's background, title, buttons and close button. The constructor keeps the first
 * option tag as a pack name. closeAndNotify uses that name to raise a stored cancel counter.
 * clearSubViews frees the bitmap before passing the rest of the teardown to the base class.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class DialogueBoxWidImage extends DialogBoxView {

    public Bitmap image;
    public String packName = null;
    public boolean isDisposing = false;

    public DialogueBoxWidImage(int id, String title, String message, String[] optionText, String[] ot, boolean[] oc, Bitmap image) {
        super(id, title, message, optionText, ot, oc);
        this.image = image;
        // Only the first entry of ot is kept; a null or empty array leaves packName null, which
        // turns off the cancel counting in closeAndNotify.
        if (ot != null) {
            if (ot.length > 0)
                packName = ot[0];
        }
        // Each button created by the base constructor is shifted by its own offsetPosition, and
        // the close button is then forced visible whatever the base set.
        for (DialogBoxButton button : buttons) {
            button.offsetPosition();
        }
        closeButton.visible = true;


    }

    @Override
    public void render(PolygonSpriteBatch g) {
        tint.a = alpha / 255f;
        NinePatchDrawable dw = backgroundPatch.tint(tint);
        dw.draw(g, GameManager.screenWidth / 2 - dialogWidth / 2, GameManager.screenHeight / 2 - dialogHeight / 2, dialogWidth, dialogHeight);
        titleBox.render(g, GameManager.screenWidth / 2, GameManager.screenHeight / 2 - dialogHeight / 2 + 40 + titleBox.height/2 , 1, 0xff, 0xc9, 0x0e, (int) alpha);
        for (DialogBoxButton v : buttons) {
            v.render(g);
        }
        if (Debug.collisionsAndPaths) {
            Bitmap.drawColoredPixel(g, GameManager.screenWidth / 2 - dialogWidth / 2, GameManager.screenHeight / 2 - dialogHeight / 2, dialogWidth, dialogHeight, 195, 0, 195, 150);
            Bitmap.drawString(g, "DialogBoxView", GameManager.screenWidth / 2 - dialogWidth / 2, GameManager.screenHeight / 2 - dialogHeight / 2);
        }

        if (closeButton != null)
            closeButton.draw(g);

        if (closeTimer != null) {
            // Remaining time is duration minus whole elapsed seconds, truncated to int; a 10
            // second timer after 3 seconds shows "Close in: 7 seconds".
            String closeIn = "Close in: " + (int) (closeTimer.getDurationSeconds() - closeTimer.getElapsedWholeSeconds()) + " seconds";
            GuiViewAssetCacher.font.drawAt(closeIn, g,
                    GameManager.screenWidth * 0.5f - GuiViewAssetCacher.font.measureWidth(closeIn) / 2,
                    GameManager.screenHeight * 0.5f + dialogHeight * 0.38f);
        }

        // Render image
        Bitmap.drawBitmap(g, image, GameManager.screenWidth / 2 - image.getWidth() / 2, GameManager.screenHeight / 2 - image.getHeight() / 2);
        // Render message
        messageBox.render(g,  GameManager.screenWidth / 2, GameManager.screenHeight / 2 + image.getHeight() * 0.7f, 1, 0xff, 0xff, 0xff, (int) alpha);
    }

    @Override
    public void closeAndNotify() {
        // The base close runs first; the counter is only touched when a pack name was given and
        // the current view's screenId is 500.
        super.closeAndNotify();
        //Add to track the number of gold and cash cancelled
        if (packName != null) {
            if (GameManager.currentView != null) {
                if (GameManager.currentView.screenId == 500) {
                    if (packName.equalsIgnoreCase("smallPack") || packName.equalsIgnoreCase("GoldPack1") || packName.equalsIgnoreCase("smallPackGold") ||
                            packName.equalsIgnoreCase("smallPack") || packName.equalsIgnoreCase("smallPack") || packName.equalsIgnoreCase("CashPack1")) {
                        // The counter is stored as a string with "0" as the default, so the first
                        // counted cancel stores "1".
                        int times = Integer.parseInt(Storage.getString("key_cancelled_gold_cash_small_pack", "0"));
                        times++;
                        Storage.putString("key_cancelled_gold_cash_small_pack", times + "");
                    }
                }
            }
        }
    }

    @Override
    public void clearSubViews() {
        // While this teardown runs, any nested call returns at once; the flag is cleared at the
        // end, and because image is then null a later call skips straight to the base cleanup.
        if (isDisposing) return;

        isDisposing = true;

        if (image != null)
            image.dispose();
        image = null;

        super.clearSubViews();

        isDisposing = false;
    }
}
