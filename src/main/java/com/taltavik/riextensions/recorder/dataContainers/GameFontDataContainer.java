/*
 * Records a text's placement through the base record, then adds the text's metadata index for the
 * same frame, registering the text in the metadata table the first time it is seen.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

import java.io.Serializable;

/**
 * Frames of one text drawn on screen: position and scale per frame, with the text kept as an index
 * into the fonts metadata table (stored shifted by one, so 0 means none).
 */
@SuppressWarnings("ALL")
public class GameFontDataContainer extends RecorderDataContainer implements Serializable {
    private static final long serialVersionUID = 7329685098267757690L;

    public GameFontDataContainer() {
        super(RecorderConfig.maxFramesPerBuffer);
    }

    public GameFontDataContainer(int capacity) {
        super(capacity);
    }

    /**
     * Passes scale for both axes and a rotation of 0 to the base record.
     */
    public void record(long frameNumber, MetaDataContainer textContainer, String text, float centreX, float centreY, float scale, int drawOrder) {
        super.record(frameNumber, centreX, centreY, scale, scale, 0, (short) drawOrder);

        int textIndex = textContainer.getCachedIndex(text);
        if (textIndex == -1) {
            textContainer.recordMetaData(text);
            textIndex = textContainer.getCachedIndex(text);
        }
        // The index is stored shifted by one, so the first text ever cached (index 0) is stored as
        // 1.
        this.resourceIndex[currentFrame] = (short) (textIndex + 1);
    }
}
