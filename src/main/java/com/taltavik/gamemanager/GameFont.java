/*
 * Loads a bitmap font from a name.sprites text file and a name.png texture, cutting each glyph out
 * of the texture and storing it under a one-character key. The drawing methods turn text into
 * glyph sprites through getSprites, then move a pen left to right: by each glyph's advance, by
 * defaultWidth for an unknown character, and to a fixed tab stop for a tab. Most helpers end in
 * drawTintedScaled or drawRotatedAroundPointScaled, and measureWidth and wrapText use the same
 * advances. The font needs a glyph for "B", which gives the line height and baseline.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

public class GameFont {
    public static String separator = "|";

    /**
     * Bitmap containing the font.
     */
    public Bitmap texture;

    /**
     * Sprites mapped by their character name.
     */
    public DictionaryKeyValue sprites;

    /**
     * The width used for unknown characters.
     */
    public int defaultWidth;

    /**
     * The height of a line of text composed from letters in this font.
     */
    public int lineHeight;

    /**
     * Holds the "B" glyph's vertical offset; each glyph is drawn at y plus its own offset minus
     * this value, so the glyphs line up against the letter B.
     */
    public float baseline;

    /**
     * Sets the fixed spacing for tab stops; it is not multiplied by the draw scale.
     */
    public final int tabWidth = 50;

    public GameFont(String fontContainer) throws IOException {
        sprites = new DictionaryKeyValue();
        String spritesString = LoadResources.readText(fontContainer + ".sprites");
        int spritesAmount = 0;
        // Counts the "<spr" tags, searching from index 1, to bound the parse loop below.
        for (int i = 0; (i = (spritesString.indexOf("<spr", i + 1))) != -1; spritesAmount++) ;
        texture = new Bitmap(fontContainer + ".png");
        int index = 0;
        for (int i = 0; i < spritesAmount; i++) {
            String sprName;
            int x, y, w, h, offsetX, offsetY;

            //Obtenemos nombre.
            int indexNombre = spritesString.indexOf("<spr name=\"", index) + 11;
            int indexSeparador = spritesString.indexOf("x=", indexNombre);
            // The name ends at the last quote before "x=", and index is left there so later
            // searches move forward.
            index = spritesString.lastIndexOf('\"', indexSeparador);
            sprName = spritesString.substring(indexNombre, index);

            // An empty name is taken to mean the double-quote character, and a name of only
            // whitespace is skipped.
            if (sprName.equals("")) {
                sprName = "\"";
            } else if (sprName.trim().equals("")) {
                continue;
            }

            //Obtenemos coordenada X.
            int indexX = spritesString.indexOf("x=\"", indexNombre) + 3;
            int endIndexX = spritesString.indexOf("\"", indexX);
            x = Integer.parseInt(spritesString.substring(indexX, endIndexX));

            //Obtenemos coordenada Y.
            int indexY = spritesString.indexOf("y=\"", indexX) + 3;
            int endIndexY = spritesString.indexOf("\"", indexY);
            y = Integer.parseInt(spritesString.substring(indexY, endIndexY));

            //Obtenemos ancho
            int indexW = spritesString.indexOf("w=\"", indexY) + 3;
            int endIndexW = spritesString.indexOf("\"", indexW);
            w = Integer.parseInt(spritesString.substring(indexW, endIndexW));

            //Obtenemos alto.
            int indexH = spritesString.indexOf("h=\"", indexW) + 3;
            int endIndexH = spritesString.indexOf("\"", indexH);
            h = Integer.parseInt(spritesString.substring(indexH, endIndexH));

            //Obtenemos offset en X.
            int indexOffsetX = spritesString.indexOf("fx=\"", indexH) + 4;
            int endIndexOffsetX = spritesString.indexOf("\"", indexOffsetX);
            offsetX = Integer.parseInt(spritesString.substring(indexOffsetX, endIndexOffsetX));

            //Obtenemos offset en Y.
            int indexOffsetY = spritesString.indexOf("fy=\"", indexOffsetX) + 4;
            // index is left on the closing quote of fy, so the next entry's search begins after
            // this one.
            index = spritesString.indexOf("\"", indexOffsetY);
            offsetY = Integer.parseInt(spritesString.substring(indexOffsetY, index));

            FontSprite sprite;
            // Entries with zero width or height are parsed but not stored, so their characters are
            // drawn and measured with defaultWidth.
            if (w != 0 && h != 0) {
                sprite = new FontSprite();
                sprite.bitmap = Bitmap.copyBitmap(texture, x, y, w, h);
                // Adds the glyph name to the copied bitmap's path so each glyph bitmap can be told
                // apart.
                sprite.bitmap.path += " > " + sprName;
                sprite.advance = offsetX;
                sprite.yOffset = offsetY;
                sprites.put(sprName, sprite);
            }

        }

        try {
            // If looking up "1" fails with any exception, the width of "B" is used instead.
            defaultWidth = (((FontSprite) sprites.get("1")).bitmap.getWidth());
        } catch (Exception e) {
            defaultWidth = (((FontSprite) sprites.get("B")).bitmap.getWidth());
        }
        lineHeight = (((FontSprite) sprites.get("B")).bitmap.getHeight());
        baseline = (((FontSprite) sprites.get("B")).yOffset);
    }

    /**
     * Returns null for null text; otherwise splits on newlines and greedily adds words ended by
     * splitChar while the scaled width stays within maxWidth. For "aa bb" with a space as
     * splitChar and "aa b" too wide, the lines are "aa " and "bb", so the split character stays at
     * the end of the earlier line.
     */
    public static String[] wrapText(String s, int maxWidth, GameFont font, char splitChar, float scale) {
        if (s == null)
            return null;
        ArrayList wrappedTextArrayList = new ArrayList();
        String[] originalTextArray = Utility.splitString(s, "\n");
        for (int i = 0; i < originalTextArray.length; i++) {
            int wordBegin = 0;
            int wordEnd = -1;
            boolean haveMoreText = true;
            while (haveMoreText) {
                int nextWordEnd;
                while (true) {
                    // Once the last word boundary reaches the end of the line, the rest of the
                    // line is emitted and wrapping of this source line stops.
                    if (wordEnd == originalTextArray[i].length() - 1) {
                        //El texto original encaja en el ancho recibido.
                        haveMoreText = false;
                        nextWordEnd = wordEnd;
                        break;
                    }
                    // When no split character is left, the end of the line becomes the next word
                    // boundary.
                    nextWordEnd = originalTextArray[i].indexOf(splitChar, wordEnd + 1);
                    if (nextWordEnd == -1) {
                        nextWordEnd = originalTextArray[i].length() - 1;
                    }
                    int width = (int) (((float) font.measureWidth(originalTextArray[i].substring(wordBegin, nextWordEnd))) * scale);
                    if (width > maxWidth) {
                        //El texto sobre pasa el ancho recibido por lo que acabamos de agregar
                        break;
                    }
                    wordEnd = nextWordEnd;
                }
                wrappedTextArrayList.add(originalTextArray[i].substring(wordBegin, wordEnd + 1));
                wordBegin = wordEnd + 1;
                // Keeps the boundary that did not fit, so the next line's first step starts from
                // it.
                wordEnd = nextWordEnd;
            }
        }
        return (String[]) wrappedTextArrayList.toArray();
    }

    public void drawCentered(PolygonSpriteBatch spriteBatch, String string, float x, float y, float typeOfSize, float angle) {
        int width = measureWidth(string);
        // width / 2 is integer division before scaling, so a width of 101 gives an offset of 50
        // times the size.
        float oX = width / 2 * typeOfSize;
        int height = getLineHeight();
        float oY = height / 2 * typeOfSize;
        // The offsets are passed as the rotation origin, so the text rotates about its centre.
        drawRotated(string, spriteBatch, x - oX, y - oY, typeOfSize, oX, oY, angle);
    }

    public void draw(PolygonSpriteBatch gSpriteBatch, String text, float x, float y, float scale) {
        drawTinted(text, gSpriteBatch, x, y, 255, 255, 255, 255, scale);
    }

    public void drawScaled(PolygonSpriteBatch gSpriteBatch, String text, float x, float y, float scaleX, float scaleY) {
        drawTintedScaled(text, gSpriteBatch, x, y, 255, 255, 255, 255, scaleX, scaleY);
    }

    public void drawAt(String text, PolygonSpriteBatch spriteBatch, float x, float y) {
        drawColored(text, spriteBatch, (int) x, (int) y, 255, 255, 255, 255);
    }

    /**
     * A second call does nothing, because sprites is null after the first.
     */
    public void dispose() {
        if (sprites != null) {
            sprites.keyIterator();
            this.texture.dispose();
            this.sprites.clear();

            this.sprites = null;
        }
    }

    public void drawRotated(String text, PolygonSpriteBatch gSpriteBatch, float x, float y, float scale, float originX, float originY, float rotainAngle) {
        drawRotatedAroundPointScaled(text, gSpriteBatch, x, y, 255, 255, 255, 255, scale, scale, originX, originY, rotainAngle);
    }

    public void drawTinted(String text, PolygonSpriteBatch gSpriteBatch, float x, float y, int red, int green, int blue, int alpha, float scale) {
        drawTintedScaled(text, gSpriteBatch, x, y, red, green, blue, alpha, scale, scale);
    }

    /**
     * The pen starts at x, and each glyph is placed at y + (yOffset - baseline) * scaleY; with
     * yOffset 10, baseline 12 and scaleY 2, the glyph sits 4 above y.
     */
    public void drawTintedScaled(String text, PolygonSpriteBatch gSpriteBatch, float x, float y, int red, int green, int blue, int alpha, float scaleX, float scaleY) {
        int line = 0;
        float xx = 0;
        FontSprite[] charSprites = getSprites(text);
        for (int i = 0; i < charSprites.length; i++) {
            if (charSprites[i] == null) {
                xx += defaultWidth * scaleX;
            } else {
                // A tab does not break the line; it moves xx to 50 per tab seen so far, so
                // the first tab lands at x + 50 when drawing.
                if (charSprites[i] == FontSprite.TAB) {
                    line++;
                    xx = line * tabWidth;
                    continue;
                }
                // The zero origin and zero angle fill the arguments that the rotated variants set
                // to the glyph centre and the angle.
                Bitmap.drawBitmapInternal(
                        gSpriteBatch,
                        charSprites[i].bitmap,
                        x + xx,
                        y + charSprites[i].yOffset * scaleY - baseline * scaleY,
                        -1,
                        -1,
                        -1,
                        -1,
                        red,
                        green,
                        blue,
                        alpha,
                        0, 0, 0,
                        scaleX,
                        scaleY
                );
                xx += charSprites[i].advance * scaleX;
            }
        }
    }

    /**
     * Negates the angle and rotates each glyph's unrotated pen position about the pivot (x + oX, y
     * + oY), truncating the result to int. Tab stops are not scaled here either.
     */
    public void drawRotatedAroundPoint(
            String text,
            PolygonSpriteBatch gSpriteBatch,
            float x,
            float y,
            int red,
            int green,
            int blue,
            int alpha,
            float scale,
            float oX,
            float oY,
            float angle
    ) {
        float rotation = -angle;
        oX += x;
        oY += y;
        float xx = 0;
        int line = 0;
        FontSprite[] charSprites = getSprites(text);
        for (int i = 0; i < charSprites.length; i++) {
            if (charSprites[i] == null) {
                xx += defaultWidth * scale;
            } else {
                if (charSprites[i] == FontSprite.TAB) {
                    line++;
                    xx = line * tabWidth;
                    continue;
                }
                // This is a standard 2D rotation of the offset from the pivot: with a rotation of
                // 90, cos is 0 and sin is 1, so an offset of (10, 0) becomes (0, 10).
                float rotX = Utility.cosDeg(rotation) * (x + xx - oX) - Utility.sinDeg(rotation) * ((y + charSprites[i].yOffset * scale - baseline * scale) - oY);
                float rotY = (x + xx - oX) * Utility.sinDeg(rotation) + ((y + charSprites[i].yOffset * scale - baseline * scale) - oY) * Utility.cosDeg(rotation);
                Bitmap spriteChar = charSprites[i].bitmap;
                Bitmap.drawBitmapInternal(
                        gSpriteBatch,
                        spriteChar,
                        (int) (rotX + oX),
                        (int) (rotY + oY),
                        -1,
                        -1,
                        -1,
                        -1,
                        red,
                        green,
                        blue,
                        alpha,
                        spriteChar.getWidth() / 2,
                        charSprites[i].bitmap.getHeight() / 2,
                        -rotation, scale, scale
                );
                xx += charSprites[i].advance * scale;
            }
        }
    }


    /**
     * Does the same as drawRotatedAroundPoint with separate X and Y scales, and keeps the rotated
     * coordinates as floats; drawRotated calls it with equal scales.
     */
    public void drawRotatedAroundPointScaled(
            String text,
            PolygonSpriteBatch gSpriteBatch,
            float x,
            float y,
            int red,
            int green,
            int blue,
            int alpha,
            float scaleX,
            float scaleY,
            float oX,
            float oY,
            float angle
    ) {
        float rotation = -angle;
        oX += x;
        oY += y;
        float xx = 0;
        int line = 0;
        FontSprite[] charSprites = getSprites(text);
        for (FontSprite c : charSprites) {
            if (c == null) {
                xx += defaultWidth * scaleX;
                continue;
            }
            if (c == FontSprite.TAB) {
                line++;
                xx = line * tabWidth;
                continue;
            }
            float rotX = Utility.cosDeg(rotation) * (x + xx - oX) - Utility.sinDeg(rotation) * ((y + c.yOffset * scaleY - baseline * scaleY) - oY);
            float rotY = (x + xx - oX) * Utility.sinDeg(rotation) + ((y + c.yOffset * scaleY - baseline * scaleY) - oY) * Utility.cosDeg(rotation);
            Bitmap spriteChar = c.bitmap;
            Bitmap.drawBitmapInternal(
                    gSpriteBatch,
                    spriteChar,
                    rotX + oX,
                    rotY + oY,
                    -1,
                    -1,
                    -1,
                    -1,
                    red,
                    green,
                    blue,
                    alpha,
                    spriteChar.getWidth() / 2,
                    c.bitmap.getHeight() / 2,
                    -rotation, scaleX, scaleY
            );
            xx += c.advance * scaleX;
        }
    }

    /**
     * Ranges are consumed in order and must be sorted; current only advances on the last index of
     * a range and only when a further range exists. Indices count characters of text, including
     * unknown ones.
     */
    public void drawColoredRanges(String text, PolygonSpriteBatch gSpriteBatch, float x, float y, int[] blendingRanges, float scaleX, float scaleY) {
        // Unknown characters move the pen without being checked against the ranges, so they never
        // move current forward.
        float xx = 0;
        int line = 0;
        int red = 255;
        int green = 255;
        int blue = 255;
        int alpha = 255;
        int current = 0;
        FontSprite[] charSprites = getSprites(text);
        for (int i = 0; i < charSprites.length; i++) {

            if (charSprites[i] == null) {
                xx += defaultWidth * scaleX;
                continue;
            } else {
                // each range is six values: first index, last index, red, green, blue, alpha
                if (i >= blendingRanges[current] && i <= blendingRanges[current + 1]) {
                    red = blendingRanges[current + 2];
                    green = blendingRanges[current + 3];
                    blue = blendingRanges[current + 4];
                    alpha = blendingRanges[current + 5];
                    // With ranges {0,2,r,g,b,a, 5,6,r2,g2,b2,a2}, characters 0 to 2 take the first
                    // colour, current moves to 6 at index 2, characters 3 and 4 are white, and 5
                    // and 6 take the second colour. The array needs at least one full range of six
                    // values.
                    if ((i == blendingRanges[current + 1]) && (blendingRanges.length > current + 6)) {
                        current += 6;
                    }
                } else {
                    red = 255;
                    green = 255;
                    blue = 255;
                    alpha = 255;
                }

                // A tab is checked after the colour step, so it can still close a range and move
                // current on.
                if (charSprites[i] == FontSprite.TAB) {
                    line++;
                    xx = line * tabWidth;
                    continue;
                }
                Bitmap.drawBitmapInternal(
                        gSpriteBatch,
                        charSprites[i].bitmap,
                        x + xx,
                        y + charSprites[i].yOffset * scaleY - baseline * scaleY,
                        -1,
                        -1,
                        -1,
                        -1,
                        red,
                        green,
                        blue,
                        alpha,
                        0, 0, 0,
                        scaleX,
                        scaleY
                );
                xx += charSprites[i].advance * scaleX;
            }
        }
    }

    public void drawColored(String announcement, PolygonSpriteBatch spriteBatch, int x, int y, int red, int green, int blue, int alpha) {
        drawTintedScaled(announcement, spriteBatch, x, y, red, green, blue, alpha, 1, 1);
    }

    /**
     * Returns one entry per character, with null for characters the font lacks; a tab is always
     * replaced by the TAB sentinel, even if the font has a glyph for it.
     */
    public FontSprite[] getSprites(String text) {
        FontSprite[] charSprites = new FontSprite[text.length()];
        for (int i = 0; i < text.length(); i++) {
            charSprites[i] = (FontSprite) sprites.get(String.valueOf(text.charAt(i)));
            if (text.charAt(i) == '\t') {
                charSprites[i] = FontSprite.TAB;
            }
        }
        return charSprites;
    }

    public boolean isDisposed() {
        return sprites == null;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Returns the unscaled width as the sum of the advances, with defaultWidth for unknown
     * characters; a tab gets no tab stop here and is looked up like any other character.
     */
    public int measureWidth(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            FontSprite c = (FontSprite) sprites.get(String.valueOf(text.charAt(i)));
            if (c == null) {
                length += defaultWidth;
            } else {
                length += c.advance;
            }
        }

        return length;
    }
}
