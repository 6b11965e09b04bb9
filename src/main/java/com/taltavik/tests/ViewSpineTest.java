/*
 * A view that shows one TestObj on a white background and drives it from input. A pointer press
 * moves the object to the pressed coordinates and unpauses it. Each onRefresh calls the object's
 * update, optionally after a blocking sleep while slow motion is toggled on. Every paint draws a
 * white rectangle and then the object. Teardown deallocates the object before the static cleanup.
 */
package com.taltavik.tests;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ViewSpineTest extends GameView implements AnimationEventListener {
    /**
     * Must be set before paint, onRefresh or onPointerDown run, since all three dereference it.
     */
    public TestObj obj;

    @Override
    public void onEnter() {

    }

    @Override
    public void paint(PolygonSpriteBatch ex, float dt) {
        // A 1000 by 1000 opaque white rectangle from the origin, so the object paints over a plain
        // backdrop.
        Bitmap.drawColoredPixel(ex, 0, 0, 1000, 1000, 255, 255, 255, 255);
        obj.paint(ex, Point.ZERO);
    }

    @Override
    public void render3D(ModelBatch ex) {

    }

    @Override
    public void render(PolygonSpriteBatch ex) {

    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {

    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
        Debug.logInfo("pointerPress: " + x + "  " + y);
        // Sends the object to the point where the pointer was pressed and resumes its animation.
        obj.moveTo(x, y);
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onRefresh() {
        // In slow motion, sleepThread(400) blocks before each update, which slows the object's
        // animation and colour flicker.
        if (slowMotion) {
            PlatformService.sleepThread(400);
        }
        obj.update();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int i, int j, String[] arr) {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String event) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {

    }

    @Override
    public void deallocate() {
        // The object is deallocated before DeallocateStatic.deallocateAll runs.
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    public boolean deallocating;

    @Override
    public void clearSubViews() {
        // The flag turns a nested call during this teardown into a no-op. It is reset at the end.
        if(deallocating) return;
        deallocating = true;

        if ( obj != null) {
            obj._deallocateClass();
        }
        obj = null;

        deallocating = false;
    }

    @Override
    public void onKeyEvent(int keyCode, int keyAction) {

    }

    public boolean slowMotion;

    @Override
    public void onKeyDown(int i) {

        // Key code 110 flips slowMotion on each press. Releasing the key has no effect.
        if (i == 110) {
            slowMotion = !slowMotion;
        }

    }

    @Override
    public void onKeyUp(int i) {

    }

    @Override
    public void onUpdateEnd() {

    }

    protected ViewSpineTest() {
        // Passes null to the GameView constructor.
        super(null);
    }
}
