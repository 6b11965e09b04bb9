/*
 * Holds the dialog textures, nine-patches, drawables, bitmaps and font in static fields shared by
 * the dialog views. load only queues their creation on the application thread with
 * Gdx.app.postRunnable, so the fields stay null until that runnable has run. dispose frees the
 * textures, bitmaps and font and nulls the fields, so it needs load's runnable to have run first.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class GuiViewAssetCacher {
    public static Texture boxPatchTexture, buttonPatchTexture, buttonPatchRedTexture;
    public static NinePatchDrawable buttonDrawable, buttonRedDrawable;
    public static NinePatchDrawable boxDrawable;
    public static NinePatch buttonPatch, boxPatch, buttonRedPatch;
    public static GameFont font;

    public static Bitmap closeImage;
    public static Bitmap pcImage;
    public static Bitmap cashImage;

    /**
     * Drops three references without releasing the resources behind them.
     */
    public static void clearReferences()
    {
        boxPatch=null;
        buttonDrawable=null;
        font=null;
    }

    // Loads the shared dialog assets on the application thread
    public static void load() {

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                pcImage = new  Bitmap("Images/GUI/PC");
                cashImage = new  Bitmap("Images/GUI/cash");
                boxPatchTexture = new Texture("Images/boxpatch_9v3.png");
                // The four numbers are the left, right, top and bottom border sizes in pixels that
                // NinePatch keeps unstretched when the box is scaled.
                boxPatch = new  NinePatch(boxPatchTexture, 182, 203, 90, 105);

                buttonPatchTexture = new Texture("Images/buttonpatch.9.png");
                buttonPatch = new  NinePatch(buttonPatchTexture, 23, 24, 20, 19);

                buttonPatchRedTexture = new Texture("Images/buttonpatchRed.9.png");
                buttonRedPatch = new  NinePatch(buttonPatchRedTexture, 23, 24, 20, 19);

                closeImage = new  Bitmap("Images/close.png");
                boxDrawable = new  NinePatchDrawable(boxPatch);
                buttonDrawable = new  NinePatchDrawable(buttonPatch);
                buttonRedDrawable = new  NinePatchDrawable(buttonRedPatch);

                try {
                    font = new GameFont("fonts/dialogueBoxFont/font");
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    public static void dispose() {
        cashImage.dispose();
        pcImage.dispose();
        cashImage = null;
        pcImage = null;
        boxPatchTexture.dispose();
        boxPatchTexture = null;
        buttonPatchTexture.dispose();
        buttonPatchTexture = null;
        buttonPatchRedTexture.dispose();
        buttonPatchRedTexture = null;
        // Patches and drawables only wrap the textures disposed above, so they are just nulled.
        buttonPatch = null;
        boxPatch = null;
        boxDrawable = null;
        buttonDrawable = null;

        font.dispose();
        font = null;
    }
}
