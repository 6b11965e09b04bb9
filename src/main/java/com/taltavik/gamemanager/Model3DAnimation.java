/*
 * An Animation backed by a 3D model. play switches the model to a named animation through the
 * cached string for the state id. advance places and scales the model transform from the owning
 * entity, and tells the entity when a state completes.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.math.collision.BoundingBox;
import com.taltavik.platform.PlatformService;

/**
 * Animation driven by a 3D model; the bounding box width and height serve as the reported width
 * and height.
 */
public class Model3DAnimation extends Animation {
    public BoundingBox boundingBox;
    public boolean isDeallocating;

    @Override
    public void deallocate() {
        // Drops only the model reference; release clears the bounding box and then defers to
        // Animation.release.
        model = null;
    }

    @Override
    public void release() {
        if(isDeallocating)
            return;

        isDeallocating = true;
        boundingBox = null;
        super.release();
        isDeallocating = false;
    }


    @Override
    public int getHeight() {
        return ((int)boundingBox.getHeight());
    }

    @Override
    public int getWidth()
    {
        return ((int)boundingBox.getWidth());
    }

    @Override
    public void play(int stateID, boolean restart, int ttl)
    {
        // The model animation changes when the state id differs, or when it is the same and
        // restart is true; otherwise only animationId is recorded.
        if (animationId == stateID  && restart || animationId != stateID)
        {
            model.setAnimation(PlatformService.getCachedString(stateID), ttl);
            // state takes the ttl value, so a ttl of -1 suppresses the completion callback in
            // advance.
            this.state = ttl;
        }
        this.animationId = stateID;
    }

    @Override
    public void setState(int state)
    {
        this.state = state;
    }


    @Override
    public void advance() {
        model.modelInstance.transform.setToTranslation(entity.position.x, entity.position.y, entity.position.z);
        model.modelInstance.transform.rotate(0, 0, 1, 0);
        model.modelInstance.transform.scale(entity.getScaleX(), entity.getScaleY(), entity.getScaleZ());

        // animationStateComplete fires only when model.update() returns true and state is greater
        // than -1.
        if (model.update())
            if (state > -1)
                entity.animationStateComplete(animationId);
    }
}
