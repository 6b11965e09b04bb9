/*
 * Provides a free camera: key 159 toggles a scroll mode in which a FreeScrollObject is created at
 * the player's position, added to the map's entity list and made the camera target, and toggling
 * off removes it and retargets the camera to the player. While scrolling, key presses and releases
 * are forwarded to FreeScrollObject, and key 160 moves the player to the scroll object and ends
 * the mode. Pointer presses in fixed screen regions become key presses 114 to 117, and any release
 * sends key-ups for all four, so touch input runs through the same key path.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.views.ViewGameplay;

public class DebugFreeScroller extends DebugView
{
    /**
     * Object the camera follows while scrolling; replaced each time scrolling is switched on.
     */
    public static FreeScrollObject scrollObject = null;
    public static boolean isScrolling = false;
    public static DebugFreeScroller instance = null;
    public boolean isUpdating = false;

    public static DebugFreeScroller getFreeScroller()
    {
        if (instance == null)
        {
            instance = new DebugFreeScroller();
        }
        return instance;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float deltaTime)
    {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch g)
    {

    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onPointerDrag(int x, int y, int pointer)
    {

    }

    @Override
    public void onPointerDown(int pointer, int x, int y)
    {
        // Trace: a press at (400, 240) while scrolling teleports the player, which clears
        // isScrolling, and then also matches the last branch below; that key 115 is not forwarded
        // because scrolling has already stopped.
        if (isScrolling && x > 350 && x < 450 && y > 200 && y < 280)
        {
            teleportPlayerToScroller();
        }
        // Regions in screen pixels: the left strip x < 100 and the right strip x > 700 within y
        // 200..280 send 116 and 117; the centre column x 350..450 sends 114 above y 100 and 115
        // below it, and exactly y = 100 sends nothing.
        if (x < 100 && y > 200 && y < 280)
        {
            onKeyDown(116);
        }
        else if (x > 700 && y > 200 && y < 280)
        {
            onKeyDown(117);
        }
        else if (x > 350 && x < 450 && y < 100)
        {
            onKeyDown(114);
        }
        else if (x > 350 && x < 450 && y > 100)
        {
            onKeyDown(115);
        }
    }

    @Override
    public void onPointerUp(int x, int y, int pointer) {

        // A release lets go of all four direction keys, so the scroll object moves only while the
        // pointer is down.
        onKeyUp(116);
        onKeyUp(117);
        onKeyUp(114);
        onKeyUp(115);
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

    /**
     * isScrolling is not changed here, so callers clear it themselves, as teleportPlayerToScroller
     * and the toggle in onKeyDown do.
     */
    public final void removeScrollObject()
    {
        PolygonMap.getInstance().allEntities.remove(DebugFreeScroller.scrollObject);
        CameraController.setTarget(ViewGameplay.player);
    }

    public final void teleportPlayerToScroller()
    {
        ViewGameplay.player.position.x = DebugFreeScroller.scrollObject.position.x;
        ViewGameplay.player.position.y = DebugFreeScroller.scrollObject.position.y;

        DebugFreeScroller.isScrolling = false;

        removeScrollObject();
    }

    @Override
    public void deallocate()
    {

    }

    @Override
    public void clearSubViews()
    {
        if (isUpdating)
        {
            return;
        }
        isUpdating = true;
        super.clearSubViews();
        isUpdating = false;
    }

    @Override
    public void onKeyEvent(int key, int type) {

    }

    @Override
    public void onKeyDown(int key)
    {
        // The toggle is handled before the other checks, so the press that switches scrolling on
        // is itself forwarded to FreeScrollObject.onKeyPressed below.
        if ( key == 159)
        {
            DebugFreeScroller.isScrolling = !DebugFreeScroller.isScrolling;

            if (DebugFreeScroller.isScrolling)
            {
                scrollObject = new FreeScrollObject(ViewGameplay.player.position.x, ViewGameplay.player.position.y);
                PolygonMap.getInstance().allEntities.add(scrollObject);
                CameraController.setTarget(scrollObject);
            }
            else
            {
                removeScrollObject();
            }
        }

        int RESET_POS = 160;
        if (DebugFreeScroller.isScrolling && key == RESET_POS)
        {
            teleportPlayerToScroller();
        }

        if (DebugFreeScroller.isScrolling)
        {
            FreeScrollObject.onKeyPressed(key);
        }
    }

    @Override
    public void onKeyUp(int key)
    {
        // Releases reach FreeScrollObject only while scrolling, matching the presses forwarded in
        // onKeyDown.
        if (isScrolling)
        {
            FreeScrollObject.onKeyReleased(key);
        }
    }

    @Override
    public void onUpdateEnd()
    {

    }
}
