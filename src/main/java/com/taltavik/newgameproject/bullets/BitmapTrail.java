/*
 * Keeps up to sixteen recent world positions of a bone, newest at index 0, and draws a segment
 * between each pair of neighbouring points. update must run once a frame before draw. initialize
 * resets every field so BulletTrailPool can reuse the object. deallocate drops the references when
 * the trail goes back to the pool.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * A fading ribbon drawn behind a bone: the bone's recent world positions are kept, one point each
 * time it has moved at least the meta data's padding, and drawn as segments that narrow and fade
 * from the head to the tail.
 */
public class BitmapTrail {
    public static final int MAX_POINTS = 16;

    public BulletTrailMetaData metaData;
    public GameObject owner;
    // Opacity share at the head, and how much of it each older point loses.
    public float alphaStart = 1f;
    public float fadeSpeed = 1f / MAX_POINTS;
    private final float[] pointsX = new float[MAX_POINTS];
    private final float[] pointsY = new float[MAX_POINTS];
    /**
     * Number of valid entries in pointsX and pointsY, from 0 to MAX_POINTS.
     */
    private int count;

    public void initialize(BulletTrailMetaData metaData, GameObject owner) {
        this.metaData = metaData;
        this.owner = owner;
        alphaStart = 1f;
        fadeSpeed = 1f / MAX_POINTS;
        count = 0;
    }

    public void update() {
        if (metaData == null || metaData.bone == null) return;
        float x = metaData.bone.getWorldX();
        float y = metaData.bone.getWorldY();
        // While there are fewer than two points, every call adds one, so spacing only applies once
        // a head and one kept point exist.
        if (count > 1) {
            float dx = x - pointsX[1];
            float dy = y - pointsY[1];
            if (dx * dx + dy * dy < metaData.padding * metaData.padding) {
                // The head follows the bone until it is far enough from the last kept point to start a new point.
                pointsX[0] = x;
                pointsY[0] = y;
                return;
            }
        }
        // Shifts older points back one slot. Once the buffer is full, the oldest point at
        // MAX_POINTS - 1 is overwritten and lost.
        int last = Math.min(count, MAX_POINTS - 1);
        for (int i = last; i > 0; i--) {
            pointsX[i] = pointsX[i - 1];
            pointsY[i] = pointsY[i - 1];
        }
        pointsX[0] = x;
        pointsY[0] = y;
        if (count < MAX_POINTS) count++;
    }

    public void draw(PolygonSpriteBatch batch, Point cameraOffset) {
        if (metaData == null) return;
        for (int i = 1; i < count; i++) {
            // With the defaults, share is 1 at the first segment and drops by 1/16 per segment.
            // For example, segment 5 gets share 0.75, so a metaData.alpha of 200 draws at 150.
            float share = alphaStart - fadeSpeed * (i - 1);
            if (share <= 0) break;
            int alpha = (int) (metaData.alpha * Math.min(1f, share));
            // t spans the full buffer length, not count, so a short trail stays close to
            // startWidth. With widths 10 and 2, segment 8 has t = 7/15 and width round(6.27) = 6.
            float t = (i - 1) / (float) (MAX_POINTS - 1);
            int width = Math.max(1, Math.round(metaData.startWidth + (metaData.endWidth - metaData.startWidth) * t));
            // Segments are drawn in white; only their opacity varies.
            Bitmap.drawLineWithPoint(batch, pointsX[i - 1], pointsY[i - 1], pointsX[i], pointsY[i], width, 255, 255, 255, alpha, cameraOffset);
        }
    }

    public void deallocate() {
        metaData = null;
        owner = null;
        count = 0;
    }
}
