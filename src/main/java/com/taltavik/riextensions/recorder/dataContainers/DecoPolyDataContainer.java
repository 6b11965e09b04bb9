/*
 * Supplies only constructors on top of RecorderDataContainer: the capacity is
 * RecorderConfig.maxFramesPerBuffer by default, or one the caller passes; recording is inherited.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

import java.io.Serializable;

/**
 * Frames of one moving decoration polygon: position, scale, rotation and draw order per frame.
 */
@SuppressWarnings("ALL")
public class DecoPolyDataContainer extends RecorderDataContainer implements Serializable {
    private static final long serialVersionUID = 7529685098267757690L;

    public DecoPolyDataContainer() {
        super(RecorderConfig.maxFramesPerBuffer);
    }

    public DecoPolyDataContainer(int capacity) {
        super(capacity);
    }
}
