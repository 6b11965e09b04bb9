/*
 * Adds only constructors to RecorderDataContainer. The no-argument one passes
 * RecorderConfig.maxFramesPerBuffer to the base class as the capacity, and the other passes a
 * capacity the caller chooses; all recording is inherited.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

import java.io.Serializable;

/**
 * Frames of one bitmap drawn on screen: position, scale, rotation and draw order per frame, with its path as an index into the bitmap paths metadata table.
 */
@SuppressWarnings("ALL")
public class BitmapDataContainer extends RecorderDataContainer implements Serializable {
    private static final long serialVersionUID = 7429685098267757690L;

    public BitmapDataContainer() {
        super(RecorderConfig.maxFramesPerBuffer);
    }

    public BitmapDataContainer(int capacity) {
        super(capacity);
    }
}
