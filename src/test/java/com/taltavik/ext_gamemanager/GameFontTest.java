/*
 * Copies the font's sprite list and image from the test classpath into the local folder for
 * extracted bundles, then builds a GameFont from the bundle path, so the font is read the way a
 * downloaded one would be. Measures are checked against the font's own advances rather than fixed
 * numbers. The wrapping tests use widths taken from getTextWidth of sample strings.
 */
package com.taltavik.ext_gamemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.ExtensionTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A sprite font of the extension (a ".sprites" list of glyphs cut from a ".png"), loaded from a
 * downloaded bundle: glyph sizes and advances come from the list, text width sums the advances
 * (unknown characters take the width of "1"), and wrapText breaks lines at the last split
 * character that keeps them within the width, or inside a word that is wider on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFontTest {
    private GameFont font;

    @Before
    public void setUp() throws Exception {
        ExtensionTestHost.startEngine(true);
        for (String name : new String[]{"testfont.sprites", "testfont.png"}) {
            // The files keep their names under assets_bundles_extracted/fonts, the folder that the
            // path /fonts/testfont is read from.
            Gdx.files.classpath("ext_gamemanager/" + name).copyTo(Gdx.files.local("assets_bundles_extracted/fonts/" + name));
        }
        font = new GameFont("/fonts/testfont");
    }

    private float advance(String glyph) {
        return ((FontSprite) font.sprites.get(glyph)).advance;
    }

    @Test
    public void glyphsAndMeasuresComeFromTheSpriteList() {
        assertFalse(font.useBitmapFont);
        assertEquals(7, ((FontSprite) font.sprites.get("B")).bitmap.getWidth());
        assertEquals(12, font.lineHeight);
        assertEquals("the width of \"1\"", 6, font.spaceWidth);
        assertTrue(font.sprites.containsKey("\""));
        assertFalse("whitespace names are skipped", font.sprites.containsKey(" "));
        assertNull("empty glyphs are not kept", font.sprites.get("."));

        // getTextWidth sums the float advances and truncates once at the end, not glyph by glyph.
        assertEquals((int) (advance("1") + advance("B") + advance("a")), font.getTextWidth("1Ba"));
        // The space and the "." each count as spaceWidth: the space has no glyph and "." is
        // dropped as empty, so both fall back. That gives 2 advances of "a" plus 2 spaceWidth.
        assertEquals((int) (2 * advance("a")) + 2 * font.spaceWidth, font.getTextWidth("a a."));
        assertEquals(0, font.getTextWidth(""));
    }

    @Test
    public void wrapTextKeepsLinesWithinTheWidth() {
        int width = font.getTextWidth("aaa aaa");
        // The width fits exactly "aaa aaa", so the third word moves to the next line and the space
        // it split at is dropped.
        assertArrayEquals(new String[]{"aaa aaa", "aaa"}, GameFont.wrapText("aaa aaa aaa", width, font, ' ', 1));
        assertArrayEquals("a newline always breaks", new String[]{"aa", "aa"}, GameFont.wrapText("aa\naa", width, font, ' ', 1));
        // a word wider than the line is cut where it overflows
        int three = font.getTextWidth("aaa");
        // At the width of three a's, seven a's break into lines of 3, 3 and 1.
        assertArrayEquals(new String[]{"aaa", "aaa", "a"}, GameFont.wrapText("aaaaaaa", three, font, ' ', 1));
        // splitWidth scales the measure: at 2x only half as much fits
        assertArrayEquals(new String[]{"aaa", "aaa", "aaa"}, GameFont.wrapText("aaa aaa aaa", width, font, ' ', 2));
        assertNull(GameFont.wrapText(null, width, font, ' ', 1));
    }

    @Test(timeout = 10000)
    public void aLineNarrowerThanOneCharacterTakesOneCharacterPerLine() {
        // A width of 1 fits no glyph, yet each line still takes one character, so the loop keeps
        // moving; the timeout fails the test if it never ends.
        assertArrayEquals(new String[]{"a", "a"}, GameFont.wrapText("aa", 1, font, ' ', 1));
    }
}
