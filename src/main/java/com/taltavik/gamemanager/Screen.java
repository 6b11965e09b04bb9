/*
 * Abstract base for screens. Subclasses must provide drawing, update, input handling and
 * deallocate, and may override the empty hooks for loading, messages, commands, skeleton events
 * and the end of an update. isActive changes only in activate, deactivate and dispose, so an
 * override that skips super leaves it unchanged.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.AnimationEventListener;

/**
 * A screen shown inside a view (pause, game over, level clear, loading...). The owning view hands
 * it drawing, input and updates while it is the view's current screen: paint draws in place of the
 * map, paintGUI draws over the HUD, and pointer and key events come with the view's ids.
 */
public abstract class Screen implements AnimationEventListener {
    /** The ID of this screen, which views test to treat some screens apart. */
    public int id;
    /** The name sent with analytics events when the screen is shown. */
    public String screenName;
    /** The view that owns this screen. */
    public GameView gameView;
    /** Set between activate and deactivate. */
    public boolean isActive = false;

    /**
     * The constructor neither loads nor activates the screen; load and activate are separate
     * calls.
     */
    public Screen(int id, GameView gameView, String screenName) {
        this.id = id;
        this.gameView = gameView;
        this.screenName = screenName;
    }

    /** Draws in place of the map while the screen is open. */
    public abstract void paint(PolygonSpriteBatch polygonSpriteBatch);

    /** Draws over everything else, in place of the HUD. */
    public abstract void paintGUI(PolygonSpriteBatch polygonSpriteBatch);

    public abstract void update();

    /**
     * pointer tells apart simultaneous touches; x and y are the coordinates the view passes on.
     */
    public abstract void pointerPressed(int pointer, int x, int y);

    public abstract void pointerDragged(int pointer, int x, int y);

    public abstract void pointerReleased(int pointer, int x, int y);

    public abstract void keyPressed(int keyCode);

    public abstract void keyReleased(int keyCode);

    /**
     * Deallocates resources used by this screen. To be implemented by subclasses.
     */
    public abstract void deallocate();

    /** Loads what the screen draws; screens that load nothing keep this. */
    public void load() {
    }

    public void activate() {
        isActive = true;
    }

    public void deactivate() {
        isActive = false;
    }

    /**
     * Messages and commands are ignored unless a subclass overrides these hooks.
     */
    public void onMessage(String message) {
    }

    public void onCommand(int command, int status, String[] args) {
    }

    /** A screen's skeletons report their events here; screens override what they react to. */
    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {
    }

    /**
     * Completion of a skeleton animation is likewise ignored by default.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
    }

    /**
     * Empty hook for work after an update.
     */
    public void onUpdateEnd() {
    }

    /**
     * The screen a controller selection leads to; -1 when the screen offers no selection.
     */
    public int getSelectedIndex() {
        // Screens with a selection override this to return the index of the chosen entry.
        return -1;
    }

    /**
     * dispose does not call deallocate, and any later use of gameView fails on null.
     */
    public void dispose() {
        isActive = false;
        gameView = null;
    }
}
