/*
 * Wraps one Spine skeleton, taken from whichever runtime field of a SpineSkeletonRI is filled, and
 * forwards position, color, flip, attachment, pose and time calls to it. Every method checks the
 * four skeleton fields in the same order (41, 351, 321, 3895) and uses the first non-null one.
 * When none is set, setters do nothing and getters return null, false or 0. Bone lookups are
 * wrapped in BoneRI objects kept in boneCache (by name) or rootBone, so repeated calls hand back
 * the same wrapper.
 */
package com.taltavik.multispine.ri_spine;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

/**
 * Version-independent wrapper around the Spine runtime skeleton behind a {@link SpineSkeletonRI}.
 * Each call goes to whichever runtime's skeleton is set.
 */
public class SkeletonRI {

    /**
     * The constructor fills at most one of these four fields. All four have the same Skeleton type
     * and differ only in which SpineSkeletonRI field they came from.
     */
    public Skeleton skeleton41;
    public Skeleton skeleton351;
    public Skeleton skeleton321;
    public Skeleton skeleton3895;
    public SkeletonDataRI skeletonData;
    /**
     * Filled lazily by getRootBone and kept apart from boneCache, so it is a different BoneRI
     * instance from the one findBone returns for the root's name.
     */
    public BoneRI rootBone;
    public SpineSkeletonRI spineSkeleton;
    // bones already looked up by name
    public DictionaryKeyValueTyped<String, BoneRI> boneCache = new DictionaryKeyValueTyped<>();

    /**
     * Copies the skeleton of the first non-null SpineSkeletonRI runtime field, checked in the
     * order 41, 351, 321, 3895. If several are set only the first is used, and if none is, all
     * four stay null.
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

        // SkeletonDataRI receives this before spineSkeleton is assigned on the next line, so
        // spineSkeleton is still null while that constructor runs.
        skeletonData = new SkeletonDataRI(this);
        spineSkeleton = spineSkeletonRI;
    }

    public BoneRI findBone(String boneName){
        // A name mapped to null counts as a miss, so a bone that was not found is searched for
        // again on every call.
        if(boneCache.get(boneName) != null){
            return boneCache.get(boneName);
        }
        BoneRI boneRI=null;
        if(skeleton41 != null){
           Bone bone=skeleton41.findBone(boneName);
           if(bone != null){
               boneRI=new BoneRI(bone,this);
           }
        }else if(skeleton351 !=null){
            Bone bone=skeleton351.findBone(boneName);
            if(bone != null){
                boneRI=new BoneRI(bone,this);
            }
        }else if(skeleton321 != null){
            Bone bone=skeleton321.findBone(boneName);
            if(bone != null){
                boneRI=new BoneRI(bone,this);
            }
        }else if(skeleton3895 !=null){
            Bone bone=skeleton3895.findBone(boneName);
            if(bone != null){
                boneRI=new BoneRI(bone,this);
            }
        }

        // Missing bones are stored as null here. Found bones are stored so that later calls for
        // the same name return this same BoneRI instance.
        boneCache.put(boneName,boneRI);

        return boneRI;
    }

    /**
     * Treats the argument as a slot name and returns the name of that slot's current attachment.
     * The slot must exist and hold an attachment, because findSlot and getAttachment return null
     * otherwise and the chained call would throw a NullPointerException.
     */
    public String getBoneDataString(String boneName) {
        if (skeleton41 != null) {
            return skeleton41.findSlot(boneName).getAttachment().getName();
        } else if (skeleton351 != null) {
            return skeleton351.findSlot(boneName).getAttachment().getName();
        } else if (skeleton321 != null) {
            return skeleton321.findSlot(boneName).getAttachment().getName();
        } else if (skeleton3895 != null) {
            return skeleton3895.findSlot(boneName).getAttachment().getName();
        }
        return null;
    }

    /**
     * Returns the Color object the skeleton gives back, or null when no skeleton is set.
     */
    public Color getColor() {
        if (skeleton41 != null) {
            return skeleton41.getColor();
        } else if (skeleton351 != null) {
            return skeleton351.getColor();
        } else if (skeleton321 != null) {
            return skeleton321.getColor();
        } else if (skeleton3895 != null) {
            return skeleton3895.getColor();
        }
        return null;
    }


    /**
     * Reports horizontal flip only; vertical flip is not checked.
     */
    public boolean isFlipped() {
        if (skeleton41 != null) {
            return skeleton41.getFlipX();
        } else if (skeleton351 != null) {
            return skeleton351.getFlipX();
        } else if (skeleton321 != null) {
            return skeleton321.getFlipX();
        } else if (skeleton3895 != null) {
            return skeleton3895.getFlipX();
        }
        return false;
    }

    /**
     * Creates the wrapper on the first call only. If no skeleton is set, rootBone stays null and
     * the next call tries again.
     */
    public BoneRI getRootBone() {
        if (rootBone == null) {
            if (skeleton41 != null) {
                rootBone = new BoneRI(skeleton41.getRootBone(),this);
            } else if (skeleton351 != null) {
                rootBone = new BoneRI(skeleton351.getRootBone(),this);
            } else if (skeleton321 != null) {
                rootBone = new BoneRI(skeleton321.getRootBone(),this);
            } else if (skeleton3895 != null) {
                rootBone = new BoneRI(skeleton3895.getRootBone(),this);
            }
        }
        return rootBone;
    }


    /**
     * Returns 0 when no skeleton is set, the same value as a skeleton placed at the origin, and
     * getY does the same.
     */
    public float getX() {
        if (skeleton41 != null) {
            return skeleton41.getX();
        } else if (skeleton351 != null) {
            return skeleton351.getX();
        } else if (skeleton321 != null) {
            return skeleton321.getX();
        } else if (skeleton3895 != null) {
            return skeleton3895.getX();
        }
        return 0;
    }

    public float getY() {
        if (skeleton41 != null) {
            return skeleton41.getY();
        } else if (skeleton351 != null) {
            return skeleton351.getY();
        } else if (skeleton321 != null) {
            return skeleton321.getY();
        } else if (skeleton3895 != null) {
            return skeleton3895.getY();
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
            skeleton41.setAttachment(slotName, attachmentName);
        } else if (skeleton351 != null) {
            skeleton351.setAttachment(slotName, attachmentName);
        } else if (skeleton321 != null) {
            skeleton321.setAttachment(slotName, attachmentName);
        } else if (skeleton3895 != null) {
            skeleton3895.setAttachment(slotName, attachmentName);
        }
    }

    public void setColor(Color color) {
        if (skeleton41 != null) {
            skeleton41.setColor(color);
        } else if (skeleton351 != null) {
            skeleton351.setColor(color);
        } else if (skeleton321 != null) {
            skeleton321.setColor(color);
        } else if (skeleton3895 != null) {
            skeleton3895.setColor(color);
        }
    }

    public void setPosition(float x, float y) {
        if (skeleton41 != null) {
            skeleton41.setPosition(x, y);
        } else if (skeleton351 != null) {
            skeleton351.setPosition(x, y);
        } else if (skeleton321 != null) {
            skeleton321.setPosition(x, y);
        } else if (skeleton3895 != null) {
            skeleton3895.setPosition(x, y);
        }

    }

    /**
     * Puts bones and slots back into the setup pose of the skeleton data.
     */
    public void reset() {
        if (skeleton41 != null) {
            skeleton41.setToSetupPose();
        } else if (skeleton351 != null) {
            skeleton351.setToSetupPose();
        } else if (skeleton321 != null) {
            skeleton321.setToSetupPose();
        } else if (skeleton3895 != null) {
            skeleton3895.setToSetupPose();
        }
    }

    /**
     * Advances the skeleton's time by deltatime. setTime below sets that time directly instead of
     * adding to it.
     */
    public void update(float deltatime) {
        if (skeleton41 != null) {
            skeleton41.update(deltatime);
        } else if (skeleton351 != null) {
            skeleton351.update(deltatime);
        } else if (skeleton321 != null) {
            skeleton321.update(deltatime);
        } else if (skeleton3895 != null) {
            skeleton3895.update(deltatime);
        }
    }

    public void setTime(float timeRemaining) {
        if(skeleton41!=null){
            skeleton41.setTime(timeRemaining);
        }else if(skeleton351 != null){
            skeleton351.setTime(timeRemaining);
        }else if(skeleton321 != null){
            skeleton321.setTime(timeRemaining);
        }else if(skeleton3895 != null){
            skeleton3895.setTime(timeRemaining);
        }
    }
}
