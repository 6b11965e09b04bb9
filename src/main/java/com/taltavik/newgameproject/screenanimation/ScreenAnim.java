/*
 * Base class for screen transitions. setup must run first: it sets state to -1, before any of the
 * documented states, clears completed, and lets the subclass load. Callers advance the transition
 * with setState. On reaching 3, completed is set before the subclass's onStateChange runs, so that
 * hook already sees it as true. draw and dispose only forward to paint and deallocate.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Full-screen transition driven through states: 0 closes over the screen, 1 holds it covered, 2
 * opens it again and 3 is the end. Subclasses load their images in initialize, which setup runs.
 */
public abstract class ScreenAnim {
    public int animationType;
    public boolean completed;
    private int state;

    public void setup() {
        state = -1;
        completed = false;
        initialize();
    }

    public abstract void initialize();

    public abstract void paint(PolygonSpriteBatch polygonSpriteBatch);

    public abstract void onStateChange(int screenState);

    public abstract void update();

    public abstract void deallocate();

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        paint(polygonSpriteBatch);
    }

    public int getState() {
        return state;
    }

    public void setState(int screenState) {
        state = screenState;
        if (screenState == 3) {
            completed = true;
        }
        onStateChange(screenState);
    }

    public void dispose() {
        deallocate();
    }
}
