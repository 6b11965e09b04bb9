/*
 * Runnable that deletes the files of the bundle named by bundleName, which must be set first.
 */
package com.taltavik.ext_gamemanager.assetbundles;

class AssetsBundleManager$7 implements Runnable {
    public String bundleName;

    @Override
    public void run() {
        AssetsBundleManager.deleteBundleFiles(this.bundleName);
    }
}
