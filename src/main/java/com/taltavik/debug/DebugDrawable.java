/*
 * Holds a texture reference and a private vertex snapshot, so a captured quad can be replayed
 * later.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.Texture;

/**
 * A sprite quad captured while the scene is drawn, so DebugScreenDisplay can draw it again on top.
 * The vertices are copied, since a sprite reuses its vertex array on the next draw.
 */
public class DebugDrawable {
    /**
     * Kept by reference, so disposing the texture elsewhere also spoils this capture.
     */
    public Texture texture;
    public float[] vertices;

    public DebugDrawable(Texture texture, float[] vertices) {
        this.texture = texture;
        this.vertices = vertices.clone();
    }
}
