/*
 * A box collision whose bounds are fixed offsets from the game object's position, given as [minX,
 * minY, maxX, maxY], instead of coming from the animation size and scale. The shrink percentages
 * still apply after the offsets.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

public class CollisionBlender extends CollisionAABB {
    public boolean disposing5 = false;
    public float[] bounds;

    public CollisionBlender(GameObject gameObject, float[] bounds) {
        super(gameObject);
        initBounds(bounds);
    }
    public void dispose()
    {
        if(disposing5)return;
        disposing5 = true;
        bounds = null;
        super.dispose();
        disposing5 = false;
    }
    public void updateBounds() {
        maxX = (int) (gameObject.position.x + bounds[2]);
        minX = (int) (gameObject.position.x + bounds[0]);
        maxY = (int) (gameObject.position.y + bounds[3]);
        minY = (int) (gameObject.position.y + bounds[1]);

        applyShrink(shrinkPercentX, shrinkPercentY);
    }

    public final void initBounds(float[] bounds) {
        // The array is copied, so later changes by the caller have no effect; it needs at least
        // four elements.
        this.bounds = new float[bounds.length];
        for (int i = 0; i < this.bounds.length; i++) {
            this.bounds[i] = bounds[i];
        }

        // The swaps order each pair, so {10, -5, -10, 5} becomes {-10, -5, 10, 5}.
        if (this.bounds[2] < this.bounds[0]) {
            float temp = this.bounds[0];
            this.bounds[0] = this.bounds[2];
            this.bounds[2] = temp;
        }

        if (this.bounds[1] > this.bounds[3]) {
            float temp = this.bounds[1];
            this.bounds[1] = this.bounds[3];
            this.bounds[3] = temp;
        }
    }
}
