/*
 * Lays out text as wrapped lines once, when the box is built, and draws those lines each frame
 * around a center point. The constructor passes the text, width and alignment to
 * TextLine.layoutLines, which returns each line with its offset from the box center. render draws
 * each line at x, y plus that offset, scaled by the box scale times the caller's factor. Disposing
 * the box also disposes its GameFont.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Bitmap;

public class TextBox {

    public GameFont font;
    public int width, height;
    public final int alignX, alignY, lineSpacing;
    public float scale;
    /**
     * highlightStrings and highlightColors are parallel arrays: the color at index j goes with the
     * string at index j, so highlightColors must be at least as long as highlightStrings.
     */
    public String[] highlightStrings;
    public Color[] highlightColors;

    public TextLine[] lines;

    public boolean isDisposed = false;


    public TextBox(GameFont font, int width, String string, int alignX, int alignY, float scale, int lineSpacing, String[] highlightStrings, Color[] highlightColors) {
        this.font = font;
        this.width = width;
        this.scale = scale;
        this.highlightStrings = highlightStrings;
        this.highlightColors = highlightColors;

        // height is still zero here; this first pass only counts the wrapped lines, and the
        // layout is redone below once the box height is known.
        lines = TextLine.layoutLines(string, font, width, this.height, alignX, alignY, lineSpacing, scale, highlightStrings, highlightColors);
        // The height covers every wrapped line plus its spacing, all scaled; e.g. 3 lines with
        // line height 20, spacing 4 and scale 1 give 3 * 24 = 72.
        height = (int) (lines.length * (font.getLineHeight() + lineSpacing) * scale);
        lines = TextLine.layoutLines(string, font, width, this.height, alignX, alignY, lineSpacing, scale, highlightStrings, highlightColors);

        this.alignX = alignX;
        this.alignY = alignY;
        this.lineSpacing = lineSpacing;
    }

    public void dispose() {
        if (isDisposed) {
            return;
        }
        isDisposed = true;

        highlightColors = null;
        highlightStrings = null;

        if (font != null) {
            font.dispose();
        }
        font = null;
        lines = null;

        isDisposed = false;
    }

    public void render(PolygonSpriteBatch g, float x, float y, float scaleFactor, int r, int gColor, int b, int a) {
        int l = lines.length;
        for (int i = 0; i < l; i++) {

            TextLine tmp = lines[i];

            // A line with a highlight ignores the r, g, b, a tint and is drawn with the colors
            // stored in its highlight array.
            if (tmp.highlight == null) {
                font.drawTinted(tmp.text, g, x + tmp.offsetX, y + tmp.offsetY, r, gColor, b, a, scaleFactor * scale);
            } else {
                font.drawColoredRanges(tmp.text, g, x + tmp.offsetX, y + tmp.offsetY, tmp.highlight, scaleFactor * scale, scaleFactor * scale);
            }
        }

        //	draw debug info
        if (Debug.collisionsAndPaths) {
            Bitmap.fillRect(g, x - width / 2, y - height / 2, width, height, 195, 195, 195, 150);
            Bitmap.drawPixel(g, x, y);
            Bitmap.drawString(g, "TextBox", x - width / 2, y - height / 2);
        }

    }

}
