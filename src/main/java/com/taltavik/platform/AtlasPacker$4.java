/*
 * Runnable that refreshes atlas from the packer's PixmapPacker with linear filtering and no
 * mipmaps, then sets the shared completion flag; both fields must be set before run.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

class AtlasPacker$4 implements java.lang.Runnable {
    public TextureAtlas atlas;
    public AtlasPacker packer;
    public void run() {
        PixmapPacker pixmapPacker = AtlasPacker.getPixmapPacker(packer);
        pixmapPacker.updateTextureAtlas(atlas,
                Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear,
                false);
        AtlasPacker.setPackingComplete(true);
    }
}
