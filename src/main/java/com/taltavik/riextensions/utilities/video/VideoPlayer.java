package com.taltavik.riextensions.utilities.video;

public class VideoPlayer {
}
