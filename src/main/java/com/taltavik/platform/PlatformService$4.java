/*
 * Builds a texture from the pixmap field on the thread that runs it and stores it as the shared
 * server bitmap. On failure it logs, reports and stores null instead. Either way it then sets
 * responseReceived, so a thread polling that flag can continue; pixmap must be assigned before
 * run.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.taltavik.debug.Debug;

class PlatformService$4 implements Runnable {
    public Pixmap pixmap;

    @Override
    public void run() {
        try {

            TextureRegion texture = new TextureRegion(new Texture(pixmap), 0, 0, pixmap.getWidth(), pixmap.getHeight());
            PlatformService.setServerBitmap(new Bitmap(texture.getTexture()));

        } catch (Exception e) {
            Debug.logException("PlatformService->GetBitmapFromServerIN", e);
            PlatformService.reportException("PlatformService->GetBitmapFromServerIN", e);
            PlatformService.setServerBitmap(null);
            PlatformService.setResponseReceived(true);

        }
        PlatformService.setResponseReceived(true);
    }
}
