/*
 * A test game object that plays a Spine animation, flickers one slot's colour and draws debug
 * markers over itself. Each update recolours the slot and advances the animation unless it is
 * paused. moveTo stores a new position and clears the pause. When an animation finishes,
 * animationStateComplete picks the next clip: the three parachute_shoot_multi clips play in turn,
 * then the hpRegerationPart2Loop clip loops. Teardown disposes the target point and relies on the
 * deallocating flag so that it does not run twice at once.
 */
package com.taltavik.tests;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class TestObj extends GameObject {

    public boolean paused;
    public Slot slot;
    public float originY;
    public float boundsWidth;

    /**
     * Both lines start from the pivot's coordinates and span the screen width, offset by m. They
     * differ only in the value passed (originY or boundsWidth) and in colour: RGB 255,255,0 is
     * yellow and 255,0,255 is magenta.
     */
    public final void drawMarkers(PolygonSpriteBatch ex, Point m, Point pivot) {

        float x = pivot.x, y = pivot.y;

        //draw originY line
        Bitmap.drawLineWithOffset(ex, x , y  , originY, GameManager.screenWidth, m, 255, 255, 0);

        //draw boundsWidth line
        Bitmap.drawLineWithOffset(ex, x , y  , boundsWidth, GameManager.screenWidth, m, 255, 0, 255);

    }

    /**
     * Clearing paused makes update resume recolouring the slot and advancing the animation. paint
     * then draws a pixel at the new posX/posY.
     */
    public void moveTo(int x, int y) {
        posX = x;
        posY = y;
        paused = false;
    }

    public float posX, posY;
    public Point target;

    @Override
    public void _deallocateClass() {
        // A nested call that arrives during this teardown returns at once. The flag is cleared at
        // the end, so a later call runs in full again.
        if (deallocating) return;
        deallocating = true;

        bone = null;
        if ( target!= null) {
            target.dispose();
        }
        target = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int animId, float time, String event) {

    }

    @Override
    public void animationStateComplete(int animId) {
        // Each branch hashes the clip name on every call and compares it with animId. Example:
        // when parachute_shoot_multi_1 ends, multi_2 starts unlooped with the last argument 4. The
        // loop clip restarts itself with looping on, and any other id starts nothing.
        if (animId == PlatformService.hashString("hpRegerationPart2Loop")) {
            animation.play(PlatformService.hashString("hpRegerationPart2Loop"), true, 1);
        } else if (animId == PlatformService.hashString("parachute_shoot_multi_1")) {
            animation.play(PlatformService.hashString("parachute_shoot_multi_2"), false, 4);
        } else if (animId == PlatformService.hashString("parachute_shoot_multi_2")) {
            animation.play(PlatformService.hashString("parachute_shoot_multi_3"), false, 1);
        } else if (animId == PlatformService.hashString("parachute_shoot_multi_3")) {
            animation.play(PlatformService.hashString("hpRegerationPart2Loop"), false, 1);
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject anotherGameObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // The skeleton is always drawn at Point.ZERO, whatever point is passed in. The label and
        // markers do use point.
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, Point.ZERO);

        drawString(polygonSpriteBatch, "anim " + PlatformService.getCachedString(animation.animationId), -100, point);

        // target is the pivot whose x/y the marker lines start from.
        drawMarkers(polygonSpriteBatch, point, target);

        Bitmap.drawPixel(polygonSpriteBatch, posX, posY);

        HUDManager.render(polygonSpriteBatch);

    }

    public Bone bone;

    @Override
    public void resetGameObject() {

    }

    public boolean deallocating;

    @Override
    public void update() {

        // endWave runs on every update, including while paused.
        HUDManager.endWave();

        // While not paused, the slot colour is picked afresh each update by the parity of a random
        // int: even gives scarlet, odd gives opaque white.
        if (!paused) {
            if (PlatformService.randomInt() % 2 == 0) {
                slot.getColor().set(Color.SCARLET);
            } else slot.getColor().set(1,1,1,1);
            animation.update();
        }
    }

    protected TestObj() {
        // Passes 0 to the GameObject constructor.
        super(0);
    }
}
