/*
 * Runnable that starts AssetsBundleManager's background preload when run.
 */
package com.taltavik.ext_gamemanager.assetbundles;

class AssetsBundleManager$4 implements Runnable {

    @Override
    public void run() {
        AssetsBundleManager.startBackgroundPreload();
    }
}
