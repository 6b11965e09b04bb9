/*
 * Draws one centred line of credit text; the font and spacing are static, so one setFont call
 * serves every line until resetStatics or deallocateStatic clears them.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;

/**
 * A line of text under a credit heading, centred on the screen in the content font; an empty line
 * is a blank line.
 */
public class CreditContent extends CreditComponent {
    /**
     * Owned by this class: deallocateStatic disposes it, while resetStatics only drops the
     * reference without disposing it.
     */
    public static GameFont font;
    public static int spacing;

    public String text;

    public CreditContent(String text) {
        this.text = text;
    }

    public static void setFont(GameFont contentFont, int lineSpacing) {
        font = contentFont;
        spacing = lineSpacing;
    }

    public static void resetStatics() {
        font = null;
        spacing = 0;
    }

    public static void deallocateStatic() {
        if (font != null) {
            font.dispose();
        }
        font = null;
    }

    @Override
    public float getLineHeight() {
        // With a font line height of 20 and spacing 8 a line takes 28; an empty text still takes
        // that height, which is how blank lines keep their gap.
        return font == null ? spacing : font.getLineHeight() + spacing;
    }

    @Override
    public void drawLine(PolygonSpriteBatch spriteBatch) {
        if (font == null || text.length() == 0) {
            return;
        }
        // Subtracting half the measured width centres the text, e.g. on an 800 wide screen a 200
        // wide line starts at x 300; top is the line's inherited vertical position.
        font.draw(spriteBatch, text, GameManager.screenWidth / 2 - font.measureWidth(text) / 2, top, 1);
    }
}
