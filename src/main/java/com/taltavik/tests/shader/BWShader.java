/*
 * A shader subclass whose batch, polygon and bitmap render hooks all do nothing and whose isValid
 * always returns false.
 */
package com.taltavik.tests.shader;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.RIShader;

public class BWShader extends RIShader{

    @Override
    public void renderBatch(Batch ex, Texture texture, float[] vertices, int nbOfVertices, int type) {

    }

    @Override
    public void renderPolygon(PolygonSpriteBatch polygonSpriteBatch, Texture texture, float[] vertices, int i1, int i2, short[] indices, int i3, int i4) {

    }

    @Override
    public void renderBitmap(PolygonSpriteBatch polygonSpriteBatch, Bitmap texture, float x, float y, float rotation, float sx, float sy, int alpha, int r, int g, int b) {

    }

    @Override
    public boolean isValid() {
        // Always reports the shader as not valid.
        return false;
    }

    protected BWShader() {
        // Passes null for both RIShader constructor arguments.
        super(null, null);
    }
}
