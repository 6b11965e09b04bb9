package com.taltavik.riextensions.utilities;

public class VolumeObserver {
}
