/*
 * Captures the sprites drawn between begin and end into an offscreen frame buffer, then redraws
 * that buffer as a bent image. begin flushes the batch and sends drawing into the buffer. end
 * flushes again, returns to the screen and has drawCurve cut the captured texture into ten
 * vertical strips. Each strip is built by buildSegment, has its corners pulled toward the region's
 * center and is passed through Utility's rotate-and-scale. computeEdgeFactors then gives
 * per-corner weights, which go to the shader as uniforms along with the corner positions. begin
 * must come before end, since end draws the buffer that begin filled.
 */
package com.taltavik.newgameproject.platforms.shaders;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.RIShader;

public class CurveShader extends RIShader {
    public FrameBuffer frameBuffer;
    public float centerX, centerY;
    /**
     * Width of one strip in texture coordinates; with segmentCount 10 the strips cover u from 0 to
     * 1.
     */
    public final float step = 10f/100f;

    public final int segmentCount = 10;

    public float[] scratchVertices;
    public float[] vertexBuffer;

    /**
     * Two triangles per strip, (1,3,0) and (1,2,3), which share the diagonal from corner 1 to
     * corner 3.
     */
    public final short indices[] = new short[] {1,3,0,1,2,3};
    public Rect region;

    /**
     * Opaque white packed as a float, written as the color of every strip corner.
     */
    public final float clearColor = Color.toFloatBits(1.0f, 1.0f,1.0f,1.0f);

    public boolean enabled = false;

    public CurveShader(String vertexShader, String fragmentShader, Rect rect, float tensionX, float tensionY){
        super(vertexShader, fragmentShader);

        // four vertices of five floats each: x, y, color, u, v
        scratchVertices = new float[20];
        vertexBuffer = new float[scratchVertices.length];

        region = rect;
        this.tensionX = tensionX;
        this.tensionY = tensionY;

        // Sized from the region, truncated to whole pixels; buildSegment stretches the captured
        // image back over the region's full width and height.
        frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) rect.getWidth(), (int) rect.getHeight(), false);

        centerX = rect.getCenterX();
        centerY = rect.getCenterY();
    }

    public float tensionX, tensionY;

    @Override
    public boolean isValid() {
        return false;
    }
    
    @Override
    public void begin(Batch batch) {
        // Sprites queued before this call are drawn to the screen now, so they do not end up in
        // the frame buffer.
        batch.flush();
        frameBuffer.begin();
        Bitmap.setClearColor(ColorRGBA.frameBufferClear);
        Bitmap.clearScreen();
    }

    @Override
    public void end(Batch batch) {
        // Pushes the captured sprites into the frame buffer before it is unbound.
        batch.flush();
        frameBuffer.end();

        // The shader program is active only for the strips; setShader(null) afterwards returns the
        // batch to its default shader.
        batch.setShader(shaderProgram);
        drawCurve((PolygonSpriteBatch) batch, frameBuffer, centerX, centerY, 0, 1, -1, 255, 255, 255, 255);
        batch.setShader(null);

        Bitmap.setClearColor(ColorRGBA.screenClear);
    }

    @Override
    public void renderBitmap(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float scale, float scaleY, float rotation, int uvId, int flipMode, int borderWidth, int borderColor) {
    }

    public final String vertexIdXName = "vertexIDX";
    public final String vertexIdYName = "vertexIDY";

    public final String p0Name = "p0";
    public final String p1Name = "p1";
    public final String p2Name = "p2";
    public final String p3Name = "p3";

    /**
     * Shared result array of computeEdgeFactors; it starts at all ones and then holds the last
     * weights computed.
     */
    public float[] edgeFactors = new float[]{1, 1, 1, 1};

    public final void drawCurve(PolygonSpriteBatch batch, FrameBuffer buffer, float cX, float cY, float angle, float scaleX, float scaleY, int r, int r1, int r2, int r3) {
        for(int i=0; i<segmentCount; i++) {
            // The uniforms set below are read when the batch draws, so the previous strip must be
            // flushed before they change, or it would be drawn with this strip's uniforms.
            batch.flush();
            float[] vertices = buildSegment(cX, cY, i, clearColor);

            // Copied so that the bending below can read the unbent positions from vertices while
            // it writes into vertexBuffer.
            for(int j=0; j<vertices.length; j++) {
                vertexBuffer[j] = vertices[j];
            }

            // bend each vertex by the square of its horizontal distance from the center
            for(int j = 0; j< vertices.length; j += 5) {
                // The offset uses the centerX field, not cX. Example: with tensionX 1000, a corner
                // 100 right of center moves 10 left and one 100 left moves 10 right. The vertical
                // shift uses the same horizontal offset, so corners farther from the center move
                // more on both axes.
                float x = vertices[j] - centerX;
                if(vertices[j] > centerX) {
                    vertexBuffer[j] -= x*x/tensionX;
                } else {
                    vertexBuffer[j] += x*x/tensionX;
                }
                if(vertices[j + 1] > centerY) {
                    vertexBuffer[j + 1] -= Math.abs(x*x)/tensionY;
                } else {
                    vertexBuffer[j + 1] += Math.abs(x*x)/tensionY;
                }
                float bentX = vertexBuffer[j];
                float bentY = vertexBuffer[j + 1];
                vertexBuffer[j] = Utility.rotateScaledX(cX, cY, bentX, bentY, angle, scaleX, scaleY);
                vertexBuffer[j + 1] = Utility.rotateScaledY(cX, cY, bentX, bentY, angle, scaleX, scaleY);
            }

            // Weights come from the transformed corners, so they match the quad actually drawn.
            float edgeFactors[] = computeEdgeFactors(vertexBuffer);
            setUniform(vertexIdXName, vertexBuffer[0], vertexBuffer[5], vertexBuffer[10], vertexBuffer[15]);
            setUniform(vertexIdYName, vertexBuffer[1], vertexBuffer[6], vertexBuffer[11], vertexBuffer[16]);

            // Each corner's texture coordinate is sent multiplied by its weight, with the weight
            // itself as the third component.
            setUniform(p0Name, vertexBuffer[3]*edgeFactors[0], vertexBuffer[4]*edgeFactors[0], edgeFactors[0], 0);
            setUniform(p1Name, vertexBuffer[8]*edgeFactors[1], vertexBuffer[9]*edgeFactors[1], edgeFactors[1], 0);
            setUniform(p2Name, vertexBuffer[13]*edgeFactors[2], vertexBuffer[14]*edgeFactors[2], edgeFactors[2], 0);
            setUniform(p3Name, vertexBuffer[18]*edgeFactors[3], vertexBuffer[19]*edgeFactors[3], edgeFactors[3], 0);

            batch.draw(buffer.getColorBufferTexture(), vertexBuffer, 0, vertexBuffer.length, indices, 0, indices.length);
        }
    }

    /**
     * Corners are written in the order (u0,0), (u1,0), (u1,1), (u0,1), where u0 = index*step and
     * u1 = (index+1)*step, then placed over the region centered on (cX, cY). Example: width 200,
     * cX 500 and index 2 give u of 0.2 and 0.3, so x is 440 and 460. The method returns
     * scratchVertices itself, which is overwritten on every call.
     */
    public final float[] buildSegment(float cX, float cY, int index, float c) {
        scratchVertices[3]  = index * step;
        scratchVertices[8]  = (index + 1) * step;
        scratchVertices[18]  = index * step;
        scratchVertices[13]  = (index + 1) * step;

        scratchVertices[4] = 0;
        scratchVertices[9] = 0;
        scratchVertices[14] = 1;
        scratchVertices[19] = 1;

        scratchVertices[17] = c;
        scratchVertices[12] = c;
        scratchVertices[7]  = c;
        scratchVertices[2] = c;

        float width = region.getWidth();
        float height = region.getHeight();

        for(int i=0; i<scratchVertices.length;i+=5) {
            scratchVertices[i] = (scratchVertices[i + 3] * width) - width / 2.0f + cX;
            scratchVertices[i + 1] = (scratchVertices[i + 4] * height) - height / 2.0f + cY;
        }

        return scratchVertices;
    }

    /**
     * edge1 is the point where the diagonal from corner 2 to corner 0 crosses the diagonal from
     * corner 3 to corner 1, as a fraction along the first; edge2 is the same point as a fraction
     * along the second. For an undistorted rectangle both are 0.5 and every weight is 2.
     */
    public final float[] computeEdgeFactors(float[] vertices) { // pass transformed vertices
        float vx1 = vertices[0];
        float vy1 = vertices[1];

        float vx2 = vertices[5];
        float vy2 = vertices[6];

        float vx3 = vertices[10];
        float vy3 = vertices[11];

        float vx4 = vertices[15];
        float vy4 =  vertices[16];

        float denominator = ((vx2 - vx4) * (vy1 - vy3)) - ((vy2 - vy4) * (vx1 - vx3));

        // Parallel diagonals, or a crossing outside either diagonal, leave the array unchanged, so
        // it keeps the weights of the last successful call, or all ones.
        if (denominator == 0) {
            return edgeFactors;
        }

        float edge1 = (((vx2 - vx4) * (vy4 - vy3)) - ((vy2 - vy4) * (vx4 - vx3))) / denominator;

        if (edge1 <= 0f || edge1 >= 1f) {
            return edgeFactors;
        }

        float edge2 = (((vx1 - vx3) * (vy4 - vy3)) - ((vy1 - vy3) * (vx4 - vx3))) / denominator;

        if (edge2 <= 0f || edge2 >= 1f) {
            return edgeFactors;
        }

        float alpha = edge1;
        float beta = edge2;

        // Example: alpha 0.4 and beta 0.5 give weights 2, 1.67, 2 and 2.5 for corners 0 to 3.
        edgeFactors[0] = 1f / (1f - beta);
        edgeFactors[1] = 1f / (1f - alpha);
        edgeFactors[2] = 1f / beta;
        edgeFactors[3] = 1f / alpha;

        return edgeFactors;
    }

    @Override
    public void renderBatch(Batch batch, Texture texture, float[] vertices, int offset, int count) {
    }

    @Override
    public void renderPolygon(PolygonSpriteBatch batch, Texture texture, float[] vertices, int verticesOffset, int verticesCount, short[] polygonIndices, int indicesOffset, int indicesCount) {
    }

    @Override
    public void dispose() {
        // Releases the frame buffer created in the constructor after the base cleanup.
        super.dispose();
        frameBuffer.dispose();
    }

}
