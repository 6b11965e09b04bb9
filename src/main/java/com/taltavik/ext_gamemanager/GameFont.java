/*
 * Draws game text from one of two sources: a libGDX BitmapFont loaded from a .fnt file, or glyph
 * sprites cut from a PNG atlas using rectangles listed in a matching .sprites text file. The
 * constructor picks the source and sets useBitmapFont, and every draw and measure method branches
 * on that flag. Both sources fill spaceWidth, lineHeight and baseline, which the layout, centering
 * and wrapping code relies on. The BitmapFont draw paths change the font's scale and colour and
 * the batch transform matrix for one call, then set them back. Sprite-path draws in drawText,
 * drawRotatedText and drawMultiColored also pass the text to RIGamePlayRecorder.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.IOException;

public class GameFont {
	public BitmapFont bitmapFont;
	/** Enabled only when loading a bitmap font */
	public GlyphLayout glyphLayout;
	public final int baseSize = 50;
	/**
	 * Width in pixels added for characters that have no glyph sprite, including the space
	 * character itself.
	 */
	public int spaceWidth;
	public int lineHeight;
	/**
	 * Vertical glyph offset of "B" in sprite mode, subtracted from each glyph offset so the B
	 * glyph lines up on the y passed in; 0 in BitmapFont mode.
	 */
	public float baseline;
	/**
	 * Maps one-character strings to FontSprite; null in BitmapFont mode.
	 */
	public DictionaryKeyValueTyped sprites;
	public Bitmap atlas;
	public boolean useBitmapFont = false;

	/** @param path path of "gfx/fonts/myFont" if it was "gfx/fonts/myFont.fnt" */
	public GameFont(String path) throws IOException {
		FileHandle bitmapFontFile = Gdx.files.internal(path + ".fnt");
		// When a .fnt file exists it wins and the .sprites and .png files are never read; the font
		// is loaded with flip set to true, for a y-down coordinate system.
		if (bitmapFontFile.exists()) {
			// load bitmapFont
			bitmapFont = new BitmapFont(bitmapFontFile, true);
			glyphLayout = new GlyphLayout();
			useBitmapFont = true;
			// The space width is measured by laying out a single space with the glyph layout.
			glyphLayout.setText(bitmapFont, " ");
			spaceWidth = (int) glyphLayout.width;
			lineHeight = (int) (bitmapFont.getLineHeight());
			baseline = 0;
		} else {
			sprites = new DictionaryKeyValueTyped();
			String text = LoadResources.readFileText(path + ".sprites");
			int sprPos = 0;
			int t = 0;
			// First pass only counts the sprite entries so the second pass knows how many to read.
			while ((sprPos = text.indexOf("<spr", sprPos + 1)) != -1) {
				t++;
			}
			atlas = new Bitmap(path + ".png");

			// s_pos is the read cursor; after each entry it sits on the closing quote of fy, so
			// the next search starts past that entry.
			int s_pos = 0;
			for (int i = 0; i < t; i++) {
				int nameStart = text.indexOf("<spr name=\"", s_pos) + "<spr name=\"".length();
				// The name ends at the last quote before "x=", so a name may contain a quote
				// character.
				s_pos = text.lastIndexOf('\"', text.indexOf("x=", nameStart));
				String name = text.substring(nameStart, s_pos);
				// An empty name is stored as a double-quote glyph; names made only of whitespace
				// are skipped, so spaces have no sprite and advance by spaceWidth.
				if (name.equals("")) {
					name = "\"";
				} else if (name.trim().equals("")) {
					continue;
				}
				// Attributes are searched in the fixed order x, y, w, h, fx, fy, each search
				// starting after the previous one, so entries must list them in that order.
				nameStart = text.indexOf("x=\"", nameStart) + "x=\"".length();
				int x = Integer.parseInt(text.substring(nameStart, text.indexOf("\"", nameStart)));
				nameStart = text.indexOf("y=\"", nameStart) + "y=\"".length();
				int y = Integer.parseInt(text.substring(nameStart, text.indexOf("\"", nameStart)));
				nameStart = text.indexOf("w=\"", nameStart) + "w=\"".length();
				int w = Integer.parseInt(text.substring(nameStart, text.indexOf("\"", nameStart)));
				nameStart = text.indexOf("h=\"", nameStart) + "h=\"".length();
				int h = Integer.parseInt(text.substring(nameStart, text.indexOf("\"", nameStart)));
				nameStart = text.indexOf("fx=\"", nameStart) + "fx=\"".length();
				int ox = Integer.parseInt(text.substring(nameStart, text.indexOf("\"", nameStart)));
				nameStart = text.indexOf("fy=\"", nameStart) + "fy=\"".length();
				s_pos = text.indexOf("\"", nameStart);
				int oy = Integer.parseInt(text.substring(nameStart, s_pos));

				// Entries with zero width or height get no sprite and so draw as spaces.
				if (w != 0 && h != 0) {
					FontSprite spr = new FontSprite();
					spr.bitmap = Bitmap.copyAt(atlas, x, y, w, h);
					spr.bitmap.path += " > " + name;
					// When the copied bitmap reports ready, fx and fy are scaled by two thirds (fx
					// 30 gives an advance of 20); otherwise they are used as is.
					if (spr.bitmap.ready) {
						spr.advance = (ox * 2) / 3f;
						spr.offsetY = (oy * 2) / 3f;
					} else {
						spr.advance = ox;
						spr.offsetY = oy;
					}
					sprites.put(name, spr);
				}
			}
			// The width of the "1" glyph is used as the space width; if that lookup throws, as it
			// does when there is no "1" sprite, the width of "B" is used.
			try {
				spaceWidth = ((FontSprite) sprites.get("1")).bitmap.getWidth();
			} catch (Exception e) {
				spaceWidth = ((FontSprite) sprites.get("B")).bitmap.getWidth();
			}
			// The "B" sprite must exist, since line height and baseline both come from it.
			lineHeight = ((FontSprite) sprites.get("B")).bitmap.getHeight();
			baseline = ((FontSprite) sprites.get("B")).offsetY;
		}
	}

	/** Wraps a BitmapFont that is already loaded, such as libGDX's built-in one. */
	public GameFont(BitmapFont font) {
		// Sets the same metrics as the .fnt branch of the path constructor.
		bitmapFont = font;
		glyphLayout = new GlyphLayout();
		useBitmapFont = true;
		glyphLayout.setText(bitmapFont, " ");
		spaceWidth = (int) glyphLayout.width;
		lineHeight = (int) (bitmapFont.getLineHeight());
		baseline = 0;
	}

	/**
	 * Draws opaque white text with one scale for both axes.
	 */
	public void draw(PolygonSpriteBatch g, String str, float x, float y, float scale) {
		drawColorScaled(str, g, x, y, 255, 255, 255, 255, scale);
	}

	public int getLineHeight() {
		return lineHeight;
	}

	/* Draws text with separate scaleX, scaleY */
	public void drawScaledXY(PolygonSpriteBatch g, String str, float x, float y, float scaleX, float scaleY) {
		drawText(str, g, x, y, 255, 255, 255, 255, scaleX, scaleY);
	}

	public void drawWithColor(PolygonSpriteBatch g, String str, float x, float y, float scale, int r, int rn, int g1, int a) {
		drawColorScaled(str, g, x, y, r, rn, g1, a, scale);
	}

	/**
	 * Draws with a temporary colour, scale and optional rotation in degrees; rotation turns the
	 * text around its own x, y point.
	 */
	public final void drawBitmapFont(PolygonSpriteBatch g, final String str, final float x, float y, int r, int rn, int gn, int a, float scaleX, float scaleY, float rotation) {
		// Save old properties BitmapFont
		Color oldColor = bitmapFont.getColor().cpy();

		// New properties for BitmapFont
		bitmapFont.setColor(toColor(r, rn, gn, a));
		// Afterwards the scale is set back to 1, not to any earlier value, so callers must not
		// rely on a font scale set elsewhere.
		bitmapFont.getData().setScale(scaleX, scaleY);
		if (rotation != 0) {
			// Save old batch matrix
			final Matrix4 oldMatrix = g.getTransformMatrix().cpy();

			// rotation transformation
			final Matrix4 rotationMatrix = new Matrix4(oldMatrix);
			// The batch origin is moved to x, y and rotated there, so the text is drawn at 0, 0 in
			// that frame.
			rotationMatrix.translate(x, y, 0f);
			rotationMatrix.rotate(0, 0, 1, rotation);
			g.setTransformMatrix(rotationMatrix);

			bitmapFont.draw(g, str, 0, 0);

			// restore batch matrix
			g.setTransformMatrix(oldMatrix);
		} else {
			bitmapFont.draw(g, str, x, y);
		}
		// restore properties BitmapFont
		bitmapFont.getData().setScale(1, 1);
		bitmapFont.setColor(oldColor);
	}

	/* Draws text with separate scaleX, scaleY */
	public void drawText(String str, PolygonSpriteBatch g, float x, float y, int r, int rn, int gn, int a, float scaleX, float scaleY) {
		// BitmapFont mode draws with rotation 0 and skips the recorder.
		if (useBitmapFont) {
			drawBitmapFont(g, str, x, y, r, rn, gn, a, scaleX, scaleY, 0);
			return;
		}
		RIGamePlayRecorder.recordText(str, x, y, scaleX, spaceWidth);
		FontSprite[] letters = toSprites(str);
		int tabCount = 0;
		float left = 0f;
		for (int i = 0; i < letters.length; i++) {
			// A null entry means the character has no sprite and only moves the pen by the scaled
			// space width.
			if (letters[i] == null) {
				left += spaceWidth * scaleX;
			} else {
				if (letters[i] == FontSprite.TAB) {
					tabCount += 1;
					// left is an offset that is later added to x, so the tab stop is counted from x.
					left = tabCount * 50;
					continue;
				}
				// Glyph y is y plus the glyph offset minus the baseline, both scaled: offsetY 12,
				// baseline 10 and scale 2 give y + 4.
				Bitmap.drawSprite(g, letters[i].bitmap, x + left, y + letters[i].offsetY * scaleY - baseline * scaleY,
						-1f, -1f, -1f, -1f, r, rn, gn, a, 0f, 0f, 0, scaleX, scaleY);
				left += letters[i].advance * scaleX;
			}
		}
	}

	/* Draws text centered on a point with scale */
	public void drawCentered(PolygonSpriteBatch g, String str, float centerX, float centerY, float scale) {
		// Moves the origin left by half the scaled text width and up by half the scaled line
		// height: width 100 at scale 0.5 centred on x 200 starts at 175.
		draw(g, str, centerX - (getTextWidth(str) * scale / 2f), centerY - (getLineHeight() * scale / 2f), scale);
	}

	public void drawCenteredColored(PolygonSpriteBatch g, String str, float centerX, float centerY, float scale, ColorRGBA colorRGBA) {
		// The r, g, b and a of the ColorRGBA fill the r, rn, gn and a colour arguments in that
		// order.
		drawColorScaled(str, g, centerX - (getTextWidth(str) * scale / 2f), centerY - (getLineHeight() * scale / 2f), colorRGBA.r, colorRGBA.g, colorRGBA.b, colorRGBA.a, scale);
	}

	public void drawCenteredOnBone(PolygonSpriteBatch g, String str, BoneRI bone) {
		// The bone's X scale is used for width, height and drawing scale alike.
		final float textWidth = getTextWidth(str) * bone.getScaleX();
		final float textHeight = getLineHeight() * bone.getScaleX();
		draw(g, str, bone.getWorldX() - (textWidth / 2), bone.getWorldY() - (textHeight / 2), bone.getScaleX());
	}

	public void drawCenteredOnBoneScaled(PolygonSpriteBatch g, String str, BoneRI bone, float scale) {
		final float textWidth = getTextWidth(str) * bone.getScaleX() * scale;
		// Height uses the bone's Y scale, but the text is drawn with a single scale of the bone's
		// X scale times scale.
		final float textHeight = getLineHeight() * bone.getScaleY() * scale;
		draw(g, str, bone.getWorldX() - (textWidth / 2), bone.getWorldY() - (textHeight / 2), bone.getScaleX() * scale);
	}

	public void drawColorScaled(String str, PolygonSpriteBatch g, float x, float y, int r, int rn, int gn, int a, float scale) {
		drawText(str, g, x, y, r, rn, gn, a, scale, scale);
	}

	/**
	 * Each character is looked up as a one-character key; a tab always becomes the TAB marker, and
	 * characters with no sprite stay null.
	 */
	public FontSprite[] toSprites(String str) {
		FontSprite[] letters = new FontSprite[str.length()];
		for (int i = 0; i < str.length(); i++) {
			letters[i] = (FontSprite) sprites.get(String.valueOf(str.charAt(i)));
			if (str.charAt(i) == '\t') {
				letters[i] = FontSprite.TAB;
			}
		}
		return letters;
	}

	/**
	 * Returns the unscaled width; in BitmapFont mode it reuses the shared glyph layout and
	 * overwrites its contents.
	 */
	public int getTextWidth(String str) {
		if (useBitmapFont) {
			glyphLayout.setText(bitmapFont, str);
			return (int) glyphLayout.width;
		} else {
			int width = 0;
			FontSprite sprite;
			for (int i = 0; i < str.length(); i++) {
				sprite = (FontSprite) sprites.get(String.valueOf(str.charAt(i)));
				if (sprite == null) {
					width += spaceWidth;
				} else {
					// The int compound assignment truncates after each addition, so fractional
					// advances are lost one character at a time.
					width += sprite.advance;
				}
			}
			return width;
		}
	}

	public void drawTextAt(String s, PolygonSpriteBatch g, int x, int y, int r, int rn, int gn, int a) {
		drawText(s, g, x, y, r, rn, gn, a, 1, 1);
	}

	/**
	 * In sprite mode every glyph bitmap is disposed and set to null, then the atlas is disposed
	 * and the map is cleared and dropped.
	 */
	public void dispose() {
		if (useBitmapFont) {
			if (bitmapFont != null) {
				bitmapFont.dispose();
				bitmapFont = null;
			}
		} else {
			if (sprites != null) {
				// Glyph bitmaps share the atlas texture, which is freed once below.
				Object[] keys = sprites.keys();
				for (int i = 0; i < keys.length; i++) {
					FontSprite sprite = (FontSprite) sprites.get(keys[i]);
					sprite.bitmap.dispose();
					sprite.bitmap = null;
				}
				atlas.dispose();
				sprites.clear();
				sprites = null;
			}
		}
	}

	/**
	 * Splits str on newlines, then breaks each paragraph into lines whose measured width times
	 * splitWidth stays within width, preferring to break at the last splitChar; a null str returns
	 * null.
	 */
	public static String[] wrapText(String str, int width, GameFont f, char splitChar, float splitWidth) {
		if (str == null) {
			return null;
		}

		ArrayList list = new ArrayList();
		String[] tb = GameManagerUtility.splitBy(str, "\n");
		for (int listCounter2 = 0, tbLength = tb.length; listCounter2 < tbLength; listCounter2++) {
			String a = tb[listCounter2];
			int len = a.length();
			int lastSplit;
			int i = 0;
			while (i < len) {
				lastSplit = -1;
				int j;
				for (j = i; j < len; j++) {
					if (a.charAt(j) == splitChar) lastSplit = j;
					// j stops at the first character that makes the line too wide, so that
					// character begins the next line when there is no split character to break at.
					if ((int) (f.getTextWidth(a.substring(i, j + 1)) * splitWidth) > width) break;
				}
				// If even one character is too wide it is still taken alone, so i always moves
				// forward.
				if (j == i) j++;
				// With a splitChar in the line, it ends there and the splitChar is dropped: if "ab
				// c" fits but "ab cd" does not, splitting on space gives "ab" and then "cd".
				if (j < len && lastSplit >= i) {
					list.add(a.substring(i, lastSplit));
					j = lastSplit + 1;
				} else {
					list.add(a.substring(i, j));
				}
				i = j;
			}
		}
		return (String[]) list.toArray();
	}

	/**
	 * Rotates text by angle degrees around the absolute point angle_x, angle_y; the text keeps the
	 * font's current colour in BitmapFont mode and is drawn white in sprite mode.
	 */
	public void drawRotatedAround(PolygonSpriteBatch g, String s, float x, float y, float scale, float angle_x, float angle_y, float angle) {

		if (useBitmapFont) {
			// Save old batch matrix
			final Matrix4 oldMatrix = g.getTransformMatrix().cpy();

			// rotation transformation
			final Matrix4 rotationMatrix = new Matrix4(oldMatrix);
			// Translate to the pivot, rotate, then translate by the text's offset from the pivot,
			// so x, y lands at its rotated place.
			rotationMatrix.translate(angle_x, angle_y, 0f);
			rotationMatrix.rotate(0, 0, 1, angle);
			rotationMatrix.translate(x - angle_x, y - angle_y, 0f);
			g.setTransformMatrix(rotationMatrix);

			// Scale & draw text
			bitmapFont.getData().setScale(scale);
			bitmapFont.draw(g, s, 0, 0);
			bitmapFont.getData().setScale(1f);
			g.setTransformMatrix(oldMatrix);
			return;
		}

		// Each glyph position is turned about the pivot using sin and cos of the negated angle,
		// and the sprite is also rotated by angle; tabs get no special handling here.
		FontSprite[] letters = toSprites(s);
		float ox = 0f;
		float rx;
		float ry;
		double rads = Math.toRadians(-angle);
		float sin = (float) Math.sin(rads);
		float cos = (float) Math.cos(rads);
		for (int i = 0; i < letters.length; i++) {
			if (letters[i] == null) {
				ox += spaceWidth * scale;
			} else {
				rx = x + ox - angle_x;
				ry = y + letters[i].offsetY * scale - baseline * scale - angle_y;

				Bitmap.drawSprite(g, letters[i].bitmap, rx * cos + angle_x - ry * sin, rx * sin + angle_y + ry * cos,
						-1f, -1f, -1f, -1f, 255, 255, 255, 255, 0, 0, angle, scale, scale);
				ox += letters[i].advance * scale;
			}
		}
	}

	/**
	 * Unlike drawRotatedAround, the pivot is given relative to x, y.
	 */
	public void drawRotatedText(String s, PolygonSpriteBatch g, float x, float y, int r, int rn, int gn, int a, float scale, float angle_x, float angle_y, float angle) {
		if (useBitmapFont) {
			// Save old batch matrix
			final Matrix4 oldMatrix = g.getTransformMatrix().cpy();

			// rotation transformation
			final float pivotX = x + angle_x;
			final float pivotY = y + angle_y;
			final Matrix4 rotationMatrix = new Matrix4(oldMatrix);
			rotationMatrix.translate(pivotX, pivotY, 0f);
			rotationMatrix.rotate(0, 0, 1, angle);
			rotationMatrix.translate(-pivotX, -pivotY, 0f);
			g.setTransformMatrix(rotationMatrix);

			// Scale & draw text
			bitmapFont.getData().setScale(scale);
			bitmapFont.setColor(toColor(r, rn, gn, a));
			bitmapFont.draw(g, s, x, y);
			bitmapFont.getData().setScale(1f);
			// The colour is reset to white, not to the colour the font had before.
			bitmapFont.setColor(Color.WHITE);

			g.setTransformMatrix(oldMatrix);
			return;
		}
		RIGamePlayRecorder.recordText(s, x, y, scale, spaceWidth);

		// The angle is negated for the position maths; the sprite itself gets -angle, that is, the
		// angle the caller passed.
		angle = -angle;

		float rx;
		float ry;
		final float pivotX = x + angle_x;
		final float pivotY = y + angle_y;

		FontSprite[] letters = toSprites(s);

		int tabCount = 0;
		float ox = 0f;
		for (int i = 0; i < letters.length; i++) {
			if (letters[i] == null) {
				ox += spaceWidth * scale;
			} else if (letters[i] == FontSprite.TAB) {
				tabCount += 1;
				ox = tabCount * 50;
			} else {
				rx = x + ox - pivotX;
				ry = y + letters[i].offsetY * scale - baseline * scale - pivotY;

				// Positions are truncated to whole pixels after rotating each glyph's offset about
				// the pivot.
				Bitmap.drawSprite(g, letters[i].bitmap, (int) (rx * GameManagerUtility.cosDeg(angle) - ry * GameManagerUtility.sinDeg(angle) + pivotX),
						(int) (rx * GameManagerUtility.sinDeg(angle) + ry * GameManagerUtility.cosDeg(angle) + pivotY),
						-1f, -1f, -1f, -1f, r, rn, gn, a, angle_x, angle_y, -angle, scale, scale);

				ox += letters[i].advance * scale;
			}
		}
	}

	/* Draws text with a color per character range */
	public void drawMultiColored(String str, PolygonSpriteBatch g, float x, float y, int[] colorRanges, float scaleX, float scaleY) {
		if (useBitmapFont) {
			final int length = str.length();
			final int rangeCount = colorRanges.length / 6;
			for (int i = 0; i < length; i++) {
				final String character = String.valueOf(str.charAt(i));

				// Get color for character
				int r = 255, rn = 255, gn = 255, a = 255;
				for (int j = 0; j < rangeCount; j++) {
					final int k = j * 6;
					final int startIndex = colorRanges[k];
					final int endIndex = colorRanges[k + 1];
					if (i >= startIndex && i <= endIndex) {
						r = colorRanges[k + 2];
						rn = colorRanges[k + 3];
						gn = colorRanges[k + 4];
						a = colorRanges[k + 5];
						break;
					}
				}
				// Each character is drawn on its own and moved along by its own measured width, so
				// pairs of characters are never laid out together; the first group that matches
				// wins.
				bitmapFont.getData().setScale(scaleX, scaleY);
				bitmapFont.setColor(toColor(r, rn, gn, a));
				glyphLayout.setText(bitmapFont, character);
				bitmapFont.draw(g, character, x, y);
				x += glyphLayout.width;
			}
			bitmapFont.getData().setScale(1f);
			bitmapFont.setColor(Color.WHITE);
			return;
		}

		RIGamePlayRecorder.recordText(str, x, y, scaleX, spaceWidth);

		FontSprite[] sp = toSprites(str);
		float left = 0f;
		// Index of the current group; only that group is checked, so groups must be in rising,
		// non-overlapping order, and the sprite path reads the first group for any non-space
		// character.
		int ranging = 0;
		int tabCount = 0;
		for (int i = 0; i < sp.length; i++) {
			// Space Char
			if (sp[i] == null) {
				left += spaceWidth * scaleX;
				continue;
			}

			// Get current Color to draw Bitmap
			int r = 255, rn = 255, gn = 255, a = 255;
			if (i >= colorRanges[ranging] && i <= colorRanges[ranging + 1]) {
				r = colorRanges[ranging + 2];
				rn = colorRanges[ranging + 3];
				gn = colorRanges[ranging + 4];
				a = colorRanges[ranging + 5];
				// The cursor moves to the next group only when a non-space character sits exactly
				// on the current group's end index and another group follows; for example with
				// groups 0–2 red and 3–5 blue, "abcdef" draws abc red and def blue.
				ranging = i == colorRanges[ranging + 1] ? colorRanges.length > ranging + 6 ? ranging + 6 : ranging : ranging;
			}

			// Draw Text with current color
			if (sp[i] == FontSprite.TAB) {
				tabCount += 1;
				left = tabCount * 50;
				continue;
			}
			Bitmap.drawSprite(g, sp[i].bitmap, x + left, y + sp[i].offsetY * scaleY - baseline * scaleY, -1f, -1f, -1f, -1f, r, rn, gn, a, 0, 0, 0, scaleX, scaleY);
			left += sp[i].advance * scaleX;
		}
	}

	/**
	 * Maps 0–255 channel values to libGDX's 0–1 range; 128 becomes about 0.502.
	 */
	public final Color toColor(int r, int rn, int gn, int a) {
		return new Color(r / 255f, rn / 255f, gn / 255f, a / 255f);
	}
}
