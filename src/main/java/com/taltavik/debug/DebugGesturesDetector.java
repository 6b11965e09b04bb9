/*
 * Turns runs of key events into debug toggles: onKeyEvent adds each key code to a running sum,
 * restarting the sum after more than tapTimeoutMs between events. When the sum equals one of four
 * fixed values it flips log buffering, fast forward or slow motion, or shows the on-screen
 * keyboard, and then restarts the sum. getGesturesDetector creates the single instance and
 * initialises platform gestures if GameGDX has none yet.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class DebugGesturesDetector extends DebugView
{
    public static DebugGesturesDetector instance = null;
    /**
     * Running sum of key codes, not a count of taps.
     */
    public int tapCount;
    public long lastTapTime;
    public final int tapTimeoutMs = 1000;
    public boolean isDeallocating = false;

    public DebugGesturesDetector()
    {

    }

    public static DebugGesturesDetector getGesturesDetector()
    {
        if (instance == null)
        {
            instance = new DebugGesturesDetector();
            if (GameGDX.instance.gesture == null)
            {
                PlatformService.initGestures();
            }
        }

        return instance;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void render3D(ModelBatch m) {

    }

    @Override
    public void render(PolygonSpriteBatch g) {

    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onPointerDrag(int x, int y, int pointer)
    {

    }

    @Override
    public void onPointerDown(int x, int y, int pointer)
    {

    }

    @Override
    public void onPointerUp(int x, int y, int pointer)
    {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int command, int action, String[] args)
    {

    }

    @Override
    public void onEnable(String e) {

    }

    @Override
    public void onDisable(String e) {

    }

    @Override
    public void deallocate()
    {

    }

    @Override
    public void clearSubViews()
    {
        // Guard flag: a nested clearSubViews call made while the parent's teardown is running
        // returns at once.
        if (isDeallocating)
        {
            return;
        }
        isDeallocating = true;
        super.clearSubViews();
        isDeallocating = false;
    }

    @Override
    public void onKeyEvent(int key, int type)
    {
        long time = PlatformService.getCurrentTimeMillis();

        // The gap is measured from the previous event: events at 0 ms and 900 ms are summed
        // together, events at 0 ms and 1500 ms start separate sums, so a steady stream keeps one
        // sum going.
        if (time - lastTapTime > tapTimeoutMs)
        {
            tapCount = 0;
        }
        lastTapTime = time;

        // key codes typed within the timeout are summed; certain sums toggle debug features
        tapCount += key;

        // Example: key events 180 then 180 within a second give 360 and toggle buffering. A sum
        // that misses all four values is not reset here, so it clears only after the timeout.
        switch (tapCount) {
            case 360:
                DebugLogger.getLogger().isBuffering = !DebugLogger.getLogger().isBuffering;
                Debug.logInfo("log buffering: " + DebugLogger.getLogger().isBuffering);
                tapCount = 0;
                break;
            case 357:
                DebugSpeedController.getInstance().fastForward = !DebugSpeedController.getInstance().fastForward;
                tapCount = 0;
                break;
            case 354:
                DebugSpeedController.getInstance().slowMotion = !DebugSpeedController.getInstance().slowMotion;
                tapCount = 0;
                break;
            case 242:
                Gdx.input.setOnscreenKeyboardVisible(true);
                Debug.logInfo("showing keyboard");
                tapCount = 0;
                break;
        }
    }

    @Override
    public void onKeyDown(int key) {

    }

    @Override
    public void onKeyUp(int key) {

    }

    @Override
    public void onUpdateEnd() {

    }
}
