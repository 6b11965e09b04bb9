/*
 * Static pool of trails. obtain takes the most recently released trail, or builds a new one, and
 * always re-initializes it. release clears the trail and pushes it back.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.ArrayList;

/**
 * Reuses BitmapTrails: released trails wait here until a bullet needs one again.
 */
public class BulletTrailPool {
    /**
     * Only grows; released trails are never discarded.
     */
    private static ArrayList free = new ArrayList();

    public static BitmapTrail obtain(BulletTrailMetaData metaData, GameObject owner) {
        BitmapTrail trail;
        if (free.count() > 0) {
            trail = (BitmapTrail) free.get(free.count() - 1);
            free.removeAt(free.count() - 1);
        } else {
            trail = new BitmapTrail();
        }
        trail.initialize(metaData, owner);
        return trail;
    }

    public static void release(BitmapTrail trail) {
        trail.deallocate();
        free.add(trail);
    }
}
