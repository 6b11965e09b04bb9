/*
 * Lays out a string once, at construction or in setText, into wrapped, aligned TextLine rows, and
 * draws them around a given point. It can add a "|" cursor or center each row on a Spine bone
 * instead. Each row's x and y from TextLine.layoutLines is an offset from the point passed to
 * draw, and the drawing scale is the call's scale times the box's own scale.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.riextensions.utilities.Debug;

public class TextBox {
    public GameFont font;
    public TextLine []lines;
    /**
     * Rows at or beyond this index are never drawn; the constructor sets it high enough that
     * normal text is never cut.
     */
    public int maxLines;
    public String []highlightTexts;
    public Color[] highlightColors;
    public float scale;
    public final boolean enabled;
    public int width,height;
    public final int horizontalAlign;
    public final int verticalAlign;
    public final int lineSpacing;
    public boolean dirty=false;

    public TextBox(GameFont font, int width, String text, int halign, int valign,float scale,int lineSpacing,String[]highlightTexts,Color[]highlightColors){
        this.enabled=true;
        this.maxLines = 9999;
        this.font=font;
        this.width=width;
        this.scale=scale;
        this.highlightTexts=highlightTexts;
        this.highlightColors=highlightColors;
        lines=TextLine.layoutLines(text,font,width,height, halign, valign, lineSpacing, scale, highlightTexts, highlightColors);
        // Derived from the row count, e.g. 3 rows with line height 20, spacing 4 and scale 0.5
        // give 3 * 24 * 0.5 = 36.
        height=(int) (lines.length *(font.getLineHeight() +lineSpacing)*scale);
        horizontalAlign=halign;
        verticalAlign=valign;
        this.lineSpacing=lineSpacing;

    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch, float x, float y, float scale, int r, int g, int b, int a) {
        int n=lines.length;
        for (int i = 0; i < n; i++) {
            if(i<maxLines) {
                TextLine hl = lines[i];
                final int[] highlight = hl.highlight;
                // A row without a highlight range is drawn in the one given color; otherwise the
                // font colors the range held in the row.
                if (highlight == null) {
                    font.drawColorScaled(hl.text, polygonSpriteBatch, x + hl.x, y + hl.y, r, g, b, a, scale * this.scale);
                } else {
                    font.drawMultiColored(hl.text, polygonSpriteBatch, x + hl.x, y + hl.y, hl.highlight, scale * this.scale, scale * this.scale);
                }
            }
        }
        // With Debug.enabled, a translucent rectangle of the box size is drawn centered on (x, y),
        // with a point marking the center.
        if (Debug.enabled) {
            Bitmap.drawFilledRect(polygonSpriteBatch, x - (width) / 2, y - (height) / 2,width,height,195, 195,195, 150);
            
            Bitmap.drawPoint(polygonSpriteBatch,x,y);
            Bitmap.drawText(polygonSpriteBatch,"TextBox",x-width/2,y-height/2);

        }
    }
    public void drawWithCursor(PolygonSpriteBatch polygonSpriteBatch, float x, float y, float scale, int r, int g, int b, int a,boolean enableCursor) {
        int n=lines.length;
        for (int i = 0; i < n; i++) {
            // cursor goes on the last visible line
            int highestLineIndex=maxLines;
            if(i<highestLineIndex) {
                TextLine hl = lines[i];
                final int[] highlight = hl.highlight;
                if (highlight == null) {
                    // The cursor goes on row maxLines - 1 or on the final row; with 5 rows and
                    // maxLines 2, rows 0 and 1 are drawn and row 1 carries it.
                    if (enableCursor && (i == --highestLineIndex || i==n-1)) {
                        font.drawColorScaled(lines[i].text +"|", polygonSpriteBatch, x + hl.x, y + hl.y, r, g, b, a, scale * this.scale);
                    } else {
                        font.drawColorScaled(hl.text, polygonSpriteBatch, x + hl.x, y + hl.y, r, g, b, a, scale * this.scale);
                    }
                } else {
                    if (enableCursor && (i == --highestLineIndex  || i==n-1)) {
                        font.drawMultiColored(lines[i].text +"|", polygonSpriteBatch, x + hl.x, y + hl.y, hl.highlight, scale * this.scale, scale * this.scale);
                    } else {
                        font.drawMultiColored(hl.text, polygonSpriteBatch, x + hl.x, y + hl.y, hl.highlight, scale * this.scale, scale * this.scale);
                    }
                }
            }
        }
        if (Debug.enabled) {
            
            Bitmap.drawFilledRect(polygonSpriteBatch, x - (width) / 2, y - (height) / 2,width,height,195, 195,195, 150);
            
            Bitmap.drawPoint(polygonSpriteBatch,x,y);
            Bitmap.drawText(polygonSpriteBatch,"TextBox",x-width/2,y-height/2);

        }
    }

    public void drawOnBone(PolygonSpriteBatch polygonSpriteBatch, BoneRI b, float scale, ColorRGBA color){
        int n=lines.length;
        for (int i = 0; i < n; i++) {
            // The bone's x scale joins both scales, and each row is re-centered on the bone's
            // world X from its own measured width. For example, width 80 at combined scale 1
            // starts at worldX - 40, and the row's stored x is not used.
            final float sc = b.getScaleX() * scale * this.scale;
            final float width = font.getTextWidth(lines[i].text) * sc;
            font.drawColorScaled(lines[i].text, polygonSpriteBatch,
                    b.getWorldX()  -width/ 2f,b.getWorldY() + lines[i].y,
                    color.r,color.g, color.b, color.a, sc);
        }
    }

    /**
     * Width, alignment, spacing, scale and highlight lists are reused from construction; only the
     * rows are rebuilt.
     */
    public void setText(String newText){

        lines=TextLine.layoutLines(newText,font,width,height, horizontalAlign, verticalAlign, lineSpacing, scale, highlightTexts, highlightColors);
    }
}
