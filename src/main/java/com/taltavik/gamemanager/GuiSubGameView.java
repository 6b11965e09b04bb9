package com.taltavik.gamemanager;

/**
 * Game view that also takes key and touch input; each handler returns a boolean.
 */
public abstract class GuiSubGameView extends GameView {

    public abstract boolean onKeyDown2(int keycode);

    public abstract boolean onKeyUp2(int keycode);

    public abstract boolean onTouchDown(int x, int y, int pointer);

    public abstract boolean onTouchUp(int x, int y, int pointer);

    public GuiSubGameView(String name) {
        super(name);
    }
}
