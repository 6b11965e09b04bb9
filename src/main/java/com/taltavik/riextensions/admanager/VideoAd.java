package com.taltavik.riextensions.admanager;

public abstract class VideoAd extends Ad {
}
