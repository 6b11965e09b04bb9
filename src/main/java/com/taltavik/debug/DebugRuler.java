/*
 * Measures distances on screen for debugging. A press sets the first point, dragging moves the
 * second point, and releasing clears both. Each render draws 3-pixel guide lines through each
 * point across the whole screen and prints its screen and world coordinates. Once both points
 * exist, it joins them with a red line labelled with the screen and world distances. The pointer
 * handlers and render share the two public point fields, and one lazily created instance is
 * reached through getInstance.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;

public class DebugRuler extends DebugView {
    public Point firstPoint,secondPoint;
    public static DebugRuler instance;
    /**
     * Creates the shared ruler on the first call; later calls return the same object.
     */
    public static DebugRuler getInstance(){
        if(instance == null){
            instance = new DebugRuler();
        }
        return instance;
    }

    @Override
    public void paint(PolygonSpriteBatch gl, float deltaTime) {
    }


    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch gl) {
        // Any exception from drawing or coordinate conversion is printed and swallowed, so the
        // rest of the frame still renders.
        try {


        if (firstPoint != null) {

            // A horizontal and a vertical 3-pixel band span the full screen width and height and
            // cross at the first point.
            Bitmap.fillRect(gl, 0, firstPoint.y, GameManager.screenWidth, 3, 150, 110, 0, 255);
            Bitmap.fillRect(gl, firstPoint.x, 0, 3, GameManager.screenHeight, 150, 110, 0, 255);
            Bitmap.drawPixelAtPoint(gl, firstPoint);
            Bitmap.drawString(gl,"sc: " + firstPoint, firstPoint.x, firstPoint.y);
            // World coordinates come from Debug's screen-to-world conversion and sit in green 20
            // pixels below the screen label.
            Bitmap.drawFontColored(gl,"wo: (" + Debug.screenToWorldX(firstPoint.x) + "," + Debug.screenToWorldY(firstPoint.y)+")", firstPoint.x, firstPoint.y + 20, 0,255,0,255);

            if (secondPoint != null) {

                Bitmap.fillRect(gl, 0, secondPoint.y, GameManager.screenWidth, 3, 150, 110, 0, 255);
                Bitmap.fillRect(gl, secondPoint.x, 0, 3, GameManager.screenHeight, 150, 110, 0, 255);
                Bitmap.drawPixelAtPoint(gl, secondPoint);

                Bitmap.drawLine(gl, firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y, 2, 255, 0, 0, 255);

                // The second point's labels stack from 60 pixels above it down to 30 pixels below
                // it, so they stay apart from the first point's labels unless the points are
                // close.
                Bitmap.drawStringAtOffset(gl,"screen dist: " + Utility.pointDistance(firstPoint, secondPoint), secondPoint.x, secondPoint.y - 60, Point.ZERO);
                Bitmap.drawStringAtOffset(gl,"sc: " + secondPoint, secondPoint.x, secondPoint.y - 30, Point.ZERO);
                Bitmap.drawFontColored(gl,"wo: (" + Debug.screenToWorldX(secondPoint.x) + "," + Debug.screenToWorldY(secondPoint.y)+")", secondPoint.x, secondPoint.y, 0,255,0,255);
                // World distance is measured between the two converted points rather than derived
                // from the screen distance.
                Bitmap.drawFontColored(gl,"world dist: " + Utility.distance(Debug.screenToWorldX(secondPoint.x),Debug.screenToWorldY(secondPoint.y),Debug.screenToWorldX(firstPoint.x),Debug.screenToWorldY(firstPoint.y)),secondPoint.x, secondPoint.y + 30,0,255,0,255);

            }
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onPointerDrag(int ptr, int x, int y) {
        // A drag creates both points if missing and moves only the second point to the touch; the
        // first keeps its last value.
        if(firstPoint == null){firstPoint = new Point();}
        if(secondPoint == null){secondPoint = new Point();}
        secondPoint.x = x;
        secondPoint.y = y;
    }

    @Override
    public void onPointerDown(int ptr, int x, int y) {
        // A press places a fresh first point, so the first point marks where the press was and the
        // second where the drag is.
        firstPoint = new Point();
        firstPoint.x = x;
        firstPoint.y = y;
    }

    @Override
    public void onPointerUp(int ptr, int x, int y) {
        // A release clears both points, hiding the ruler until the next press.
        firstPoint = secondPoint = null;
    }

    @Override
    public void onExit() {

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onCommand(int cat, int cmd, String[] args) {

    }

    @Override
    public void onEnable(String args) {

    }

    @Override
    public void onDisable(String args) {

    }

    @Override
    public void deallocate() {

    }


    public boolean releasing = false;

    @Override
    public void clearSubViews() {
        // The releasing flag guards re-entry: if super.clearSubViews leads back here, the nested
        // call returns at once instead of disposing the points again.
        if(releasing){return;}
        releasing = true;
        // Points are disposed before being dropped, and render skips null points, so the ruler
        // stays hidden until the next press.
        if(firstPoint != null){firstPoint.dispose();}
        firstPoint = null;
        if(secondPoint != null){secondPoint.dispose();}
        secondPoint = null;
        super.clearSubViews();
        releasing = false;
    }

    @Override
    public void onKeyEvent(int c, int k) {

    }

    @Override
    public void onKeyDown(int c) {

    }

    @Override
    public void onKeyUp(int c) {

    }

    @Override
    public void onUpdateEnd() {

    }
}
