/*
 * A screen GUI element with a rectangular hit area, drawn as nothing, as one bitmap, as a cycling
 * set of bitmaps, or as a text label, depending on type. The static factories build on one
 * another: createRegion sets the size and position, createSingleFrame adds one bitmap, and
 * createMultiFrame swaps in a frame array. setPosition derives the left, right, top and bottom
 * bounds from the size and scales, and contains and renderDebug use those bounds. As a
 * SelectableButton, its setScale changes only zoom, which affects drawing but not hit-testing.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;

public class GUIObject implements SelectableButton {

    public int width;
    public int height;
    /**
     * These bounds are recomputed only in setPosition, so width and scale must be set before the
     * element is positioned.
     */
    public float left, right, top, bottom;
    public int frameIndex;
    public Bitmap frames[];
    /**
     * Set by the factories: 0 region, 1 single bitmap, 2 multi-frame, 3 text label.
     */
    public short type;
    public boolean visible;
    public String text;
    public float posX, posY;
    /**
     * scale affects both the bounds and drawing, innerScale only the bounds, and zoom only
     * drawing.
     */
    public float scale = 1, innerScale = 1;
    public float zoom = 1;
    public GUIObjectEventListener listener;
    public boolean disposing = false;
    public int objectId;

    public GUIObject(int id) {
        this.objectId = id;
        listener = null;
    }

    public static GUIObject createFromBitmap(int id, float x, float y, Bitmap bitmap) {
        return createSingleFrame(id, x, y, bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    public static GUIObject createSingleFrame(int id, float x, float y, Bitmap frame, float width, float height) {
        // Bounds are computed at the default scale of 1.
        GUIObject button = createRegion(id, x, y, width, height);
        button.frames = new Bitmap[1];
        button.frames[0] = frame;
        button.frameIndex = 0;
        button.type = 1;
        // Makes the element visible, overriding createRegion's invisible default.
        button.visible = true;
        return button;
    }

    public static GUIObject createLabel(int id, String text, int x, int y, int width, int height) {
        return createLabelScaled(id, text, x, y, width, height, 1.0f);
    }

    public static GUIObject createLabelScaled(int id, String text, int x, int y, int width, int height, float scale) {
        GUIObject gui = new GUIObject(id);
        gui.scale = scale;
        // For example, width 100 at scale 1.5 gives 150; the cast drops any fraction.
        gui.width = (int) (((float) width) * scale);
        gui.height = (int) (((float) height) * scale);
        // Positioned after the size and scale are set; at x 550 with width 100 and scale 1, left
        // is 500 and right is 600.
        gui.setPosition(x, y);
        gui.type = 3;
        gui.visible = true;
        gui.text = text;
        return gui;
    }

    public static GUIObject createAnimated(int id, int x, int y, Bitmap[] frames) {
        // The size comes from the first frame, so an empty array throws here.
        GUIObject gui = createMultiFrame(id, x, y, frames, frames[0].getWidth(), frames[0].getHeight());
        gui.scale = 1;
        return gui;
    }

    public static GUIObject createAnimatedScaled(int id, int x, int y, Bitmap[] frames, float scale) {
        GUIObject gui = createMultiFrame(id, x, y, frames, frames[0].getWidth(), frames[0].getHeight());
        gui.scale = scale;
        // Positioned again because the new scale changes the bounds; createAnimated skips this
        // since 1 is already the default scale.
        gui.setPosition(x, y);
        return gui;
    }

    public static GUIObject createMultiFrame(int id, int x, int y, Bitmap[] frames, float width, float height) {
        // A null bitmap is passed through and then replaced by the whole array.
        GUIObject button = createSingleFrame(id, x, y, null, width, height);
        button.frames = frames;
        button.frameIndex = 0;
        button.type = 2;
        return button;
    }

    public static GUIObject createRegion(int id, float x, float y, float width, float height) {
        GUIObject button = new GUIObject(id);
        button.width = (int) width;
        button.height = (int) height;
        button.setPosition(x, y);
        button.type = 0;
        // Regions stay invisible, so contains is false for them until visible is set.
        button.visible = false;
        return button;
    }

    public void render(PolygonSpriteBatch g, float alpha) {
        // Regions are never drawn, hidden elements are skipped, and labels go to renderDebug; only
        // types 1 and 2 reach the bitmap draw.
        if (type == 0) {
            return;
        }

        if (!visible) {
            return;
        }

        if (type == 3) {
            renderDebug(g);
            return;
        }

        // Drawn centred on posX and posY, with the rotation origin at the bitmap's centre: a 64 px
        // wide frame at posX 200 starts at x 168.
        Bitmap.drawBitmapRotated(g, frames[frameIndex],
                (int) posX - frames[frameIndex].getWidth() / 2,
                (int) posY - frames[frameIndex].getHeight() / 2,
                frames[frameIndex].getWidth() / 2,
                frames[frameIndex].getHeight() / 2,
                0,
                (scale) * zoom,
                (scale) * zoom,
                alpha);

    }

    /**
     * Skips the type and visibility checks and always draws fully opaque; a factor of -1 mirrors
     * the bitmap about its centre.
     */
    public void renderFlipped(PolygonSpriteBatch g, float scaleX, float scaleY, boolean flipX, boolean flipY) {

        int flipXFactor = 1;
        int flipYFactor = 1;

        if (flipX) {
            flipXFactor = -1;
        }
        if (flipY) {
            flipYFactor = -1;
        }

        Bitmap.drawBitmapRotated(g, frames[frameIndex],
            (int) posX - frames[frameIndex].getWidth() / 2,
            (int) posY - frames[frameIndex].getHeight() / 2,
            frames[frameIndex].getWidth() / 2,
            frames[frameIndex].getHeight() / 2,
            0,
            flipXFactor * scaleX * zoom,
            flipYFactor * scaleY * zoom,
            255);
    }

    public void draw(PolygonSpriteBatch g) {
        render(g, 255);
    }

    public void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;

        // Half-extents use all three factors, so width 100 at scale 2 with innerScale 0.5 gives a
        // half-width of 50. Top is the smaller y value.
        left = x - ((width * scale * innerScale) / 2);
        right = x + ((width * scale * innerScale) / 2);
        top = y - ((height * scale * innerScale) / 2);
        bottom = y + ((height * innerScale * scale) / 2);
    }

    public void setScale2(float s) {
        // Bounds are not recomputed here.
        scale = s;
    }

    public void nextFrame() {
        // Labels toggle frameIndex between 0 and 1, and renderDebug fills the box green at 1.
        if (type == 3) {
            frameIndex++;
            if (frameIndex > 1) {
                frameIndex = 0;
            }
        }
        if (type == 2) {
            frameIndex++;
            // Multi-frame elements wrap back to the first bitmap.
            if (frameIndex >= frames.length) {
                frameIndex = 0;
            }
        }
    }

    public void refresh() {

    }

    @Override
    public void reset() {
        // Resetting sends onReleased to the listener, if there is one.
        if (listener != null) {
            listener.onReleased(this);
        }
    }

    @Override
    public void setScale(float value) {
        zoom = value;
    }

    @Override
    public void setSelected(boolean selected) {
        // Any selection change returns zoom to 1, whatever the argument.
        zoom = 1.0f;
    }

    @Override
    public float getDistance() {
        return 0.0f;
    }

    public void deallocate() {
        // Disposal errors are swallowed; an error part-way stops the loop, but frames is still
        // cleared.
        try {
            if (frames != null) {
                for (int i = 0; i < frames.length; i++) {
                    frames[i].dispose();
                }
            }
        } catch (Exception e) {

        }
        frames = null;
    }

    @Override
    public boolean isAlwaysVisible() {
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public float getY() {
        return posY;
    }

    @Override
    public void setState(int type) {
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public float getX() {
        return posX;
    }

    @Override
    public boolean isDisabled() {
        // Disabled means not visible.
        return visible == false;
    }

    public void disposeAll() {
        // Re-entry is blocked by the disposing flag. Unlike deallocate, this also drops the
        // listener and does not catch disposal errors.
        if (disposing) {
            return;
        }
        disposing = true;
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                frames[i].dispose();
            }
        }
        frames = null;
        listener = null;
        disposing = false;
    }

    public boolean contains(int x, int y) {
        // The comparisons are strict, so a point exactly on an edge is outside.
        if (visible && (x > left) && (x < right) && (y > top) && (y < bottom)) {
            return true;
        }
        return false;
    }

    public final void renderDebug(PolygonSpriteBatch graphic) {
        if (frameIndex > 0) {
            Bitmap.fillRect(graphic, left, top, (right - left), (bottom - top), 0, 255, 0, 255);
        }

        // Text is drawn at scale squared, so a label created at scale 1.5 draws its text at 2.25
        // times size, centred on posX and posY.
        Bitmap.drawFontText(graphic, text,
                posX - (Bitmap.gameFont.measureWidth(text) * scale * scale) / 2,
                posY - (Bitmap.gameFont.getLineHeight() * scale * scale) / 2,
                scale * scale);

        // The bounds are outlined in red.
        Bitmap.drawLine(graphic, left, top, right, top, 1, 255, 0, 0, 255);
        Bitmap.drawLine(graphic, right, top, right, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(graphic, left, top, left, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(graphic, left, bottom, right, bottom, 1, 255, 0, 0, 255);
    }

    public int getObjectId() {
        return objectId;
    }

    @Override
    public String toString() {
        return super.toString() + " ID : " + objectId;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }
}
