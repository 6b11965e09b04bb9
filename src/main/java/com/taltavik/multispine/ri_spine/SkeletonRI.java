package com.taltavik.multispine.ri_spine;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.multispine.spine_4_1_00.SpineSkeleton;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Bone;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skeleton;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

/**
 * Version-independent wrapper around the Spine runtime skeleton behind a {@link SpineSkeletonRI}.
 * Each call goes to whichever runtime's skeleton is set.
 */
public class SkeletonRI {

    public Skeleton skeleton41;
    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton skeleton351;
    public com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Skeleton skeleton321;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton skeleton3895;
    public SkeletonDataRI skeletonData;
    public BoneRI rootBone;
    public SpineSkeletonRI spineSkeleton;
    // bones already looked up by name
    public DictionaryKeyValueTyped<String, BoneRI> boneCache = new DictionaryKeyValueTyped<>();

    /**
     * Only the first non-null runtime skeleton on the wrapper is taken, checked from 4.1 down, so
     * exactly one of the four skeleton fields is set and every method below dispatches on that
     * same order.
     */
    public SkeletonRI (SpineSkeletonRI spineSkeletonRI) {
        if (spineSkeletonRI.spineSkeleton41 != null)
            skeleton41 = spineSkeletonRI.spineSkeleton41.skeleton;
        else if (spineSkeletonRI.spineSkeleton351 != null)
            skeleton351 = spineSkeletonRI.spineSkeleton351.skeleton;
        else if (spineSkeletonRI.spineSkeleton321 != null)
            skeleton321 = spineSkeletonRI.spineSkeleton321.skeleton;
        else if (spineSkeletonRI.spineSkeleton3895 != null)
            skeleton3895 = spineSkeletonRI.spineSkeleton3895.skeleton;

        // SkeletonDataRI receives this wrapper, so the skeleton field must be assigned before this
        // line.
        skeletonData = new SkeletonDataRI(this);
        spineSkeleton = spineSkeletonRI;
    }

    public BoneRI findBone(String boneName){
        // A bone name that was not found is cached as null, so this check misses it and the
        // runtime lookup runs again on every later call for that name.
        if(boneCache.get(boneName) != null){
            return boneCache.get(boneName);
        }
        BoneRI boneRI=null;
        if(skeleton41 != null){
           Bone bone=skeleton41.b(boneName);
           if(bone != null){
               boneRI=new BoneRI(bone,this);
           }
        }else if(skeleton351 !=null){
            com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Bone bone=skeleton351.b(boneName);
            if(bone != null){
                boneRI=new BoneRI(bone,this);
            }
        }else if(skeleton321 != null){
            com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Bone bone=skeleton321.a(boneName);
            if(bone != null){
                boneRI=new BoneRI(bone,this);
            }
        }else if(skeleton3895 !=null){
            com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Bone bone=skeleton3895.a(boneName);
            if(bone != null){
                boneRI=new BoneRI(bone,this);
            }
        }

        // Stores the result even when it is null; a found bone yields the same BoneRI instance on
        // later calls.
        boneCache.put(boneName,boneRI);

        return boneRI;
    }

    public String getBoneDataString(String boneName) {
        if (skeleton41 != null) {
            // Each runtime exposes the same chain under different method names; a name with no
            // matching bone fails here rather than returning null.
            return skeleton41.c(boneName).a().e();
        } else if (skeleton351 != null) {
            return skeleton351.c(boneName).a().a();
        } else if (skeleton321 != null) {
            return skeleton321.b(boneName).a().a();
        } else if (skeleton3895 != null) {
            return skeleton3895.b(boneName).a().a();
        }
        // Reached only when no runtime skeleton was set.
        return null;
    }

    public Color getColor() {
        if (skeleton41 != null) {
            return skeleton41.h();
        } else if (skeleton351 != null) {
            return skeleton351.g();
        } else if (skeleton321 != null) {
            return skeleton321.e();
        } else if (skeleton3895 != null) {
            return skeleton3895.e();
        }
        return null;
    }


    public boolean isFlipped() {
        if (skeleton41 != null) {
            return skeleton41.j();
        } else if (skeleton351 != null) {
            return skeleton351.i();
        } else if (skeleton321 != null) {
            return skeleton321.g();
        } else if (skeleton3895 != null) {
            return skeleton3895.g();
        }
        // With no runtime skeleton, this reports not flipped.
        return false;
    }

    public BoneRI getRootBone() {
        // The root BoneRI is created on first request and then reused; if no skeleton is set it
        // stays null and creation is retried on each call.
        if (rootBone == null) {
            if (skeleton41 != null) {
                rootBone = new BoneRI(skeleton41.k(),this);
            } else if (skeleton351 != null) {
                rootBone = new BoneRI(skeleton351.j(),this);
            } else if (skeleton321 != null) {
                rootBone = new BoneRI(skeleton321.h(),this);
            } else if (skeleton3895 != null) {
                rootBone = new BoneRI(skeleton3895.h(),this);
            }
        }
        return rootBone;
    }


    public float getX() {
        if (skeleton41 != null) {
            return skeleton41.l();
        } else if (skeleton351 != null) {
            return skeleton351.l();
        } else if (skeleton321 != null) {
            return skeleton321.i();
        } else if (skeleton3895 != null) {
            return skeleton3895.i();
        }
        // Position reads fall back to 0 when no runtime skeleton is set.
        return 0;
    }

    public float getY() {
        if (skeleton41 != null) {
            return skeleton41.m();
        } else if (skeleton351 != null) {
            return skeleton351.m();
        } else if (skeleton321 != null) {
            return skeleton321.j();
        } else if (skeleton3895 != null) {
            return skeleton3895.j();
        }
        return 0;
    }

    /**
     * Sets the attachment of a slot in the skeleton.
     *
     * @param slotName       skeleton slot name
     * @param attachmentName skeleton slot attachment name
     */
    public void setAttachment(String slotName, String attachmentName) {
        if (skeleton41 != null) {
            skeleton41.n(slotName, attachmentName);
        } else if (skeleton351 != null) {
            skeleton351.n(slotName, attachmentName);
        } else if (skeleton321 != null) {
            skeleton321.k(slotName, attachmentName);
        } else if (skeleton3895 != null) {
            skeleton3895.k(slotName, attachmentName);
        }
    }

    public void setColor(Color color) {
        if (skeleton41 != null) {
            skeleton41.p(color);
        } else if (skeleton351 != null) {
            skeleton351.p(color);
        } else if (skeleton321 != null) {
            skeleton321.m(color);
        } else if (skeleton3895 != null) {
            skeleton3895.m(color);
        }
    }

    public void setPosition(float x, float y) {
        if (skeleton41 != null) {
            skeleton41.r(x, y);
        } else if (skeleton351 != null) {
            skeleton351.s(x, y);
        } else if (skeleton321 != null) {
            skeleton321.o(x, y);
        } else if (skeleton3895 != null) {
            skeleton3895.o(x, y);
        }

    }

    public void reset() {
        if (skeleton41 != null) {
            skeleton41.v();
        } else if (skeleton351 != null) {
            skeleton351.v();
        } else if (skeleton321 != null) {
            skeleton321.q();
        } else if (skeleton3895 != null) {
            skeleton3895.s();
        }
    }

    public void update(float deltatime) {
        if (skeleton41 != null) {
            skeleton41.w(deltatime);
        } else if (skeleton351 != null) {
            skeleton351.w(deltatime);
        } else if (skeleton321 != null) {
            skeleton321.r(deltatime);
        } else if (skeleton3895 != null) {
            skeleton3895.t(deltatime);
        }
    }

    /**
     * The value is passed straight to the active runtime's time setter, unchanged.
     */
    public void setTime(float timeRemaining) {
        if(skeleton41!=null){
            skeleton41.x(timeRemaining);
        }else if(skeleton351 != null){
            skeleton351.x(timeRemaining);
        }else if(skeleton321 != null){
            skeleton321.s(timeRemaining);
        }else if(skeleton3895 != null){
            skeleton3895.u(timeRemaining);
        }
    }
}
