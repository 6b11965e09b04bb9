/*
 * Plain holder of the pallete skeleton's local atlas, png, json and skel files, with no logic of
 * its own.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop;

import java.io.File;

/**
 * The local files of the dynamic shop's pallete skeleton ("shopPalleteSpine").
 */
public class DynamicShopPalleteAssets {
    public File atlasFile;
    public File pngFile;
    public File jsonFile;
    public File skelFile;
}
