// Stand-in for the CircularProgressBar library's CircularProgressDrawable (no registry serves it as
// a jar): an indeterminate progress drawable, an arc of the given stroke width that turns around
// the centre at the given speed while the drawable runs.
package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class CircularProgressDrawable extends Drawable implements Animatable {
    private static final float DEGREES_PER_MS = 0.36f;
    /**
     * A fixed sweep here; the real drawable's arc keeps growing and shrinking between a minimum
     * and a maximum sweep angle as it turns.
     */
    private static final float SWEEP_DEGREES = 270f;
    private static final int DEFAULT_COLOR = 0xFF33B5E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float rotationSpeed;
    private final float strokeWidth;
    private long startTime;
    private boolean running;

    private CircularProgressDrawable(int color, float rotationSpeed, float strokeWidth) {
        this.rotationSpeed = rotationSpeed;
        this.strokeWidth = strokeWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        float angle = running ? ((SystemClock.uptimeMillis() - startTime) * DEGREES_PER_MS * rotationSpeed) % 360f : 0f;
        canvas.drawArc(arcBounds, angle, SWEEP_DEGREES, false, paint);
        if (running) {
            invalidateSelf();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        float inset = strokeWidth / 2f;
        arcBounds.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public static class Builder {
        private float rotationSpeed = 1f;
        private float strokeWidth;

        public Builder(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            this.strokeWidth = 4f * density;
        }

        public Builder rotationSpeed(float rotationSpeed) {
            this.rotationSpeed = rotationSpeed;
            return this;
        }

        public Builder strokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public CircularProgressDrawable build() {
            // Always uses the one default colour here, while the real Builder lets the caller
            // choose the colour.
            return new CircularProgressDrawable(DEFAULT_COLOR, rotationSpeed, strokeWidth);
        }
    }
}
