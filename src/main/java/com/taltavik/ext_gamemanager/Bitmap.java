/*
 * Wraps a libGDX texture region and provides static helpers that draw bitmaps, solid rectangles,
 * lines and text through a PolygonSpriteBatch. Every tinted call goes through setColor, which
 * saves the batch colour into one shared Color, and each call restores that colour right after its
 * draw, so these calls must not nest or run from several threads. Solid shapes stretch a single
 * white pixel that is built on first use. The text calls need init to have set the font first. A
 * cut bitmap shares its source's texture and leaves freeing it to the source.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Point;

/**
 * Image of the extension library: a texture region loaded from a bundle path or cut from another
 * Bitmap, with the static draw calls the extension views use. Regions are flipped vertically, as
 * the views draw with y growing downward; colours are 0-255 per channel.
 */
public class Bitmap {
    /** Font of the static text calls; set by init. */
    public static GameFont font;
    /** When set, textures loaded afterwards use mipmapped filtering. */
    public static boolean mipMaps = false;
    /** The bitmap marking the selected control (a selection corner), or null. */
    public static Bitmap currentBitmap;

    /**
     * Built on first use by getWhitePixel, tinted by the batch colour to draw any solid shape, and
     * shared by every call; nothing in this class disposes it.
     */
    private static Texture whitePixel;
    /**
     * Reused by drawSprite so that no region is allocated on each call; batch.draw reads the
     * region's coordinates at once, so reusing it between calls leaves earlier draws intact.
     */
    private static final TextureRegion tempRegion = new TextureRegion();
    /**
     * Holds the batch colour that setColor saved; it is a single shared slot, so a second setColor
     * before the restore would overwrite it.
     */
    private static final Color oldColor = new Color();

    public String path;
    public boolean ready;
    /** False for a bitmap cut from another, whose texture it shares. */
    public boolean ownsTexture = true;
    public Texture texture;
    public TextureRegion region;

    public Bitmap(String path) {
        this.path = path;
        // mipMaps is read only here, so changing it later has no effect on textures that already
        // exist.
        this.texture = new Texture(AssetsBundleManager.resolveBundleFile(path), mipMaps);
        if (mipMaps) {
            texture.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
        } else {
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        this.region = new TextureRegion(texture);
        // After the flip, the region's top row lands at the smaller y in the y-down views.
        this.region.flip(false, true);
        this.ready = true;
    }

    public Bitmap(Texture texture) {
        // The path is only a label here; no file backs it, and ownsTexture stays true, so dispose
        // frees the passed texture.
        this.path = texture.toString();
        this.texture = texture;
        this.region = new TextureRegion(texture);
        this.region.flip(false, true);
        this.ready = true;
    }

    /** A bitmap cut from source, sharing its texture; it has no file of its own, so it is not ready. */
    public Bitmap(Bitmap source, int x, int y, int width, int height) {
        this.path = source.path;
        this.texture = source.texture;
        // x and y are offsets inside the source region in texture pixels; width and height give
        // the size of the cut.
        this.region = new TextureRegion(source.texture, source.region.getRegionX() + x, Math.min(source.region.getRegionY(),
                source.region.getRegionY() + source.region.getRegionHeight()) + y, width, height);
        this.region.flip(false, true);
        this.ownsTexture = false;
        this.ready = false;
    }

    /** Loads the font of the text calls: libGDX's built-in font, flipped for y-down drawing. */
    public static void init() {
        // Repeated calls keep the first font.
        if (font == null) {
            font = new GameFont(new BitmapFont(true));
        }
    }

    public static Bitmap copyAt(Bitmap source, int x, int y, int width, int height) {
        return new Bitmap(source, x, y, width, height);
    }

    public int getWidth() {
        return region.getRegionWidth();
    }

    public int getHeight() {
        return region.getRegionHeight();
    }

    /** Frees the texture unless it belongs to the bitmap this one was cut from. */
    public void dispose() {
        // The fields are cleared even when the texture is shared, so drawing this bitmap
        // afterwards fails on the null region.
        if (ownsTexture && texture != null) {
            texture.dispose();
        }
        texture = null;
        region = null;
        ready = false;
    }

    public static void setCurrentBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
    }

    public static boolean hasCurrentBitmap() {
        return currentBitmap != null;
    }

    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float scale) {
        // A pivot of (0, 0) makes the scale grow from the top-left corner at (x, y), with no
        // rotation.
        drawBitmapTransformed(batch, bitmap, x, y, 0, 0, 0, scale, scale);
    }

    /** Draws the bitmap at (x, y), scaled and rotated by angle degrees about (pivotX, pivotY). */
    public static void drawBitmapTransformed(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float pivotX, float pivotY,
                                             float angle, float scaleX, float scaleY) {
        // libGDX measures the pivot from (x, y) rather than from the world origin, and the size
        // comes from the region.
        batch.draw(bitmap.region, x, y, pivotX, pivotY, bitmap.getWidth(), bitmap.getHeight(), scaleX, scaleY, angle);
    }

    public static void drawBitmapTinted(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float pivotX, float pivotY,
                                        float angle, float scaleX, float scaleY, int r, int g, int b, int a) {
        // Example: r = 255, g = 128 becomes a batch colour of 1.0 and about 0.502; the restore
        // afterwards keeps the tint from leaking into later draws.
        setColor(batch, r, g, b, a);
        drawBitmapTransformed(batch, bitmap, x, y, pivotX, pivotY, angle, scaleX, scaleY);
        batch.setColor(oldColor);
    }

    /**
     * Draws the part (srcX, srcY, srcWidth, srcHeight) of the bitmap, or all of it when srcWidth
     * is negative, tinted, rotated by angle degrees about (pivotX, pivotY) and scaled.
     */
    public static void drawSprite(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float srcX, float srcY, float srcWidth,
                                  float srcHeight, int r, int g, int b, int a, float pivotX, float pivotY, float angle,
                                  float scaleX, float scaleY) {
        TextureRegion region = bitmap.region;
        // Either size being negative draws the whole region. Example: srcX = 16 on a region that
        // starts at texture x 64 cuts from x 80.
        if (srcWidth >= 0 && srcHeight >= 0) {
            tempRegion.setTexture(bitmap.texture);
            tempRegion.setRegion(bitmap.region.getRegionX() + (int) srcX,
                    Math.min(bitmap.region.getRegionY(), bitmap.region.getRegionY() + bitmap.region.getRegionHeight()) + (int) srcY,
                    (int) srcWidth, (int) srcHeight);
            // The temporary region is flipped like the bitmap's own region, so the sub-image is
            // not drawn upside down.
            tempRegion.flip(false, true);
            region = tempRegion;
        }
        setColor(batch, r, g, b, a);
        batch.draw(region, x, y, pivotX, pivotY, region.getRegionWidth(), region.getRegionHeight(), scaleX, scaleY, angle);
        batch.setColor(oldColor);
    }

    public static void drawFilledRect(PolygonSpriteBatch batch, float x, float y, float width, float height, int r, int g, int b, int a) {
        setColor(batch, r, g, b, a);
        // The 1x1 white texture is stretched to width by height and takes on the tint.
        batch.draw(getWhitePixel(), x, y, width, height);
        batch.setColor(oldColor);
    }

    /** Draws a line width pixels thick from (x1, y1) to (x2, y2). */
    public static void drawLine(PolygonSpriteBatch batch, float x1, float y1, float x2, float y2, float width, int r, int g, int b, int a) {
        // Example: (0, 0) to (3, 4) gives a length of 5 and an angle of about 53.13 degrees.
        float length = (float) Math.hypot(x2 - x1, y2 - y1);
        float angle = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
        setColor(batch, r, g, b, a);
        // The quad is length long and width thick, shifted up by half its thickness, with its
        // origin at (0, width / 2), so it rotates about the start point and stays centred on the
        // line.
        batch.draw(getWhitePixel(), x1, y1 - width / 2, 0, width / 2, length, width, 1, 1, angle, 0, 0, 1, 1, false, false);
        batch.setColor(oldColor);
    }

    /** Marks (x, y) with a small red square. */
    public static void drawPoint(PolygonSpriteBatch batch, float x, float y) {
        // The square covers x - 2 to x + 2 and y - 2 to y + 2, so the point sits at its centre
        // pixel.
        drawFilledRect(batch, x - 2, y - 2, 5, 5, 255, 0, 0, 255);
    }

    public static void drawText(PolygonSpriteBatch batch, String text, float x, float y) {
        font.draw(batch, text, x, y, 1);
    }

    public static void drawText(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        font.draw(batch, text, x, y, scale);
    }

    public static void drawTextColored(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a) {
        font.drawColorScaled(text, batch, x, y, r, g, b, a, 1);
    }

    public static void drawColoredText(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) {
        font.drawColorScaled(text, batch, x, y, r, g, b, a, scale);
    }

    /** Draws text rotated by angle degrees about (pivotX, pivotY). */
    public static void drawTextRotated(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a, float scale,
                                       float pivotX, float pivotY, float angle) {
        font.drawRotatedText(text, batch, x, y, r, g, b, a, scale, pivotX, pivotY, angle);
    }

    /**
     * Draws text with the point of it given by anchor at (x, y): anchor (0, 0) is its top-left,
     * (0.5, 0.5) its centre.
     */
    public static void drawTextAnchored(PolygonSpriteBatch batch, String text, float x, float y, Point anchor) {
        // Example: text 100 wide with anchor x 0.5, drawn at x = 300, starts at 250; the line
        // height gives the vertical shift in the same way.
        font.draw(batch, text, x - font.getTextWidth(text) * anchor.x, y - font.getLineHeight() * anchor.y, 1);
    }

    public static int getFontHeight() {
        return font.getLineHeight();
    }

    private static void setColor(PolygonSpriteBatch batch, int r, int g, int b, int a) {
        // The colour is saved before it is replaced, so the caller can put it back with
        // batch.setColor(oldColor).
        oldColor.set(batch.getColor());
        // Channels go from 0-255 to 0-1 by dividing by 255; 128 becomes about 0.502.
        batch.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
    }

    private static Texture getWhitePixel() {
        // Creation is deferred to the first draw, which runs with a GL context.
        if (whitePixel == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            whitePixel = new Texture(pixmap);
            pixmap.dispose();
        }
        return whitePixel;
    }
}
