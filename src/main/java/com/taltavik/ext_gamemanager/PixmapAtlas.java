/*
 * Grows a texture atlas on demand by packing images into a PixmapPacker under their asset path,
 * then refreshing the atlas so the new region can be found by that path. The atlas and packer
 * fields must be set before any call. Each pack method checks the atlas first, so a path is packed
 * at most once. Filtering on refresh depends on Bitmap.mipMaps. dispose releases both objects and
 * nulls them, so the instance can't be used afterwards.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class PixmapAtlas {
    public TextureAtlas atlas;
    public PixmapPacker packer;
    public String name;

    public String getName() {
        return name;
    }

    /**
     * Packs the given pixmap only when the atlas has no region for assetPath; the pixmap is not
     * disposed here, so the caller still owns it.
     */
    public void packPixmap(String assetPath, Pixmap pixmap) {

        TextureAtlas.AtlasRegion region = atlas.findRegion(assetPath);
        if (region == null) {
            Pixmap pm = pixmap;
            packer.pack(assetPath, pm);
            // With mipmaps on, the refreshed textures get mipmap filtering and generated mipmaps;
            // otherwise they get plain linear filtering.
            if (Bitmap.mipMaps) {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
            } else {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            }
        }

    }

    /**
     * Returns the existing region, or loads the internal file, packs it and looks it up again. The
     * second lookup is needed because the region only exists once updateTextureAtlas has run.
     */
    public TextureAtlas.AtlasRegion getOrPackRegion(String assetPath) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(assetPath);
        if (region == null) {
            Pixmap pm = new Pixmap(Gdx.files.internal(assetPath));
            packer.pack(assetPath, pm);
            // The packer copies the image into its page, so the loaded pixmap can be freed right
            // away.
            pm.dispose();
            if (Bitmap.mipMaps) {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
            } else {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            }
            region = atlas.findRegion(assetPath);
        }
        return region;
    }

    /**
     * Same load and pack as getOrPackRegion, without the final lookup.
     */
    public void packIfAbsent(String assetPath) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(assetPath);
        if (region == null) {
            Pixmap pm = new Pixmap(Gdx.files.internal(assetPath));
            packer.pack(assetPath, pm);
            pm.dispose();
            if (Bitmap.mipMaps) {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
            } else {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            }
        }
    }

    public void dispose() {
        atlas.dispose();
        packer.dispose();
        atlas = null;
        packer = null;
    }
}
