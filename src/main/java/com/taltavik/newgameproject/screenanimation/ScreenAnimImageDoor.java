/*
 * Screen transition that slides a top image down and a bottom image up until they meet, holds, and
 * then slides them back off screen. State 0 closes the images and moves to state 1 once both rest
 * and the Timer reports true. onStateChange then swaps in the opening start and end points, and
 * state 2 opens until both images reach their ends, when the state becomes 3.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.Bitmap;

public class ScreenAnimImageDoor extends ScreenAnim {
    public float topStart, topEnd, topPos;
    public float bottomStart, bottomEnd, bottomPos;
    public Bitmap topBitmap, bottomBitmap;
    public Timer timer;

    public ScreenAnimImageDoor() {
        // Each construction loads both door images into the shared BitmapCacher fields, which
        // initialize later picks up.
        BitmapCacher.doorTransitionTop = new Bitmap("Images/GUI/playerDieScreen/transitionTop.png");
        BitmapCacher.doorTransitionBottom = new Bitmap("Images/GUI/playerDieScreen/transitionBottom.png");
        super.setup();
        this.animationType = 0;
    }

    public boolean disposing = false;

    @Override
    public void dispose() {
        if (disposing) return;
        disposing = true;
        // The bitmaps disposed here are the ones also held in BitmapCacher, while deallocate only
        // drops the references.
        if (topBitmap != null) topBitmap.dispose();
        topBitmap = null;
        if (bottomBitmap != null) bottomBitmap.dispose();
        bottomBitmap = null;
        if (timer != null) timer.dispose();
        timer = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void deallocate() {
        topBitmap = bottomBitmap = null;
    }

    @Override
    public void initialize() {
        topBitmap = BitmapCacher.doorTransitionTop;
        bottomBitmap = BitmapCacher.doorTransitionBottom;
        setState(0);
        completed = false;
        // A new Timer is made and started on every initialize, but update consults it only after
        // both images are in place.
        timer = new Timer(.5f);
        timer.play();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        float y = interpolate(topStart, topEnd, topPos);
        Bitmap.drawBitmap(polygonSpriteBatch, topBitmap, 0, y);

        float y2 = interpolate(bottomStart, bottomEnd, bottomPos);
        Bitmap.drawBitmap(polygonSpriteBatch, bottomBitmap, 0, y2);
    }

    @Override
    public void onStateChange(int screenState) {
        switch (screenState) {
            case 0:
                initTopPosition();
                break;
            case 1:
                initBottomPosition();
                break;
        }
    }

    @Override
    public void update() {
        // Positions move 6 units per update. With a bottom image 240 high, topPos goes from -240
        // to 0 in 40 updates.
        float increment = 6;
        switch (getState()) {
            case 0:
                topPos += increment;
                if (topPos > topEnd) topPos = topEnd;
                bottomPos -= increment;
                if (bottomPos < bottomEnd) bottomPos = bottomEnd;

                // && short-circuits, so timer.update() is called only once both positions have
                // been clamped to their ends.
                if ((topPos == topEnd) && bottomPos == bottomEnd && timer.update())
                    setState(1);
                break;
            // In state 2 the ends are those set by initBottomPosition: the top moves up toward
            // minus its height, and the bottom moves down to screenHeight.
            case 2:
                topPos -= increment;
                if (topPos < topEnd) topPos = topEnd;
                bottomPos += increment;
                if (bottomPos > bottomEnd) bottomPos = bottomEnd;
                if ((topPos == topEnd) && bottomPos == bottomEnd) setState(3);
                break;
        }
    }

    public final float interpolate(float start, float end, float position) {
        // interpolate gives the same result if start and end are swapped, because it uses only
        // their min and max; the direction of travel comes from how update moves the position.
        float min = (start < end) ? start : end;
        float max = (min == start) ? end : start;
        float diff = max - min;
        position = Utility.smootherStep(min, max, position);
        return min + diff * position;
    }

    public final void initTopPosition() {
        topStart = -bottomBitmap.getHeight();
        topEnd = 0;
        topPos = topStart;

        bottomStart = GameManager.screenHeight;
        bottomEnd = bottomStart - bottomBitmap.getHeight();
        bottomPos = bottomStart;
    }

    // Only the start and end points change; the current positions carry on from where they are
    public final void initBottomPosition() {
        topStart = 0;
        topEnd = -topBitmap.getHeight();

        bottomStart = GameManager.screenHeight - topBitmap.getHeight();
        bottomEnd = GameManager.screenHeight;
    }
}
