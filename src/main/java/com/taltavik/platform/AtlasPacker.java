/*
 * Loads pixmaps from asset bundles and refreshes texture atlases from a PixmapPacker on the GL
 * thread. The loaded pixmap and both atlases live in static fields, so every instance shares them
 * and a later load replaces the earlier pixmap. updateAtlas clears packingComplete, and the posted
 * runnable sets it once the atlas is updated, so callers can poll the flag.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

public class AtlasPacker {

    public PixmapPacker pixmapPacker;
    public static Pixmap loadedPixmap;
    public static TextureAtlas primaryAtlas, secondaryAtlas;
    public static boolean packingComplete;

    public static PixmapPacker getPixmapPacker(AtlasPacker atlasPacker) {
        return atlasPacker.pixmapPacker;
    }

    public AtlasPacker() {}

    public final void loadPixmap(String name, float scale) {
        // Example: hud becomes hud.png; a name already ending in .png is kept.
        if (!name.endsWith(".png")) name += ".png";
        // When checkBundle returns true nothing is loaded and loadedPixmap keeps its previous
        // value.
        if (AssetsBundleManager.checkBundle(name)) return;
        loadedPixmap = new Pixmap(AssetsBundleManager.resolveBundleFile(name));
    }
    public static void loadPixmapOf(AtlasPacker atlasPacker, String name, float maxRatio){
        atlasPacker.loadPixmap(name,maxRatio);
    }
    public static void setPackingComplete(boolean packingComplete){
        AtlasPacker.packingComplete = packingComplete;
    }
    public static void setSecondaryAtlas(TextureAtlas atlas){
        secondaryAtlas = atlas;
    }
    /**
     * Disposes both shared atlases and clears them; the pixmap reference is dropped without being
     * disposed.
     */
    public static void disposeAtlases(){
        loadedPixmap = null;
        if(primaryAtlas != null) primaryAtlas.dispose();
        primaryAtlas = null;
        if(secondaryAtlas != null) secondaryAtlas.dispose();
        secondaryAtlas = null;
    }
    /**
     * Disposes the packer and the shared pixmap, while secondaryAtlas is only dereferenced, unlike
     * in disposeAtlases.
     */
    public void dispose(){
        if(pixmapPacker != null) pixmapPacker.dispose();
        secondaryAtlas = null;
        if(loadedPixmap != null) loadedPixmap.dispose();
        loadedPixmap = null;
    }

    /**
     * On the GL thread, refreshes the atlas from the packer with linear filtering and no mipmaps,
     * then sets the shared completion flag.
     */
    public final void updateAtlas(final TextureAtlas atlas) {
        // Cleared before posting so a poll between the two calls sees the update as pending.
        packingComplete = false;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                getPixmapPacker(AtlasPacker.this).updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
                setPackingComplete(true);
            }
        });
    }
}
