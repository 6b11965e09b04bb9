/*
 * Draws one button of a dialog view as a tinted nine-patch with a text label centred on its
 * anchor, and runs the button's action after it has been pressed. A release only marks it pressed.
 * The following render calls fade it out over ten frames, run activate, remove the view and call
 * its onClosed. Its SelectableButton answers are fixed, so it is always selectable, enabled and
 * unlocked.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.platform.GameGDX;

import org.json.JSONArray;

public class DialogBoxButton implements SelectableButton {

    public DialogBoxView view;
    public GUIObject anchor;
    public NinePatchDrawable background;
    public TextBox label;
    public float offsetX = 0, offsetY = 0;
    public boolean pressed = false;
    public int pressFrames = 0;
    public float scale = 1;
    public boolean released = false;
    public int index;
    public int alpha;
    public Color tint = new Color(Color.WHITE);
    public JSONArray actions;

    public DialogBoxButton(int index, String title, GUIObject anchor, NinePatchDrawable background, DialogBoxView view, JSONArray actions) {
        this.index = index;
        this.anchor = anchor;
        this.background = background;
        this.label = new TextBox(GuiViewAssetCacher.font, anchor.width, title, 1, 4, 1.2f, 5, null, null);
        this.view = view;
        this.actions = actions;
    }

    /**
     * Raises offsetX by a fixed step until it reaches 1 and lowers offsetY until it reaches -1.
     * alpha rises 15 per frame while unpressed, so it goes from 0 to 255 in 17 frames.
     */
    private void animate() {
        if (offsetX < 1) {
            offsetX += Utility.lerp(0, 0.95f, 0.09f);
        }
        if (offsetY > -1) {

            offsetY += Utility.lerp(0, -0.95f, 0.09f);
        }
        if (alpha < 255 && !pressed) {
            alpha += 15;
        }

    }

    @Override
    public void reset() {
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void setSelected(boolean t) {
        this.scale = 1;
    }

    @Override
    public float getDistance() {
        return 0;
    }

    @Override
    public boolean isAlwaysVisible() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public float getY() {
        return anchor.getPosY();
    }

    @Override
    public void setState(int state) {
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public float getX() {
        return anchor.getPosX();
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    /**
     * After a press alpha drops 15 per frame, so from 255 it is 105 when the tenth frame triggers
     * activation.
     */
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        animate();
        if (pressed) {
            pressFrames++;
            alpha -= 15;
        }
        if (pressFrames == 10) {
            pressFrames = 0;
            activate();
            GameManager.currentView.removeGuiView(view);
            view.onClosed();
        }
        tint.a = alpha / 255.0f;
        // offsetX and offsetY are passed as the drawable's scale factors about its centre, so they
        // set the background's drawn size.
        background.tint(tint).draw(polygonSpriteBatch, anchor.getPosX() - anchor.width / 2, anchor.getPosY() - anchor.height / 2, anchor.width / 2, anchor.height / 2, anchor.width, anchor.height, offsetX, offsetY, 0);
        label.render(polygonSpriteBatch, anchor.getPosX(), anchor.getPosY(), scale, 255, 255, 255, 255);

        if (Debug.showGrid)
            anchor.draw(polygonSpriteBatch);
        GameManager.currentView.drawOverlay(polygonSpriteBatch);

    }

    /**
     * When buttonInfos is non-null it must have a slot at index. Otherwise the native callback
     * receives the view's screen id, this index and the view's arguments.
     */
    public final void activate() {
        if (view.buttonInfos != null && view.buttonInfos[index] != null) {
            view.buttonInfos[index].execute();
        } else {
            GameGDX.instance.handleNativeCallback(view.screenId, index, view.callbackArgs);
        }
    }

    /**
     * Shifts the anchor by one full height along y.
     */
    public void offsetPosition() {
        anchor.setPosition(anchor.getPosX(), anchor.getPosY() + anchor.height);
    }

    /**
     * Offsets of 1.2 and -1.2 lie past animate's limits, so animate leaves them unchanged after a
     * press.
     */
    public void pressDown() {
        pressed = true;
        offsetX = 1.2f;
        offsetY = -1.2f;

    }

    @Override
    public void release() {
        pressDown();
    }
}
