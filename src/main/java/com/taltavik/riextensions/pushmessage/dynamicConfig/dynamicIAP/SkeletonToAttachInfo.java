/*
 * Holds one skeleton attached to a panel bone: its atlas, json and binary files, two scales that
 * default to 1, and its animation and bone names.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import java.io.File;

/**
 * A skeleton drawn on a bone of an offer's panel ("skeletons_to_attach").
 */
public class SkeletonToAttachInfo {
    public File atlasFile;
    public File jsonFile;
    public File binaryFile;
    public float skeletonScale = 1f;
    public float attachScale = 1f;
    public String animationName;
    public String boneName;
}
