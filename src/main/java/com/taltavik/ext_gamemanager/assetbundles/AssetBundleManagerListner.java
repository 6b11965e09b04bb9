package com.taltavik.ext_gamemanager.assetbundles;

/**
 * Told each time an asset bundle has been loaded and is ready to use.
 */
public interface AssetBundleManagerListner {
    void onBundleLoaded(String id);
}
