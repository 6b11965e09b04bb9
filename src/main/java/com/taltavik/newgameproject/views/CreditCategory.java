/*
 * All headings share one static font and spacing, which setFont should set before the list is laid
 * out. getLineHeight reads these values, so changing them afterwards needs another setPosition
 * pass. deallocateStatic disposes the font but keeps spacing, while resetStatics clears both
 * without disposing anything.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;

/**
 * A heading of the credit list, centred on the screen in the heading font; an empty title is a
 * blank line that spaces the sections apart.
 */
public class CreditCategory extends CreditComponent {
    public static GameFont font;
    public static int spacing;

    public String title;

    public CreditCategory(String title) {
        this.title = title;
    }

    public static void setFont(GameFont headingFont, int lineSpacing) {
        font = headingFont;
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
        // Without a font only the spacing counts, so every heading still leaves a gap of that
        // size.
        return font == null ? spacing : font.getLineHeight() + spacing;
    }

    @Override
    public void drawLine(PolygonSpriteBatch spriteBatch) {
        if (font == null || title.length() == 0) {
            return;
        }
        // Centred on the screen by the measured width and drawn at top, the value setPosition last
        // assigned, tinted 255,200,0 at full opacity.
        font.drawTinted(title, spriteBatch, GameManager.screenWidth / 2 - font.measureWidth(title) / 2, top, 255, 200, 0, 255, 1);
    }
}
