/*
 * Logs every key press and release through Debug.logInfo, naming four key codes and printing any
 * other as its number.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class DebugKeyLogger extends DebugView
{
    public boolean isDeallocating;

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

    /**
     * Maps 150, 114, 117 and 116 to A, UP, RIGHT and LEFT; any other key becomes its decimal text,
     * so key 200 is logged as "200 Pressed".
     */
    public final String keyName(int key)
    {
        String name = "";

        switch (key)
        {
            case 150:
                name = "A";
                break;
            case 114:
                name = "UP";
                break;
            case 117:
                name = "RIGHT";
                break;
            case 116:
                name = "LEFT";
                break;
            default:
                name = key + "";
                break;
        }

        return name;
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
    public void onKeyEvent(int key, int type) {

    }

    @Override
    public void onKeyDown(int key) {
        Debug.logInfo(keyName(key) + " Pressed");
    }

    @Override
    public void onKeyUp(int key) {
        Debug.logInfo(keyName(key) + " Released");
    }

    @Override
    public void onUpdateEnd() {

    }
}
