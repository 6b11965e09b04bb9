/*
 * Animates one energy icon along a quadratic Bezier curve from startPoint to endPoint after an
 * optional delay. The constructor puts the control point at the midpoint, shifted in y by 35% of
 * the distance. Each update first counts down the delay, then advances progress by a fixed step
 * and recomputes position and scale. draw centers the shared icon on position.
 */
package com.taltavik.riextensions.energy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.gamemanager.Point;
import com.taltavik.ext_gamemanager.Timer;

/**
 * Flies the energy orb from [startPoint] to [endPoint].
 */
public class FlyingEnergyOrb {

    public Bitmap bitmap;
    public float scale, progress;
    public Point position;
    public Timer timer = new Timer(0);


    public final float startScale, endScale;
    public final Point startPoint, endPoint, controlPoint;

    public FlyingEnergyOrb(float startScale, float endScale, Point from, Point to, float delay) {
        this.scale = startScale;
        this.startScale = startScale;
        this.endScale = endScale;
        this.startPoint = from;
        this.endPoint = to;

        position = new Point(from.x, from.y);
        // From (0,0) to (300,400) the distance is 500, so the control point is (150, 200 - 175) =
        // (150, 25).
        float distance = (float) Math.sqrt((to.x - from.x) * (to.x - from.x) + (to.y - from.y) * (to.y - from.y));
        controlPoint = controlPointBetween(from, to, distance * 0.35f);
        // The icon loads once into EnergyManager.icon and is shared by every orb;
        // EnergyManager.reset sets it back to null.
        if (EnergyManager.icon == null) {
            EnergyManager.icon = new Bitmap("extensionRequiredAssets/energy/energy.png");
        }
        this.bitmap = EnergyManager.icon;

        timer = new Timer(delay);
        timer.start();
    }

    public static Point controlPointBetween(Point start, Point end, float controlHeight) {
        Point controlPoint = new Point();

        controlPoint.x = (start.x + end.x) * 0.5f;
        controlPoint.y = ((start.y + end.y) * 0.5f) - controlHeight;
        return controlPoint;
    }

    public void draw(PolygonSpriteBatch g) {
        //render the icon for energy orb
        Bitmap.drawBitmap(g, bitmap, position.x - ((bitmap.getWidth() / 2) * scale), position.y - ((bitmap.getHeight() / 2) * scale), scale);
    }

    public boolean isFinished() {
        return progress >= 1;
    }

    public void update() {
        // The orb stays still while the delay runs; on the frame the timer fires, it stops the
        // timer and still does not move.
        if (timer.isEnabled()) {
            if (timer.update()) {
                timer.stop();
            }
            return;
        }

        // The step is 1/45, so the flight takes 45 updates after the delay.
        progress += 0.022222223f;
        if (progress > 1f) {
            progress = 1f;
        }
        float rt = 1 - progress;

        // With the example above at progress 0.5, x = 0.25*0 + 0.5*150 + 0.25*300 = 150 and y =
        // 0.5*25 + 0.25*400 = 112.5.
        position.x = (rt * rt) * startPoint.x + 2 * rt * progress * controlPoint.x + (progress * progress) * endPoint.x;
        position.y = (rt * rt) * startPoint.y + 2 * rt * progress * controlPoint.y + (progress * progress) * endPoint.y;
        // The easing is sampled only up to 0.3, so at progress 1 scale sits 30% of the way along
        // pow2InInverse, not at endScale.
        scale = Interpolation.pow2InInverse.apply(startScale, endScale, progress * 0.3f);


    }
}
