/*
 * Records and draws position markers for a static target object: pressing key 153 appends the
 * target's current position to markers, and paint draws each marker as a small filled rectangle
 * shifted by the map's paint offset. Releasing key 153 more than 2000 ms after the last press
 * clears the list. clearSubViews disposes and drops the marker points, and deallocate runs that
 * teardown before DeallocateStatic.deallocateAll.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class DebugPositionMarker extends GameView
{
    /**
     * Object whose position key 153 samples; it must be set before that key is pressed.
     */
    public static GameObject targetObject = null;

    public ArrayList<Point> markers;
    /**
     * Time of the last key-153 press, used by onKeyUp to detect a long hold.
     */
    public long pressTime;

    protected DebugPositionMarker()
    {
        super(null);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float dt)
    {
        for(int i = 0; markers != null && i < markers.count(); i++)
        {
            // Markers hold map positions, so the map's paintOffset is subtracted to get drawing
            // coordinates.
            Bitmap.fillRect(polygonSpriteBatch, markers.get(i).x - PolygonMap.getInstance().paintOffset.x, markers.get(i).y - PolygonMap.getInstance().paintOffset.y, 10.0f, 10.0f, 255, 0, 0, 255);
        }
    }

    @Override
    public void render3D(ModelBatch m) {

    }

    @Override
    public void render(PolygonSpriteBatch g)
    {

    }

    @Override
    public void onEnter()
    {

    }

    @Override
    public void onPointerDrag(int x, int y, int p)
    {

    }

    @Override
    public void onPointerDown(int x, int y, int p)
    {

    }

    @Override
    public void onPointerUp(int x, int y, int p)
    {

    }

    @Override
    public void onExit()
    {

    }

    @Override
    public void onRefresh()
    {

    }

    @Override
    public void onMessage(String message)
    {

    }

    @Override
    public void onCommand(int command, int action, String[] args)
    {

    }

    @Override
    public void deallocate()
    {
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }


    public boolean isDeallocating = false;
    @Override
    public void clearSubViews()
    {
        if (isDeallocating)
        {
            return;
        }
        isDeallocating = true;
        if (markers != null) {
            // Each non-null point is disposed before the list is cleared and released; the flag
            // keeps a nested call from repeating this.
            for (int i = 0; i < markers.count(); i++) {
                if (markers.get(i) != null) {
                    markers.get(i).dispose();
                }
            }
            markers.clear();
        }
        markers = null;
        isDeallocating = false;
    }

    @Override
    public void onKeyEvent(int key, int type) {

    }

    @Override
    public void onKeyDown(int key)
    {
        if (key == 153)
        {
            pressTime = PlatformService.getCurrentTimeMillis();
            markers.add(new Point(targetObject.position.x, targetObject.position.y));
        }
    }

    @Override
    public void onKeyUp(int key)
    {
        // Example: a press at time t and a release at t + 2500 ms clear all markers, including the
        // one just added; a release at t + 1500 ms keeps them.
        if ((PlatformService.getCurrentTimeMillis() - pressTime) > 2000 && key == 153)
        {
            markers.clear();
        }
    }

    @Override
    public void onUpdateEnd()
    {

    }
}
