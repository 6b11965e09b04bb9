/*
 * Holds one dynamic shop background skeleton's index, its import scale (1 by default), its
 * animation names and its local atlas, png, json and skel files.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop;

import java.io.File;

/**
 * The local files of one "backgroundSpine" skeleton of the dynamic shop.
 */
public class BackgroundSpineAssets {
    public int index;
    public float importScale = 1f;
    public String[] animations;
    public File atlasFile;
    public File pngFile;
    public File jsonFile;
    public File skelFile;
}
