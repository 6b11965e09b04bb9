/*
 * Reads text assets through the bundle resolver, parses them into key/value dictionaries, and
 * writes strings to local files. readFileText pulls the stream through readChunk in reads of up to
 * 10000 bytes until a read gives no data, then decodes all bytes at once. loadKeyValueFile builds
 * on it and takes one "key;value" entry per line.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadResources {
    /**
     * Returns a new array sized to the bytes actually read, or null when the read yields nothing
     * or hits end of stream; a short read of 4200 bytes gives a 4200-byte array.
     */
    public static byte[] readChunk(InputStream input) throws IOException {
        byte[] buffer = new byte[10000];
        int length = input.read(buffer, 0, buffer.length);
        if (length == 0 || length == -1) return null;
        byte[] out = new byte[length];
        System.arraycopy(buffer, 0, out, 0, out.length);
        return out;
    }
    public static String readFileText(String filePath) throws IOException {
        // A leading slash is dropped so the path resolves from the bundle root: "/data/a.txt"
        // becomes "data/a.txt".
        if(filePath.startsWith("/"))
            filePath = filePath.substring(1);
        FileHandle handle = AssetsBundleManager.resolveBundleFile(filePath);
        Debug.log("Loading..." + filePath,Debug.VERBOSE);
        InputStream in = handle.read();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (true) {
            byte[] chunk = readChunk(in);
            if (chunk == null) break;
            // Chunks are collected and decoded together with the platform charset, so a
            // multi-byte character split across two chunks is decoded as a whole.
            bytes.write(chunk, 0, chunk.length);
        }
        return new String(bytes.toByteArray());
    }

    public static DictionaryKeyValueTyped<String, String> loadKeyValueFile(String path)
    {
        DictionaryKeyValueTyped<String, String> result = new DictionaryKeyValueTyped<>();

        // Starts empty so a failed read still parses to an empty dictionary instead of failing on
        // a null string.
        String fileData ="";
        try {
            fileData = readFileText(path);

        } catch (IOException e) {
            Debug.log("Crash on searching for "+path);
            e.printStackTrace();
        }
        // Carriage returns are stripped so Windows line endings split the same way as Unix ones.
        fileData = fileData.replace("\r", "").trim();
        String[] lines = GameManagerUtility.splitString(fileData, "\n");
        for (String originalLine : lines) {

            String line = originalLine;
            // Lines starting with // are comment lines, and lines without a ; separator are
            // skipped.
            if (line.startsWith("//")) continue;
            String[] parts = GameManagerUtility.splitBy(line, ";");
            if (parts.length <= 1) continue;
            String key = parts[0].trim();
            String value = parts[1].trim();
            // Only the first two parts are used, and a trailing // comment is cut from the value:
            // "speed; 4 // fast" gives key "speed" and value "4".
            if (value.contains("//")) value = GameManagerUtility.splitBy(value, "//")[0].trim();
            result.put(key, value);
        }

        return result;
    }


    /** Writes text to the local file at path, after its contents when append is set. */
    public static void writeFile(String path, String text, boolean append) {
        Gdx.files.local(path).writeString(text, append);
    }

    public static void overwriteFile(String path, String text) {
        writeFile(path, text, false);
    }

    public static void loadAsset(String resId, String assetPath) {
        Gdx.files.local(resId).writeString(assetPath, false);
    }

    /**
     * The flag is passed as the append argument, so true adds assetPath after the existing
     * contents of resId instead of replacing them.
     */
    public static void loadAssetFlagged(String resId, String assetPath, boolean duplicate) {
        Gdx.files.local(resId).writeString(assetPath, duplicate);
    }
}
