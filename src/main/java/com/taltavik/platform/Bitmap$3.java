/*
 * Runnable that stores the atlas region named actor in regionAr[0] and then sets Bitmap's shared
 * dirty flag.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

class Bitmap$3 implements Runnable {
    public TextureAtlas.AtlasRegion[] regionAr;
    public String actor;
    public PixmapAtlas atlas;

    @Override
    public void run() {
        regionAr[0] = atlas.getRegion(actor);
        Bitmap.setDirtyFlag(true);
    }
}
