/*
 * Abstract GameView for GUI sub-views. Subclasses must handle key down and key up codes, and touch
 * down and touch up per pointer at x, y.
 */
package com.taltavik.gamemanager;

public abstract class GuiSubGameView extends GameView {

    public abstract boolean onKeyDown2(int keycode);

    public abstract boolean onKeyUp2(int keycode);

    public abstract boolean onTouchDown(int pointer, int x, int y);

    public abstract boolean onTouchUp(int pointer, int x, int y);

    public GuiSubGameView(String name) {
        super(name);
    }
}
