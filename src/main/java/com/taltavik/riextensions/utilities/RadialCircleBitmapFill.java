/*
 * Draws a bitmap as a clock wipe. update stores the elapsed time; paint turns it into a clamped
 * fraction and draws a PolygonRegion, which buildFill rebuilds only when the fraction changes.
 */
package com.taltavik.riextensions.utilities;

import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.Bitmap;

import java.util.Arrays;

/**
 * Draws a bitmap as a clock wipe: the part shown grows clockwise from twelve o'clock with the time
 * passed, and the whole bitmap shows once totalTime has passed (the skip timer of the house ad).
 */
public class RadialCircleBitmapFill {
    public float x;
    public float y;
    public final float totalTime;
    public final Bitmap bitmap;
    public float currentTime;
    public PolygonRegion fill;
    public float filledFraction = -1;

    public RadialCircleBitmapFill(float x, float y, float totalTime, Bitmap bitmap) {
        this.x = x;
        this.y = y;
        this.totalTime = totalTime;
        this.bitmap = bitmap;
    }

    /** currentTime: seconds passed, out of totalTime. */
    public void update(float currentTime) {
        this.currentTime = currentTime;
    }

    public void paint(PolygonSpriteBatch batch) {
        // A zero or negative totalTime counts as fully shown. Otherwise the ratio is clamped, so
        // any time past totalTime draws the whole bitmap.
        float fraction = totalTime <= 0 ? 1 : Math.max(0, Math.min(1, currentTime / totalTime));
        if (fraction <= 0) return;
        if (fill == null || fraction != filledFraction) {
            fill = buildFill(fraction);
            filledFraction = fraction;
        }
        batch.draw(fill, x, y);
    }

    /** A triangle fan from the centre over the swept part of the bitmap's rectangle. */
    public PolygonRegion buildFill(float fraction) {
        float halfWidth = bitmap.getWidth() / 2f;
        float halfHeight = bitmap.getHeight() / 2f;
        float sweep = fraction * 360f;
        // Corner angle measured counterclockwise from the x axis; the four entries are the
        // top-right, top-left, bottom-left and bottom-right corners.
        float corner = (float) Math.toDegrees(Math.atan2(halfHeight, halfWidth));
        float[] cornerAngles = {corner, 180 - corner, 180 + corner, 360 - corner};

        // sweep positions (degrees clockwise from twelve o'clock) of the fan's outer points
        float[] steps = new float[6];
        int count = 0;
        steps[count++] = 0;
        for (int i = 0; i < cornerAngles.length; i++) {
            // Converts to degrees clockwise from twelve o'clock: a square's corners at 45, 135,
            // 225 and 315 become 45, 315, 225 and 135.
            float s = ((90 - cornerAngles[i]) % 360 + 360) % 360;
            if (s > 0 && s < sweep) steps[count++] = s;
        }
        steps[count++] = sweep;
        // Sorts only the corner entries, keeping 0 first and the sweep last; for a square at
        // fraction 0.5 the steps are 0, 45, 135, 180.
        Arrays.sort(steps, 1, count - 1);

        float[] vertices = new float[(count + 1) * 2];
        vertices[0] = halfWidth;
        vertices[1] = halfHeight;
        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians(90 - steps[i]);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            // where the ray from the centre leaves the rectangle
            float reach = Math.min(Math.abs(cos) < 1e-6f ? Float.MAX_VALUE : halfWidth / Math.abs(cos),
                    Math.abs(sin) < 1e-6f ? Float.MAX_VALUE : halfHeight / Math.abs(sin));
            // With the centre at (halfWidth, halfHeight), step 0 gives (halfWidth, 2 *
            // halfHeight), the middle of the top edge.
            vertices[2 + i * 2] = halfWidth + cos * reach;
            vertices[3 + i * 2] = halfHeight + sin * reach;
        }
        short[] triangles = new short[(count - 1) * 3];
        for (int i = 0; i < count - 1; i++) {
            triangles[i * 3] = 0;
            // Each triangle is made of the centre, the next outer point and the current one, so
            // count points give count - 1 triangles.
            triangles[i * 3 + 1] = (short) (i + 2);
            triangles[i * 3 + 2] = (short) (i + 1);
        }
        return new PolygonRegion(bitmap.region, vertices, triangles);
    }
}
