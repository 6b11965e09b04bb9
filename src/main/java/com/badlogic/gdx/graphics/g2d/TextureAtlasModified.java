package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;

/**
 * The project's texture atlas: libGDX's TextureAtlas, loaded from a bundle file handle, with the
 * page images optionally taken from another folder.
 */
public class TextureAtlasModified extends TextureAtlas {
    public TextureAtlasModified(FileHandle packFile) {
        super(packFile);
    }

    public TextureAtlasModified(FileHandle packFile, FileHandle imagesDir, boolean flip) {
        super(packFile, imagesDir, flip);
    }
}
