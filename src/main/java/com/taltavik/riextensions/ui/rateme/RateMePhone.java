/*
 * A GameView with no behaviour: every input and back handler returns false, and draw, update and
 * deallocate do nothing. Its protected constructor passes a null name and 0 to GameView.
 */
package com.taltavik.riextensions.ui.rateme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.GameView;

public class RateMePhone extends GameView {

    protected RateMePhone(){
        super(null, 0, null);
    }

    @Override
    public boolean onKeyDown(int i) {
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean onKeyUp(int i) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public boolean onTouchDown(int i, float v, float v1) {
        return false;
    }

    @Override
    public boolean onTouchUp(int i, float v, float v1) {
        return false;
    }

    @Override
    public void updateView() {

    }
}
