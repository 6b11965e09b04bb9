/*
 * Builds a runtime texture atlas on demand: a PixmapPacker packs images into pages, and the
 * TextureAtlas is refreshed after each pack so the new region can be looked up by its path at
 * once. getRegion, packImage and packPixmap each pack only paths the atlas lacks, so repeated
 * calls reuse an existing region. Filtering and mipmaps follow Bitmap.useMipMaps.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

public class PixmapAtlas {

    public PixmapPacker packer;
    public TextureAtlas atlas;
    public boolean dirty = false;
    public String name;

    public PixmapAtlas(String name, int width, int height, int padding, boolean duplicateBleedBorder, boolean useSkyline) {
        this.name = name;
        // Pages are RGBA8888 with the given padding and border duplication on; useSkyline picks
        // the skyline strategy over the guillotine one.
        packer = new PixmapPacker(width, height, Pixmap.Format.RGBA8888, padding, true, useSkyline?new PixmapPacker.SkylineStrategy():new PixmapPacker.GuillotineStrategy());
        atlas = new TextureAtlas();
    }

    public TextureAtlas.AtlasRegion getRegion(String path) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(path);
        if (region == null) {

            // Loaded from the internal file at path; the packer draws it into a page, so the
            // source pixmap can be disposed right after.
            Pixmap pm = new Pixmap(Gdx.files.internal(path));
            packer.pack(path, pm);
            pm.dispose();
            if (Bitmap.useMipMaps) {
                // Refreshing after each pack uploads the changed pages and adds the new region;
                // mipmapped filters are used only when Bitmap.useMipMaps is set.
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest,true);
            } else {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            }
            return atlas.findRegion(path);
        }
        return region;
    }

    public String getName(){
        return name;
    }

    public void packImage(String path) {
        if (atlas.findRegion(path) == null) {
            Pixmap pm = new Pixmap(Gdx.files.internal(path));
            packer.pack(path, pm);
            pm.dispose();
            if (Bitmap.useMipMaps) {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest,true);
            }
            else {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            }
        }
    }

    /**
     * Works like packImage but with a pixmap from the caller, which is not disposed here and stays
     * the caller's to free.
     */
    public void packPixmap(String path, Pixmap pixmap){
        if (atlas.findRegion(path) == null) {
            packer.pack(path, pixmap);
            if (Bitmap.useMipMaps) {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest,true);
            }
            else {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            }
        }

    }

    public void dispose() {
        // Disposes the atlas textures before the packer; both fields are null afterwards, so no
        // other method may be called.
        atlas.dispose();
        packer.dispose();
        atlas = null;
        packer = null;
    }

    /**
     * The packer refreshes the given regions from its pages; the atlas is not updated here.
     */
    public void packRegions(Array regions){
        if (Bitmap.useMipMaps) {
            packer.updateTextureRegions(regions, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
        } else {
            packer.updateTextureRegions(regions, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        }
    }

    public void exportPngs(String path) {
        ObjectSet.ObjectSetIterator imgItr = atlas.getTextures().iterator();
        int i = 0;
        FileHandle fileHandle;
        Texture texture;

        while (imgItr.hasNext) {
            // path is a prefix: "out/atlas" gives out/atlas0.png, out/atlas1.png and so on, one
            // file per page texture, in the set's iteration order.
            fileHandle = new FileHandle(path + i++ + ".png");

            texture = (Texture) imgItr.next();
            // Texture data must be prepared before consumePixmap can return its pixels.
            if (!texture.getTextureData().isPrepared()) {
                texture.getTextureData().prepare();
            }
            PixmapIO.writePNG(fileHandle, texture.getTextureData().consumePixmap());
        }
    }
}
