/*
 * Draws a decoration polygon with additive blending.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Light mesh placed in the map: a decoration polygon whose colours are added to what is already
 * drawn beneath it, so it brightens the scene instead of covering it.
 */
public class StaticLight extends DecorationPolygon {

    public StaticLight(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point paintOffset) {
        // The batch's blend functions are saved, so sprites drawn after the light keep whatever
        // blending was set before.
        int src = polygonSpriteBatch.getBlendSrcFunc();
        int dst = polygonSpriteBatch.getBlendDstFunc();
        // SRC_ALPHA, ONE adds the colour times its alpha to what is already there: a red light at
        // half alpha adds 0.5 red, and black adds nothing. libGDX flushes the batch when the
        // function changes, so each light costs a flush before and after.
        polygonSpriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        super.paint(polygonSpriteBatch, paintOffset);
        polygonSpriteBatch.setBlendFunction(src, dst);
    }
}
