package com.taltavik.riextensions.recorder.dataContainers;

public class BitmapDataContainer {
}
