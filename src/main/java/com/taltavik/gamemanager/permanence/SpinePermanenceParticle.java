/*
 * Permanence particle variant with its own live list and a paint method for texture regions that
 * are stored rotated in their atlas. initialize follows the same track-and-evict pattern as the
 * other subclasses. paint centres the bitmap and adds a vertical correction when isRegionRotated
 * is set.
 */
package com.taltavik.gamemanager.permanence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LinkedList;

public class SpinePermanenceParticle extends PermanenceParticle
{

    /**
     * Declared raw, so entries need a cast when read back, as in initialize.
     */
    public static LinkedList liveParticleList = new LinkedList<SpinePermanenceParticle>();

    @Override
    public void initialize(Bitmap b, float rot, float sx, float sy, float px, float py, float velx, float vely, float angularVel, float restitution, float friction, float drawOrder)
    {
        super.initialize(b, rot, sx, sy, px, py, velx, vely, angularVel, restitution, friction, drawOrder);
        liveParticleList.add(this);
        // When the pool reports one or fewer for this class, the oldest live entry is marked for
        // removal and dropped from the list.
        if (pool.getPoolSize(SpinePermanenceParticle.class) <= 1)
        {
            SpinePermanenceParticle entity = (SpinePermanenceParticle) liveParticleList.getFirst();
            entity.setRemove(true);
            liveParticleList.remove(entity);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch brush, Point offset)
    {

        if (isRegionRotated == false)
        {
            float x = 0;
            if (isSleeping || startResting)
            {
                x = (bitmap.getWidth() * getScaleX()) / 2;
            }

            // Drawn centred on position with the pivot at the bitmap's centre; unlike the base
            // paint, offsetZ is not added.
            Bitmap.drawBitmapFloat(brush, bitmap, position.x - offset.x - (bitmap.getWidth() / 2), position.y - offset.y - (bitmap.getHeight() / 2), bitmap.getWidth() / 2, bitmap.getHeight() / 2, rotation, getScaleX(), getScaleY());

        } else //bitmap is anticlockwise rotated
        {

            float y = 0;
            if (isSleeping || startResting)
            {
                y = (bitmap.getHeight() * getScaleX()) / 2;
            }


            float bHeight = bitmap.getHeight();
            float bWidth = bitmap.getWidth();

            // For a region stored rotated, the difference between half the height and half the
            // width shifts y: a 10-wide, 40-high bitmap at scaleY 1 moves by 20 - 5 = 15.
            float heightChange = (bHeight / 2 - bWidth / 2) * getScaleY();

            Bitmap.drawBitmapFloat(brush, bitmap, position.x - offset.x - (bitmap.getWidth() / 2), position.y - offset.y - (bitmap.getHeight() / 2) + heightChange, bitmap.getWidth() / 2, bitmap.getHeight() / 2, rotation, getScaleX(), getScaleY());
        }
    }
}
