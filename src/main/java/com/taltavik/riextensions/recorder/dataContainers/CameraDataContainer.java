/*
 * Adds nothing but its own serialVersionUID, so construction and recording come entirely from
 * RecorderDataContainer's no-argument constructor and its methods.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import java.io.Serializable;

/**
 * Frames of the game camera: its position per frame, with the zoom as the scale.
 */
@SuppressWarnings("ALL")
public class CameraDataContainer extends RecorderDataContainer implements Serializable {
    private static final long serialVersionUID = 7629685098267757690L;
}
