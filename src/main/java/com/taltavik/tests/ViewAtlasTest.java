/*
 * A GameView in which nearly every input, render and lifecycle callback is empty or only forwards
 * to the superclass. The only state is the atlasRegions array and a deallocating flag. deallocate
 * first clears the sub views, which drops atlasRegions, and then calls
 * DeallocateStatic.deallocateAll.
 */
package com.taltavik.tests;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;

public class ViewAtlasTest extends GameView {
    /**
     * Untyped libGDX Array, which only clearSubViews touches.
     */
    public Array atlasRegions;

    @Override
    public void onEnter() {
    }

    @Override
    public void onResume() {
        super.onResume();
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
    public void onPointerDrag(int i, int i1, int i2) {

    }

    @Override
    public void onPointerDown(int i, int i1, int i2) {

    }

    @Override
    public void onPointerUp(int i, int i1, int i2) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void setPendingScreen(int pendingScreenID) {
        super.setPendingScreen(pendingScreenID);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onCommand(int i, int i1, String[] strings) {

    }

    /**
     * Sub views are cleared before the static teardown, so the atlasRegions reference is dropped
     * first.
     */
    @Override
    public void deallocate() {
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    public boolean deallocating;

    @Override
    public void clearSubViews() {
        // Returns early whenever the deallocating flag is set. Otherwise it drops atlasRegions and
        // leaves the flag false.
        if(deallocating) return;

        atlasRegions = null;

        deallocating = false;
    }

    @Override
    public void onTextInput(String s) {
        super.onTextInput(s);
    }

    @Override
    public void onTextSubmit(String s) {
        super.onTextSubmit(s);
    }

    @Override
    public int getPreviousScreenId() {
        return super.getPreviousScreenId();
    }

    @Override
    public void onKeyEvent(int i, int i1) {

    }

    @Override
    public void onKeyDown(int i) {

    }

    @Override
    public void onKeyUp(int i) {

    }

    @Override
    public void onUpdateEnd() {

    }

    protected ViewAtlasTest() {
        // Passes null to the GameView constructor.
        super(null);
    }
}
