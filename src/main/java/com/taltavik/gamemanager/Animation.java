/*
 * Base for sprite-frame, 3D-model and skeleton animations tied to an entity. Subclasses supply
 * sizing, state, playback and the per-frame advance; update simply calls advance. release tears
 * down whatever entity, frames, skeleton and model are currently set.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Model3D;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

public abstract class Animation {
    public SpriteFrame[][] frames;
    public Model3D model;
    public Entity entity;

    public SpineSkeleton skeleton;
    public int animationId;
    public int currentFrame;
    /**
     * True only while release is running.
     */
    public boolean disposing = false;
    public int state;


    public abstract int getWidth();

    public abstract void setState(int state);

    public abstract void play(int animId, boolean loop, int index);

    public abstract int getHeight();

    public void setIndex(int index) {
    }

    public void setLooping(boolean loop) {
    }

    public void setBitmaps(Bitmap[] bitmaps, int entityId) {
    }

    public void setFrames(SpriteFrame[] frames, int entityId) {
    }

    /** Holds a skeleton animation on its current pose; playback resumes from there. */
    public void setPaused(boolean paused) {
        if (skeleton != null) skeleton.paused = paused;
    }

   


    public void update() {
        advance();
    }
    public abstract void advance();

    public abstract void deallocate();

    public void release() {
        // A nested release call made during teardown returns at once, instead of disposing the
        // same resources twice.
        if (disposing) return;
        disposing = true;
        if(entity != null)
            entity._deallocateClass();
        entity = null;
        if (frames != null)
            SpriteFrame.disposeFrameGroups(frames);
        frames = null;

        if (skeleton != null)
            skeleton.dispose();
        skeleton = null;
        if (model != null) {
            model.clearPending();
        }
        model = null;

        // Cleared at the end, so a later release runs again once new resources have been assigned.
        disposing = false;
    }

}
