/*
 * Extends the transform ring buffer with per-frame animation state: the global animation index,
 * playback time, and up to ten slot/attachment pairs per frame. Names are not stored here. record
 * looks each name up in a MetaDataContainer, adds it the first time it appears, and keeps only the
 * short index. Frames can therefore be read back only alongside those tables, and the same
 * animContainer and slotContainer have to be passed for every frame for the indexes to line up.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class SpineDataContainer extends RecorderDataContainer implements Serializable {
    public static final boolean NO_STUB = true;
	private static final long serialVersionUID = 7229685098267757690L;
    public short[][] slotsAndAttachments;
    public int[] currentAnim;
    public short[] currentTime;

	
	/**
	 * Reads RecorderConfig.maxFramesPerBuffer when constructed; a later change to that value does
	 * not resize these arrays.
	 */
	public SpineDataContainer() {
        super(RecorderConfig.maxFramesPerBuffer);
        currentAnim = new int[RecorderConfig.maxFramesPerBuffer];
        currentTime = new short[RecorderConfig.maxFramesPerBuffer];
        resourceIndex = new short[RecorderConfig.maxFramesPerBuffer];

        // Each frame row holds 20 shorts, room for 10 pairs of slot-name and attachment-name
        // indexes.
        slotsAndAttachments = new short[RecorderConfig.maxFramesPerBuffer][20];
    }

    /**
     * This constructor allocates all per-frame arrays, including slotsAndAttachments, for the given capacity.
     */
    public SpineDataContainer(int capacity) {
        super(capacity);

        currentAnim = new int[capacity];
        currentTime = new short[capacity];
        resourceIndex = new short[capacity];

        slotsAndAttachments = new short[capacity][20];
    }

    //frameNumber, animName, animIndex, animContainer, currentTime, flipX, drawOrder, slotContainer, slotAttachments
    public void record(long frameNumber,
                         String animName,
                         int animIndex,
                         MetaDataContainer animContainer,
                         float centreX,
                         float centreY,
                         float scaleX,
                         float scaleY,
                         float rotation,
                         int globalAnimationIndex,
                         boolean flipX,
                         float time,
                         short drawOrder, //slots
                         MetaDataContainer slotContainer,
                         DictionaryKeyValueTyped<String,String> slotAttachments
    ) {
        // A horizontal flip is carried as a negative scaleX, so 1.0 flipped is stored as -100.
        super.record(frameNumber,centreX,centreY,scaleX*(flipX?-1:1),scaleY,rotation,drawOrder);

        // Time is stored in truncated hundredths, so 1.234 becomes 123.
        this.currentTime[currentFrame] = (short) (time * 100);
        this.currentAnim[currentFrame] = globalAnimationIndex;

        int animNameIndex = animContainer.getCachedIndex(animName);
        if(animNameIndex==-1){
            animContainer.recordMetaData(animName);
            animNameIndex = animContainer.getCachedIndex(animName);
        }

        // Called after the name is ensured; a full animContainer makes this index -1 and it is
        // ignored.
        animContainer.setOccurrence(animName, animIndex);

        // Slot names and attachment names share the one slotContainer table, so a string used as
        // both gets a single index; a full table returns -1, which is stored as it is.
        Object[] slotColorNames = slotAttachments.keys();
        int slotAttachmentIndex = -1;
        for(int i=0; i<slotColorNames.length; i++) {
            String slotName = (String) slotColorNames[i];
            String slotAttachment = slotAttachments.get(slotName);

            int slotNameIndex = slotContainer.getCachedIndex(slotName);
            if (slotNameIndex == -1) {
                slotContainer.recordMetaData(slotName);
                slotNameIndex = slotContainer.getCachedIndex(slotName);
            }

            int slotAttachmentNameIndex = slotContainer.getCachedIndex(slotAttachment);
            if(slotAttachmentNameIndex==-1){
                slotContainer.recordMetaData(slotAttachment);
                slotAttachmentNameIndex = slotContainer.getCachedIndex(slotAttachment);
            }

            // Starting from -1, the guard admits pairs at cells 0-1 through 18-19 and then stops,
            // so slots past the tenth are still added to slotContainer but are not kept for this
            // frame.
            if(slotAttachmentIndex<slotsAndAttachments[currentFrame].length-2) {
                slotsAndAttachments[currentFrame][++slotAttachmentIndex] = (short) slotNameIndex;
                slotsAndAttachments[currentFrame][++slotAttachmentIndex] = (short) slotAttachmentNameIndex;
            }
        }

        // 0 therefore means no name: a name dropped by a full animContainer (-1) stores 0, and the
        // first recorded name (index 0) stores 1.
        this.resourceIndex[currentFrame] = (short)(animNameIndex+1); // stored shifted by one
    }
	
}
