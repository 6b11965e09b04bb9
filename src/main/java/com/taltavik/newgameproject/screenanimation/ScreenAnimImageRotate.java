/*
 * Transition that spins and shrinks a head image almost to nothing while four black rectangles
 * close in around it, then grows it back, spinning the other way, until it is large enough to
 * finish. update drives the angle and scale in states 0 and 2 and rebuilds the rectangles each
 * frame around a box of the scaled image size centred on screen. paint fills those rectangles at
 * alpha and draws the image over them. The last angle and scale go into statics shared by all
 * instances, and onStateChange for state 1 takes its angle from them.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;

public class ScreenAnimImageRotate extends ScreenAnim {

    /**
     * Zeroes the statics that carry angle and scale from one instance to the next.
     */
    public static void reset() {
        savedAngle = 0;
        savedScale = 0;
    }

    public boolean disposing = false;
    public static float savedAngle;
    public static float savedScale;

    public Bitmap headImage;
    public float scaleStep;
    public float angleStep;
    public float angle;
    public float scale;
    public float pivotX;
    public float pivotY;
    public float imageX;
    public float imageY;
    public float fadeRate;
    public int alpha;
    public Rect topRect, bottomRect, leftRect, rightRect;

    public ScreenAnimImageRotate() {
        super.setup();
        this.scaleStep = 0.032f;
        this.angleStep = 2.8f;
        this.angle = 0.0f;
        this.scale = 0.0f;
        this.animationType = 0;
    }

    @Override
    public void dispose() {
        if (disposing) return;
        disposing = true;
        if (headImage != null) headImage.dispose();
        headImage = null;
        if (topRect != null) topRect.dispose();
        topRect = null;
        if (bottomRect != null) bottomRect.dispose();
        bottomRect = null;
        if (leftRect != null) leftRect.dispose();
        leftRect = null;
        if (rightRect != null) rightRect.dispose();
        rightRect = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void deallocate() {
        headImage = null;
        Debug.logInfo("DISPOSED ScreenAnimImageRotate");
    }

    @Override
    public void initialize() {
        // Each initialize loads a new head bitmap; dispose disposes it, while deallocate only
        // drops the reference.
        headImage = new Bitmap("Images/GUI/playerDieScreen/head.png");
        setState(0);
        // These rectangles are built from the current imageX, imageY and scale fields, which are 0
        // before the first update. update rewrites all four with set on every call, so the values
        // here are replaced on the first update.
        float topX = -10;
        float topY = -10;
        float topWidth = GameManager.screenWidth + 20;
        float topHeight = imageY + 10;

        float scaledHeight = headImage.getHeight() * scale;
        float scaledWidth = headImage.getWidth() * scale;
        float space = 10;
        float bottomX = -space;
        float bottomY = imageY + scaledHeight - 2 * space;
        float bottomWidth = GameManager.screenWidth + space;
        float bottomHeight = GameManager.screenHeight - scaledHeight - imageY + space;

        float leftX = -space;
        float leftY = imageY - 2 * space;
        float leftWidth = imageX + space;
        float leftHeight = scaledHeight + space;

        float rightX = imageX + scaledWidth - 2 * space;
        float rightY = imageY - 2 * space;
        float rightWidth = GameManager.screenWidth - scaledWidth - imageX + space;
        float rightHeight = scaledHeight + space;

        topRect = new Rect(topX, topY, topWidth, topHeight);
        bottomRect = new Rect(bottomX, bottomY, bottomWidth, bottomHeight);
        leftRect = new Rect(leftX, leftY, leftWidth, leftHeight);
        rightRect = new Rect(rightX, rightY, rightWidth, rightHeight);
        completed = false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // The rectangles are filled black at the current alpha before the image is drawn, so the
        // image sits on top of their overlapping edges.
        Bitmap.fillRect(polygonSpriteBatch, topRect.getX(), topRect.getY(), topRect.getWidth(), topRect.getHeight(), 0, 0, 0, alpha);
        Bitmap.fillRect(polygonSpriteBatch, bottomRect.getX(), bottomRect.getY(), bottomRect.getWidth(), bottomRect.getHeight(), 0, 0, 0, alpha);
        Bitmap.fillRect(polygonSpriteBatch, leftRect.getX(), leftRect.getY(), leftRect.getWidth(), leftRect.getHeight(), 0, 0, 0, alpha);
        Bitmap.fillRect(polygonSpriteBatch, rightRect.getX(), rightRect.getY(), rightRect.getWidth(), rightRect.getHeight(), 0, 0, 0, alpha);
        Bitmap.drawBitmapFloat(polygonSpriteBatch, headImage, imageX, imageY, pivotX, pivotY, angle, scale, scale);
    }

    @Override
    public void onStateChange(int screenState) {
        if (screenState == 1) {
            // State 1 parks the scale at the same tiny value that state 0 stops below, and takes
            // its angle from savedAngle.
            scale = 0.000001f;
            angle = savedAngle;
        }

        if (screenState == 0) {
            angle = 0f;
            // State 0 starts at scale 2.0 and shrinks by 0.032 per update. The scale first falls
            // below 0.000001 on update 63 (2 - 63 * 0.032 = -0.016), and state 1 begins.
            scale = 2.00f;
            alpha = 0xff;
            fadeRate = 2.0f;
        }
    }

    @Override
    public void update() {
        switch (getState()) {
            case 0:
                angle += angleStep;
                scale -= scaleStep;
                if (scale < 0.000001f) setState(1);
                break;
            case 2:
                angle -= angleStep;
                // scaleStep itself grows by 0.003 each update, so growth speeds up. Starting from
                // 0.000001 with a step of 0.032, scale passes 6.5 on update 57 (about 6.61), and
                // state 3 begins.
                scale = scale + scaleStep;
                float scaleStep2 = 0.003f;
                scaleStep += scaleStep2;
                int maxScale = 7;
                float closeOff = 0.5f;
                if (scale >= (maxScale - closeOff)) setState(3);
                break;
        }

        alpha = alpha > 0xff ? 0xff : alpha;

        float scaledHeight = headImage.getHeight() * scale;
        float scaledWidth = headImage.getWidth() * scale;

        imageX = (GameManager.screenWidth / 2) - (headImage.getWidth() / 2);
        imageY = (GameManager.screenHeight / 2) - (headImage.getHeight() / 2);

        float scaledImageX = (GameManager.screenWidth / 2) - (scaledWidth / 2);
        float scaledImageY = (GameManager.screenHeight / 2) - (scaledHeight / 2);

        // The rectangles reach a quarter of the scaled width past the edges of the box, and never
        // less than 20. For a 200 by 200 head at scale 1 on an 800 by 480 screen, the box starts
        // at (300, 140) with an overlap of 50. That makes the top rectangle 190 high and the left
        // one 350 wide, and the right one starts at 450.
        float overlap = headImage.getWidth() * 0.25f * scale;
        float minOverlap = 20;
        if (overlap < minOverlap) overlap = minOverlap;

        pivotX = (headImage.getWidth() / 2);
        pivotY = (headImage.getHeight() / 2);

        float topX = -10;
        float topY = -10;
        float topWidth = GameManager.screenWidth + 20;
        float topHeight = scaledImageY + overlap;
        topRect.set(topX, topY, topWidth, topHeight);

        //Bottom
        float bottomX = -10;
        float bottomY = (scaledImageY + scaledHeight) - overlap;
        float bottomWidth = GameManager.screenWidth + 10;
        float bottomHeight = (GameManager.screenHeight - scaledHeight - scaledImageY) + overlap + 10;
        bottomRect.set(bottomX, bottomY, bottomWidth, bottomHeight);

        //Left
        float leftX = -10;
        float leftY = scaledImageY - 20;
        float leftWidth = scaledImageX + overlap;
        float leftHeight = scaledHeight + 20;
        leftRect.set(leftX, leftY, leftWidth, leftHeight);

        //Right
        float rightX = scaledImageX + scaledWidth - overlap;
        float rightY = scaledImageY - 20;
        float rightWidth = GameManager.screenWidth - scaledWidth - scaledImageX + overlap + 10;
        float rightHeight = scaledHeight + 20;

        rightRect.set(rightX, rightY, rightWidth, rightHeight);

        // Saved after every update, so a later state 1, in this instance or another, restarts from
        // the last angle.
        savedAngle = angle;
        savedScale = scale;
    }
}
