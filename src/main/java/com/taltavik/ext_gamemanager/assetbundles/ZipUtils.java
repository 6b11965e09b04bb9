/*
 * Tells whether a file path falls under AssetsBundleManager.excludedPaths by substring match,
 * after turning the path's backslashes into forward slashes; a null list excludes nothing.
 */
package com.taltavik.ext_gamemanager.assetbundles;

class ZipUtils {
    public static boolean isExcluded(String filePath) {
        if (AssetsBundleManager.excludedPaths == null) {
            return false;
        }
        for (int i = 0; i < AssetsBundleManager.excludedPaths.length; i++) {
            // The first matching entry ends the search with true.
            if (filePath.replace("\\", "/").contains(AssetsBundleManager.excludedPaths[i].replace("//", "\\"))) {
                return true;
            }
        }
        return false;
    }
}
