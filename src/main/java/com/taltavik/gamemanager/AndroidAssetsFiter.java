package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * Picks between the Gdx.files.i and Gdx.files.a lookups for a path and remembers the last hit.
 */
public class AndroidAssetsFiter {

    // last probed path and whether the Gdx.files.i lookup found it
    public static boolean useInternal;
    public static String cachedPath;

    /**
     * Returns a file handle for the path, using the Gdx.files.i lookup when it finds the file
     *
     * @param path path of the file
     * @return a file handle for the path
     */
    public static FileHandle resolveFile(String path) {
        // Skips probing only when the same path was last found through Gdx.files.i.
        if (cachedPath != null && cachedPath.equals(path) && useInternal) {
            return Gdx.files.local(path);
        }

        if (probePath(path)) {
            if (useInternal) {
                return Gdx.files.local(path);
            }
        }
        // Falls back to Gdx.files.a when the file was found there or not found at all.
        return Gdx.files.internal(path);
    }


    /**
     * Checks whether the path exists through either lookup and caches the result
     *
     * @param path path of the file
     * @return true if the file was found
     */
    public static boolean probePath(String path) {
        // The cached fields change only when the file is found; on a miss they keep the previous
        // path.
        Gdx.files.local(path).list();
        if (Gdx.files.local(path).exists()) {
            useInternal = true;
            cachedPath = path;
            return true;
        }
        if (Gdx.files.internal(path).exists()) {
            useInternal = false;
            cachedPath = path;
            return true;
        }

        return false;
    }
}
