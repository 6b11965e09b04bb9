package com.taltavik.ext_gamemanager;

import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;

import java.util.ArrayList;

/**
 * Skeleton resources loaded by the extension library, kept so they can be freed together.
 */
public class ListsToDisposeLists {
    public static final ArrayList<SkeletonResourcesRI> skeletonResources = new ArrayList<>();

    public static void addToDispose(SkeletonResourcesRI resources) {
        synchronized (skeletonResources) {
            skeletonResources.add(resources);
        }
    }

    /** Each dispose is tried alone, so one failure does not keep the rest from being freed. */
    public static void disposeAll() {
        synchronized (skeletonResources) {
            for (int i = 0; i < skeletonResources.size(); i++) {
                try {
                    skeletonResources.get(i).dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            skeletonResources.clear();
        }
    }
}
