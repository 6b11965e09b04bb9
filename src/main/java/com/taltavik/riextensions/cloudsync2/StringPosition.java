package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.multispine.ri_spine.BoneRI;

/**
 * Text drawn either as a wrapped box, centered on a bone, or centered at x,y, in that priority.
 */
public class StringPosition{
    public TextBox textBox; //for multi line
    public String text; //for single line
    public BoneRI bone;
    public GameFont font;
    public ColorRGBA color;
    public float x,y;
    public float scale=1f;

    public StringPosition(String text){
        this.text=text;
    }

    public void layoutTextBox(float width,int lineSpace){
        // Needs font, bone and text set first; wraps centered and top aligned at this scale,
        // the bone's scale is applied when drawn on the bone.
        textBox=new TextBox(font, (int) width,text, 1,4, scale,lineSpace,null,null);
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch, float scale){

         if (textBox!=null) {
             textBox.drawOnBone(polygonSpriteBatch, bone, scale, color);
         }else if(bone!=null){
             // Position comes from the bone each frame, so x and y are ignored here.
             font.drawCenteredColored(polygonSpriteBatch,text,bone.getWorldX(),bone.getWorldY(),this.scale*scale*bone.getScaleX(),color);
         }else {
             font.drawCenteredColored(polygonSpriteBatch,text, x,y,scale*this.scale,color);
         }

    }
}
