/*
 * Places a row of GUI buttons in the scrolling credit list and turns a touch on it into a button
 * id. The row's height is its tallest button, and setPosition moves every button with the row.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;

/**
 * A row of buttons that scrolls with the credit list; each button keeps its own x and follows the
 * row's y.
 */
public class CreditsFloatingButton extends CreditComponent {
    public GUIObject[] buttons;

    public CreditsFloatingButton(GUIObject[] buttons) {
        this.buttons = buttons;
    }

    @Override
    public float getLineHeight() {
        float height = 0;
        for (int i = 0; i < buttons.length; i++) {
            // Height is bottom minus top, so buttons 40 and 60 high give a row height of 60; an
            // empty array gives 0.
            height = Math.max(height, buttons[i].bottom - buttons[i].top);
        }
        return height;
    }

    @Override
    public void setPosition(float y) {
        super.setPosition(y);
        float rowHeight = getLineHeight();
        for (int i = 0; i < buttons.length; i++) {
            // Every button gets the same y, the row position plus half the row height (row at 100,
            // height 60 gives 130), whatever its own height; x stays posX.
            buttons[i].setPosition(buttons[i].posX, y + rowHeight / 2);
        }
    }

    @Override
    public void drawLine(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].draw(spriteBatch);
        }
    }

    /**
     * Returns the id of the button under the point, or -1 when none is.
     */
    public int getTouchedButtonId(int x, int y) {
        if (buttons == null) {
            return -1;
        }
        for (int i = 0; i < buttons.length; i++) {
            // When buttons overlap, the first match in array order wins.
            if (buttons[i].contains(x, y)) {
                return buttons[i].getObjectId();
            }
        }
        return -1;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                // The row owns its buttons: they are deallocated here and the array is nulled,
                // after which getTouchedButtonId returns -1.
                buttons[i].deallocate();
            }
        }
        buttons = null;
    }
}
