/*
 * Runnable that builds the bitmap's sprite from the atlas region named key, takes the texture from
 * that sprite, and sets ready only after both are assigned.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

class Bitmap$8 implements Runnable {
    public Bitmap bitmap;
    public String key;
    public PixmapAtlas atlas;

    @Override
    public void run() {
        TextureAtlas.AtlasRegion region = atlas.getRegion(key);
        bitmap.sprite = new Sprite(region);
        bitmap.texture = bitmap.sprite.getTexture();
        bitmap.ready = true;
    }
}
