/*
 * Holds one timed on-screen text message that fades out linearly. The caller draws it each frame
 * with a stacking slot and drops it once renderAndCheckExpired returns true.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

class ToastMessage {
    public long startTime;
    public String text;
    public int durationMs, alpha;
    public int x, y;

    public ToastMessage(String text, int durationMs)  {
        this.text = text;
        this.durationMs = durationMs;
        startTime = PlatformService.getCurrentTimeMillis();
        // Centres the text horizontally at scale 0.7 and places it near the bottom of the screen.
        x = (int) (GameManager.screenWidth / 2 - Bitmap.getFontWidth(text) / 2 * 0.7F);
        y = (int) (GameManager.screenHeight - Bitmap.getFontCount() * 2 * 0.7F);
        alpha = 255;
    }

    public boolean renderAndCheckExpired(PolygonSpriteBatch gl, int position) {
        long elapsedTime = PlatformService.getCurrentTimeMillis() - startTime;
        if (elapsedTime > durationMs) {
            return true;
        }
        // Each slot shifts the message up by one scaled font height.
        Bitmap.drawFontWithScale(gl, text, (float) (x), y - Bitmap.getFontCount() * position * 0.7F,
                0, 255, 0, alpha, 0.7F,
                0, 0, 0);

        // Alpha is set after drawing, so it takes effect on the next frame: 250 of 1000 ms elapsed
        // gives 191.
        alpha = (int) ((1f - ((float) elapsedTime / (float) durationMs)) * 255f);
        return false;
    }
}
