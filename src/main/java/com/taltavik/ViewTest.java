/*
 * Plugs into GameView's lifecycle with no state of its own; apart from the two hooks its class
 * comment names, every draw, input, message and lifecycle method is an empty override, so the view
 * draws nothing itself and ignores keys, drags and presses.
 */
package com.taltavik;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;

/**
 * A test view whose only behaviour is to show view 500 on release and print a line on refresh.
 */
public class ViewTest extends GameView {

    public ViewTest() {
        super("");
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {


    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onPointerDrag(int i, int i1, int i2) {

    }

    @Override
    public void onPointerDown(int i, int i1, int i2) {

    }

    /**
     * The pointer index and coordinates are ignored, so a release anywhere opens view 500.
     */
    @Override
    public void onPointerUp(int p, int i, int i1) {
        // This runs on every release, not just once.
        Game.showViewAtCenter(500);


    }

    @Override
    public void onExit() {

    }

    @Override
    public void onRefresh() {
        // Prints to standard output rather than through Debug.log.
        System.out.println("VIEW TEST!");
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int command, int value, String[] args) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onKeyEvent(int i, int i1) {

    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onUpdateEnd() {

    }
}
