/*
 * Wraps a libGDX PixmapPacker that feeds a TextureAtlas. The calls go in this order: pack any
 * number of images from any thread, createTextures on the GL thread, then findRegion.
 * disposePixmaps follows once packing is over, and dispose at the end. pack, createTextures and
 * disposePixmaps are synchronised on the instance, so packing and texture creation never overlap.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Bitmap;

/**
 * Packs a level's images into large pages at load time. pack may run on a worker thread; the
 * pages become textures only when createTextures runs on the GL thread, and until then findRegion
 * finds nothing. Regions are named by the image path given to pack.
 */
public class RuntimePacker {
    /**
     * Pages are 2048 pixels square; an image larger than a page after scaling is rejected by
     * PixmapPacker with an exception.
     */
    public static final int PAGE_SIZE = 2048;

    public PixmapPacker packer;
    public TextureAtlas atlas;

    public RuntimePacker() {
        // Two pixels of padding separate the images, and duplicateBorder copies edge pixels into
        // that padding so linear filtering does not pull in colour from neighbouring images.
        packer = new PixmapPacker(PAGE_SIZE, PAGE_SIZE, Pixmap.Format.RGBA8888, 2, true);
        atlas = new TextureAtlas();
    }

    /**
     * Packs a copy of pixmap resized by scale (1 keeps its size); the caller keeps ownership of
     * pixmap.
     */
    public synchronized void pack(String name, Pixmap pixmap, float scale) {
        if (scale == 1.0f) {
            // The packer copies the pixels into its page, so the caller may dispose pixmap
            // afterwards.
            packer.pack(name, pixmap);
            return;
        }
        // Example: 300x120 at scale 0.5 becomes 150x60; the max of 1 keeps a 1x1 image at scale
        // 0.3 from rounding to zero.
        int w = Math.max(1, Math.round(pixmap.getWidth() * scale));
        int h = Math.max(1, Math.round(pixmap.getHeight() * scale));
        Pixmap scaled = new Pixmap(w, h, pixmap.getFormat());
        // Bilinear filtering smooths the resized copy instead of sampling single pixels.
        scaled.setFilter(Pixmap.Filter.BiLinear);
        scaled.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, w, h);
        packer.pack(name, scaled);
        // The page already holds the pixels, so the temporary copy is freed here.
        scaled.dispose();
    }

    /** Turns the packed pages into textures and regions; call on the GL thread. */
    public synchronized void createTextures() {
        // Bitmap.useMipMaps is read at this call; the true flag makes libGDX build mipmaps for the
        // pages.
        if (Bitmap.useMipMaps) {
            // updateTextureAtlas also adds pages and regions packed since an earlier call, so this
            // can run again after more packing.
            packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
        } else {
            packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        }
    }

    public TextureAtlas.AtlasRegion findRegion(String name) {
        // Returns null for an unknown name, or before createTextures has run.
        return atlas.findRegion(name);
    }

    public ObjectSet<Texture> getTextures() {
        return atlas.getTextures();
    }

    /**
     * Frees the page pixmaps once the textures exist; the textures stay, but nothing more can be
     * packed.
     */
    public synchronized void disposePixmaps() {
        if (packer != null) packer.dispose();
        packer = null;
    }

    /**
     * A packed image's Bitmap disposes the page texture it was cut from, and the page's pixmap
     * with it, so a page may already be gone here; each page is released on its own.
     */
    public void dispose() {
        disposePixmaps();
        if (atlas != null) {
            for (Texture page : atlas.getTextures()) {
                try {
                    page.dispose();
                } catch (GdxRuntimeException e) {
                    Debug.logInfo("Page already disposed");
                }
            }
        }
        atlas = null;
    }
}
