/*
 * A GUI sub-view that draws nothing and handles no input: every touch and key method returns false
 * or does nothing. getInstance lazily creates one shared instance with screen id 4, and
 * attachIfNeeded adds it to GameManager.currentView when no sub-view there carries the same screen
 * id.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.platform.ArrayList;

public class BlankGUIView extends GuiSubGameView
{
    public static BlankGUIView instance;
    public BlankGUIView(int screenId)
    {
        super("");
        this.screenId=screenId;
    }
    /**
     * Created on first call and reused afterwards, so every caller shares the same screen id 4
     * view.
     */
    public static BlankGUIView getInstance()
    {
        if(instance==null)
        {
            instance=new BlankGUIView(4);
        }
        return instance;
    }
    /**
     * Returning false from the input callbacks reports the event as not consumed.
     */
    @Override
    public boolean onKeyDown2(int key)
    {
        return false;
    }

    @Override
    public boolean onKeyUp2(int key)
    {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, float deltaTime)
    {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch batch)
    {

    }

    @Override
    public boolean onTouchDown(int pointerId, int x, int y) {
        return false;
    }

    @Override
    public boolean onTouchUp(int pointerId, int screenX, int screenY) {
        return false;
    }

    @Override
    public void onEnter()
    {

    }

    @Override
    public void onPointerDrag(int screenX, int screenY, int id) {

    }

    @Override
    public void onPointerDown(int screenX, int screenY, int id) {

    }

    @Override
    public void onPointerUp(int screenX, int screenY, int id) {

    }

    @Override
    public void onExit()
    {

    }

    @Override
    public void deallocate()
    {

    }

    @Override
    public void onKeyEvent(int pressedKeyCode, int pressedKeyID) {

    }

    @Override
    public void onKeyDown(int pressedKeyCode) {

    }

    @Override
    public void onKeyUp(int releasedKeyCode) {

    }

    @Override
    public void onRefresh()
    {

    }

    @Override
    public void onUpdateEnd()
    {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int cmd, int i1, String[] args) {

    }

    /**
     * Matching is by screenId, not identity, so any other sub-view with the same id counts as
     * attached. With no current view it reports true, which makes attachIfNeeded do nothing.
     */
    public boolean isAttached()
    {
        GameView currentView = GameManager.currentView;
        if(currentView==null)
        {
            return true;
        }
        ArrayList subViews=currentView.getSubViews();
        for (int i = 0; i < subViews.count(); i++) {
            if (((GuiSubGameView) subViews.get(i)).screenId == this.screenId) {
                return true;
            }
        }
        return false;
    }
    public void attachIfNeeded()
    {
        if(!isAttached())
        {
            GameManager.currentView.addGuiView(this);
        }
    }
}
