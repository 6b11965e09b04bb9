/*
 * Slows or speeds up the game for debugging: key code 110 toggles slow motion, 111 toggles fast
 * forward, and onRefresh applies whichever are on. Both modes can run together, and disabling the
 * controller clears both.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class DebugSpeedController extends DebugView {
    public static DebugSpeedController instance;
    public static DebugSpeedController getInstance(){
        if(instance == null){
            instance = new DebugSpeedController();
        }
        return instance;
    }

    public boolean slowMotion,fastForward;
    public int slowDelay = 400;
    public int fastDelay = 80;

    @Override
    public void paint(PolygonSpriteBatch gl, float deltaTime) {
    }


    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch gl) {
    }


    @Override
    public void onEnter() {

    }

    @Override
    public void onPointerDrag(int ptr, int x, int y) {

    }

    @Override
    public void onPointerDown(int ptr, int x, int y) {

    }

    @Override
    public void onPointerUp(int ptr, int x, int y) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onRefresh() {
        // Slow motion blocks the refresh thread for 450 ms on each refresh, capping the loop at
        // just over two refreshes per second.
        if(slowMotion){
            PlatformService.sleepThread(450);
        }

        if(fastForward){
            // Fast forward runs the current view's onRefresh two more times per call, so together
            // with the main refresh the game advances three steps.
            for(int i=0; i<2; i++){
                GameGDX.instance.gameManager.currentView.onRefresh(); //call updates extra times during each main refresh
            }
        }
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
        slowMotion = fastForward = false;
    }

    @Override
    public void deallocate() {

    }

    public boolean releasing = false;
    @Override
    public void clearSubViews() {
        // The releasing flag makes a nested call from the base clearSubViews return at once.
        if(releasing){return;}
        releasing = true;
        super.clearSubViews();
        releasing = false;
    }

    @Override
    public void onKeyEvent(int c, int k) {

    }

    @Override
    public void onKeyDown(int c) {
        if(c == 110){
            slowMotion = !slowMotion;
        } else if (c == 111) {
            fastForward = !fastForward;
        }
    }

    @Override
    public void onKeyUp(int c) {

    }

    @Override
    public void onUpdateEnd() {

    }


}
