/*
 * Keeps one static list shared by all callers; each add locks on the list itself, so loader
 * threads adding at the same time cannot corrupt it.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;

import java.util.ArrayList;

/**
 * Skeleton resources loaded by the extension library, registered here as they are loaded.
 */
public class ListsToDisposeLists {
    public static final ArrayList<SkeletonResourcesRI> skeletonResources = new ArrayList<>();

    public static void addToDispose(SkeletonResourcesRI resources) {
        synchronized (skeletonResources) {
            skeletonResources.add(resources);
        }
    }
}
