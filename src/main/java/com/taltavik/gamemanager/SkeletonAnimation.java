/*
 * Adapts a Spine skeleton to the Animation interface for one entity. All three constructors end in
 * the one that takes a SpineSkeleton; it reads the root bone and measures the bounding box.
 * advance, setIndex and setLooping ignore their arguments and only move the skeleton to the
 * entity's position and rotation through setTransform. play forwards to the skeleton only when the
 * animation changes or looping is requested.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.SpineSkeleton;

/**
 * Animation backed by a Spine skeleton. The bounding-box size is reported through getWidth
 * and getHeight.
 */
public class SkeletonAnimation extends Animation
{
    public int width;
    public int height;
    public Bone rootBone;


    /**
     * Guards release against re-entry while super.release runs.
     */
    public boolean updating = false;

    public SkeletonAnimation(Entity entity, SkeletonResources sResources, boolean isDeepCopy)
    {
        this(entity, new SpineSkeleton(entity, sResources, isDeepCopy));
    }

    public SkeletonAnimation(Entity entity, SkeletonResources sResources)
    {
        this(entity, new SpineSkeleton(entity, sResources));
    }

    public SkeletonAnimation(Entity entity, SpineSkeleton skel)
    {
        this.entity = entity;
        this.skeleton = skel;

        rootBone = skel.skeleton.getRootBone();
        updateBounds();
    }

    @Override
    public int getHeight()
    {
        return height;
    }

    @Override
    public void deallocate()
    {
        // Disposes the skeleton's resources before the skeleton itself, then drops both
        // references.
        if(this.skeleton != null && this.skeleton.resources != null) {
            this.skeleton.resources.dispose();
        }
        if(this.skeleton != null) this.skeleton.dispose();
        this.skeleton = null;
        this.entity = null;
    }

    @Override
    public int getWidth()
    {
        return width;
    }

    @Override
    public void play(int index, boolean loop, int queue)
    {
        // Restarts when the index differs, or when it is the same and loop is true. The same index
        // without looping leaves the running animation alone, and animationId is recorded either
        // way.
        if((animationId == index && loop) || animationId != index)
        {
            skeleton.setAnimation(index, queue);
            state = queue;
        }

        animationId = index;
    }

    @Override
    public void setState(int index)
    {
        state = index;
        // The state is also written to the skeleton's loopCount.
        skeleton.loopCount = index;
    }

    @Override
    public void release()
    {
        if (updating)
        {
            return;
        }

        updating = true;
        rootBone = null;
        super.release();
        updating = false;
    }

    @Override
    public void advance()
    {
        setTransform(entity.position.x, entity.position.y, entity.rotation);
    }

    @Override
    public void setIndex(int index)
    {
        setTransform(entity.position.x, entity.position.y, entity.rotation);
    }

    @Override
    public void setLooping(boolean loop)
    {
        setTransform(entity.position.x, entity.position.y, entity.rotation);
    }

    public final void updateBounds()
    {
        // Only measures when a boundingbox slot holds a boundingbox attachment; otherwise width
        // and height keep their previous values.
        if (skeleton.skeleton.findSlot("boundingbox") != null && skeleton.skeleton.getAttachment("boundingbox", "boundingbox") != null)
        {
            float[] vertices = ((BoundingBoxAttachment)skeleton.skeleton.getAttachment("boundingbox", "boundingbox")).getVertices();
            float maxX = vertices[0];
            float maxY = vertices[1];
            float minX = maxX;
            float minY = maxY;

            // Vertices are x,y pairs, and the bound length - 1 keeps i + 1 in range. For vertices
            // 0,0 40,10 20,60 the width is 40 and the height is 60, each truncated by the int
            // cast.
            for (int i = 2; i < vertices.length - 1; i += 2)
            {
                if (vertices[i] > maxX)
                {
                    maxX = vertices[i];
                }

                if (vertices[i] < minX)
                {
                    minX = vertices[i];
                }

                if (vertices[i + 1] > maxY)
                {
                    maxY = vertices[i + 1];
                }

                if (vertices[i + 1] < minY)
                {
                    minY = vertices[i + 1];
                }
            }
            width = (int)(maxX - minX);
            height = (int)(maxY - minY);
        }
    }

    /**
     * Positions the skeleton and rotates the root bone, then updates the skeleton so world
     * transforms reflect the new placement.
     */
    public void setTransform(float x, float y, float r)
    {
        skeleton.skeleton.setX(x);
        skeleton.skeleton.setY(y);
        rootBone.setRotation(r);
        skeleton.update();
    }
}
