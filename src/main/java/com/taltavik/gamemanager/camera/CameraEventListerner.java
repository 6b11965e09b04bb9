/*
 * One callback with no arguments; any camera state has to be read separately.
 */
package com.taltavik.gamemanager.camera;

/**
 * Registered with CameraController.addListener; told when the camera raises its event.
 */
public interface CameraEventListerner {
    public void onCameraEvent();
}
