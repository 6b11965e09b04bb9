/*
 * Wraps a BitmapFont loaded from an asset-bundle path. The constructor makes sure loadFont runs on
 * the render thread: from another thread it posts the load through Gdx.app.postRunnable and blocks
 * until it finishes; on the main thread it loads directly. Every drawing and measuring call goes
 * through layoutText, which sets the font's shared data scale, so each call also changes the scale
 * used by later draws.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

public class GdxGameFont {
    public BitmapFont font;
    public final boolean ready;

    public GdxGameFont(final String path) {
        this.ready = true;

        // The thread is recognised by comparing its id with ExtensionGDX.mainThreadId.
        if (Thread.currentThread().getId() != ExtensionGDX.mainThreadId) {
            // the font has to be created on the render thread; wait until that is done
            final Object lock = new Object();
            final boolean[] done = {false};
            Gdx.app.postRunnable(() -> {

                // The done flag records completion so a notify sent before this thread reaches wait()
                // is not missed.
                loadFont(path);
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            });
            synchronized (lock) {
                try {
                    while (!done[0]) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            loadFont(path);
        }
    }
    public void drawText(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        // Called only to apply the scale; the returned layout is discarded.
        layoutText(text,scale);
        font.setColor(1, 1, 1, 1);
        // Coordinates are rounded to whole pixels, and the colour is reset to opaque white before
        // each draw.
        font.draw(batch, text, Math.round(x), Math.round(y));
    }

    public final void loadFont(String path) {
        // The true flag flips glyphs for y-down coordinates. Linear filtering smooths scaled text,
        // and markup lets colour tags appear inside strings.
        font = new BitmapFont(AssetsBundleManager.resolveBundleFile(path), true);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        font.getData().markupEnabled = true;
    }


    public GlyphLayout layoutText(String text, float scale) {
        GlyphLayout layout = new GlyphLayout();
        font.getData().setScale(scale);
        layout.setText(font, text);
        return layout;
    }

    public float getLineHeight(float scale) {
        // The line height is the layout height of a fixed sample string at the given scale.
        return layoutText("temp", scale).height;
    }

    public float measureWidth(String text, float scale) {
        new GlyphLayout().setText(font, text);
        return layoutText(text, scale).width;
    }

}
