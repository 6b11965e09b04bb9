/*
 * A fading text notice that is drawn once per frame. Each draw stacks the message upward by its
 * index, fades its alpha in a straight line, and returns true once its duration has passed, so the
 * caller can drop it.
 */
package com.taltavik.ext_gamemanager.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.PlatformService;

class ToastMessage {
    public String message;
    public int x, y;
    public long startTime;
    public int alpha;
    public int duration; // toast expires after this

    public boolean draw(PolygonSpriteBatch polygonSpriteBatch, int stackIndex) {
        long currentTime = PlatformService.getTimeMillis();
        long timeElapsed = currentTime - startTime;

        if (timeElapsed > duration) {
            return true;
        }

        Bitmap.drawTextRotated(polygonSpriteBatch, message, x, y - Bitmap.getFontHeight() * stackIndex * 0.8f, 255, 100, 0, alpha, 0.8f, 0, 0, 0);

        // The alpha is worked out after drawing, so the next frame uses it. With duration 2000 and
        // 500 ms elapsed, the ratio is 0.25, which gives alpha 191.
        float timeRatio = (float) timeElapsed / duration;
        alpha = (int) ((1.0f - timeRatio) * 255);

        return false;
    }
}
