package com.taltavik.platform;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Base class for a shader wrapper. Subclasses provide validity checks and the draw calls for
 * polygons, batches and bitmaps.
 */
public abstract class RIShader {

	public ShaderProgram shaderProgram;
	public String vertexSource;
	public String fragmentSource;
	public boolean ready = false;
	/** The shader between begin and end; Bitmap hands it its bitmap draws. */
	public static RIShader active;
	
	public abstract boolean isValid();
	
	public abstract void renderPolygon(PolygonSpriteBatch batch, Texture texture, float[] vertices, int indexOffset, int indexCount, short[] triangles, int offset, int count);
	
	public abstract void renderBatch(Batch batch, Texture texture, float[] vertices, int offset, int count);
	
	public abstract void renderBitmap(PolygonSpriteBatch batch, Bitmap b, float x, float y, float sx, float sy, float r, int cr, int cg, int cb, int ca);
	
	public RIShader(String vertextSource, String fragmentSource)
	{
		this.vertexSource = vertextSource;
		this.fragmentSource = fragmentSource;
		// The program compiles as soon as it is constructed. pedantic is turned off only
		// afterwards, so it applies to shaders compiled later.
		shaderProgram = new ShaderProgram(vertexSource, fragmentSource);
		ShaderProgram.pedantic = false;
	}
	
	/**
	 * begin also registers this object in the static active field, so only one RIShader can be
	 * active at a time. end clears it.
	 */
	public void begin(Batch b)
	{
		b.setShader(shaderProgram);
		active = this;
	}
	
	public void end(Batch b)
	{
		b.setShader(null);
		active = null;
	}
	
	public void dispose()
	{
		shaderProgram.dispose();
	}
	
	public void setUniform(String name, float a, float b, float c, float d)
	{
		shaderProgram.setUniformf(name, a, b, c, d);
	}
}
