/*
 * Creates one version-specific SpineSkeleton from SkeletonResourcesRI, then wraps itself in a
 * SkeletonRI whose runtime skeleton fields the static draw and getSlotCount read. Every forwarding
 * method checks the four version fields in one fixed order and calls the first non-null one. With
 * no resources set, update, setAnimation and dispose therefore do nothing, and
 * getCurrentAnimationId returns 0. update leaves timing to the version skeleton, while updateFrame
 * drives the libGDX AnimationState and Skeleton directly with an explicit frame count.
 */
package com.taltavik.multispine.ri_spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.PlatformService;

/**
 * Version-independent skeleton instance: builds the SpineSkeleton of whichever runtime version
 * the resources were loaded for, and forwards each call to it. Exactly one of the four version
 * fields is set, checked in the same order as {@link SkeletonRI}.
 */
public class SpineSkeletonRI {
    public com.taltavik.multispine.spine_4_1_00.SpineSkeleton spineSkeleton41;
    public com.taltavik.multispine.spine_3_5_51.SpineSkeleton spineSkeleton351;
    public com.taltavik.multispine.spine_3_2_01.SpineSkeleton spineSkeleton321;
    public com.taltavik.multispine.spine_3_8_95.SpineSkeleton spineSkeleton3895;
    public SkeletonRI skeleton;
    public SkeletonResourcesRI resource;

    public SpineSkeletonRI(AnimationEventListener listener, SkeletonResourcesRI resources) {
        resource = resources;
        // Only the first non-null resources field is used. skeletonResources40 feeds the
        // spine_4_1_00 skeleton.
        if (resources.skeletonResources40 != null) {
            spineSkeleton41 = new com.taltavik.multispine.spine_4_1_00.SpineSkeleton(listener, resources.skeletonResources40);
        } else if (resources.skeletonResources351 != null) {
            spineSkeleton351 = new com.taltavik.multispine.spine_3_5_51.SpineSkeleton(listener, resources.skeletonResources351);
        } else if (resources.skeletonResources321 != null) {
            spineSkeleton321 = new com.taltavik.multispine.spine_3_2_01.SpineSkeleton(listener, resources.skeletonResources321);
        } else if (resources.skeletonResources3895 != null) {
            spineSkeleton3895 = new com.taltavik.multispine.spine_3_8_95.SpineSkeleton(listener, resources.skeletonResources3895);
        }
        // Built last, after the version branch has assigned its field.
        skeleton = new SkeletonRI(this);
    }

    public static void draw(PolygonSpriteBatch batch, SkeletonRI skeleton) {
        if (skeleton.skeleton41 != null) {
            com.taltavik.multispine.spine_4_1_00.SpineSkeleton.draw(batch, skeleton.skeleton41);
        } else if (skeleton.skeleton351 != null) {
            com.taltavik.multispine.spine_3_5_51.SpineSkeleton.draw(batch, skeleton.skeleton351);
        } else if (skeleton.skeleton321 != null) {
            // The 3.2 class names its static drawing method drawSkeleton, not draw.
            com.taltavik.multispine.spine_3_2_01.SpineSkeleton.drawSkeleton(batch, skeleton.skeleton321);
        } else if (skeleton.skeleton3895 != null) {
            com.taltavik.multispine.spine_3_8_95.SpineSkeleton.draw(batch, skeleton.skeleton3895);
        }
    }

    /** Advances the animation by one frame and poses the skeleton. */
    public void update() {
        if (spineSkeleton41 != null) {
            spineSkeleton41.update();
        } else if (spineSkeleton351 != null) {
            spineSkeleton351.update();
        } else if (spineSkeleton321 != null) {
            spineSkeleton321.updateSkeleton();
        } else if (spineSkeleton3895 != null) {
            spineSkeleton3895.update();
        }
    }

    /**
     * Advances the animation by frames 60 fps frames, 0 to only pose the skeleton, so bones and
     * bounds are valid before the first update.
     */
    public void updateFrame(int frames) {
        com.esotericsoftware.spine.AnimationState state;
        com.esotericsoftware.spine.Skeleton gdxSkeleton;
        if (spineSkeleton41 != null) {
            state = spineSkeleton41.animationState;
            gdxSkeleton = spineSkeleton41.skeleton;
        } else if (spineSkeleton351 != null) {
            state = spineSkeleton351.animationState;
            gdxSkeleton = spineSkeleton351.skeleton;
        } else if (spineSkeleton321 != null) {
            state = spineSkeleton321.animationState;
            gdxSkeleton = spineSkeleton321.skeleton;
        } else if (spineSkeleton3895 != null) {
            state = spineSkeleton3895.animationState;
            gdxSkeleton = spineSkeleton3895.skeleton;
        } else {
            return;
        }
        // Frames become seconds at 60 per second, so 30 frames advance the state by 0.5 s. apply
        // then writes the animated local pose into the skeleton. updateWorldTransform turns that
        // pose into the world values BoneRI and CollisionSpineRI read; without it those readings
        // stay one pose behind.
        state.update(frames / 60f);
        state.apply(gdxSkeleton);
        gdxSkeleton.updateWorldTransform();
    }

    public void setAnimation(int id, boolean loop) {
        if (spineSkeleton41 != null) {
            spineSkeleton41.playAnimation(id, loop);
        } else if (spineSkeleton351 != null) {
            spineSkeleton351.playAnimation(id, loop);
        } else if (spineSkeleton321 != null) {
            // The 3.2 skeleton's method is named setAnimation rather than playAnimation.
            spineSkeleton321.setAnimation(id, loop);
        } else if (spineSkeleton3895 != null) {
            spineSkeleton3895.playAnimation(id, loop);
        }
    }

    public void setAnimation(String name, boolean loop) {
        // Hashes the name with this package's PlatformService.hashString and plays the animation
        // with that id.
        setAnimation(PlatformService.hashString(name), loop);
    }

    /** The hash of the name of the animation last set; 0 before any. */
    public int getCurrentAnimationId() {
        if (spineSkeleton41 != null) {
            return spineSkeleton41.animationId;
        } else if (spineSkeleton351 != null) {
            return spineSkeleton351.animationId;
        } else if (spineSkeleton321 != null) {
            // The 3.2 skeleton keeps this value in a field named animationIndex.
            return spineSkeleton321.animationIndex;
        } else if (spineSkeleton3895 != null) {
            return spineSkeleton3895.animationId;
        }
        return 0;
    }

    /** Speed factor of the animation; the 3.2 skeleton always plays at normal speed. */
    public void setTimeScale(float timeScale) {
        if (spineSkeleton41 != null) {
            spineSkeleton41.timeScale = timeScale;
        } else if (spineSkeleton351 != null) {
            spineSkeleton351.timeScale = timeScale;
        } else if (spineSkeleton3895 != null) {
            spineSkeleton3895.timeScale = timeScale;
        }
    }

    public int getSlotCount() {
        // Makes the same version choice as draw, through SkeletonRI's fields rather than this
        // class's own.
        com.esotericsoftware.spine.Skeleton gdxSkeleton = skeleton.skeleton41 != null ? skeleton.skeleton41
                : skeleton.skeleton351 != null ? skeleton.skeleton351
                : skeleton.skeleton321 != null ? skeleton.skeleton321 : skeleton.skeleton3895;
        return gdxSkeleton.getSlots().size;
    }

    public float getScale() {
        // Read from the SkeletonResourcesRI kept by the constructor, not from the skeleton.
        return resource.scale;
    }

    public void dispose() {
        if (spineSkeleton41 != null) {
            spineSkeleton41.dispose();
        } else if (spineSkeleton351 != null) {
            spineSkeleton351.dispose();
        } else if (spineSkeleton321 != null) {
            spineSkeleton321.dispose();
        } else if (spineSkeleton3895 != null) {
            spineSkeleton3895.dispose();
        }
    }
}
