/*
 * Draws a loading-screen background image and waits for a release. A pointer release plays the
 * start sound and sets needsRefresh; a key release sets it without sound. The next onRefresh
 * clears the flag and returns to the view given to the constructor, or, without one, shows view
 * 500 through Game.showViewAtCenter.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.Debug;

/**
 * A full-screen background view; a pointer or key release leaves it at the next refresh.
 */
public class HtmlSupportView extends GameView {
    /**
     * Several releases before one refresh still cause a single switch.
     */
    public boolean needsRefresh;
    public Bitmap background;
    public GameView previousView;

    public HtmlSupportView() {
        super("HtmlSupportView");
        Debug.log("htmlSupportView const. ");
        this.screenId = 530;

        this.background = new Bitmap("Images/GUI/LoadingScreen/background.png");
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float f) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        com.taltavik.platform.Bitmap.drawBitmap(polygonSpriteBatch, this.background, 0.0f, 0.0f);
        Debug.log("paint htmlsupportview");
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onPointerDrag(int i, int i2, int i3) {
    }

    @Override
    public void onPointerDown(int i, int i2, int i3) {
    }

    @Override
    public void onPointerUp(int i, int i2, int i3) {
        // A release sets the refresh flag, so onRefresh leaves this view.
        Game.playStartSound();
        this.needsRefresh = true;
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onRefresh() {
        // previousView is cleared after use, so a later release on this view falls back to view
        // 500.
        if (needsRefresh) {
            needsRefresh = false;
            if (previousView == null) {
                Game.showViewAtCenter(500);
            } else {
                // Assigns the view directly rather than going through Game.showViewAtCenter.
                GameManager.currentView = previousView;
                previousView = null;
            }
        }
    }

    @Override
    public void onMessage(String str) {
    }

    @Override
    public void onCommand(int i, int i2, String[] strArr) {
    }

    @Override
    public void deallocate() {
        this.background.dispose();
        this.background = null;
    }

    @Override
    public void onTextInput(String str) {
    }

    @Override
    public void onTextSubmit(String str) {
    }

    @Override
    public void onKeyEvent(int i, int i2) {
    }

    @Override
    public void onKeyDown(int i) {
    }

    /**
     * Remembers the view to return to; the no-argument constructor leaves it null.
     */
    public HtmlSupportView(GameView gameView) {
        this();
        this.previousView = gameView;
    }

    @Override
    public void onKeyUp(int i) {
        this.needsRefresh = true;
    }

    @Override
    public void onUpdateEnd() {
    }
}
