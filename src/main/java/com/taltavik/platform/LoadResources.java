/*
 * Reads text and config files from the app's internal files and asset bundles. loadConfigMap turns
 * a "key;value" file into a dictionary by way of readText. readText checks AssetsBundleManager and
 * assembles the file from readChunk blocks. listFiles and existsInBundle normalise paths the same
 * way, by dropping a leading slash.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadResources {

    /**
     * Config maps keyed by their rewritten path; when an entry exists, loadConfigMap returns it
     * instead of reading the file.
     */
    public static DictionaryKeyValue cache;

    /**
     * Drops a leading slash and ensures a trailing one, so "/Levels" becomes "Levels/". It returns
     * bare file names, not paths.
     */
    public static String[] listFiles(String folder) {
        if (folder.startsWith("/"))
            folder = folder.substring(1);


        if (!folder.endsWith("/"))
            folder = folder + "/";
        FileHandle fileHandle = Gdx.files.internal(folder);
        FileHandle[] fileHandles = fileHandle.list();
        String[] fileList = new String[fileHandles.length];
        for (int i = 0; i < fileHandles.length; i++) {
            fileList[i] = fileHandles[i].name();
        }
        return fileList;
    }

    public static boolean existsInBundle(String filePath) {
        if (filePath.startsWith("/"))
            filePath = filePath.substring(1);

        return AssetsBundleManager.resolveBundleFile(filePath).exists();
    }


    public static boolean exists(String filePath) {
        if (filePath.startsWith("/"))
            filePath = filePath.substring(1);

        return Gdx.files.internal(filePath).isDirectory();


    }

    public static DictionaryKeyValue loadConfigMap(String filePath) {

        // Every "Configs/" in the path is redirected, so "Configs/enemy.txt" reads
        // "ConfigsNewLevels/enemy.txt"; the cache is keyed by the rewritten path.
        filePath = filePath.replace("Configs/", "ConfigsNewLevels/");

        DictionaryKeyValue details;
        if (cache == null || cache.get(filePath) == null) {
            details = new DictionaryKeyValue();
        } else
            return (DictionaryKeyValue) cache.get(filePath);


        // A read error or a null from readText leaves an empty string, so the result is an empty
        // map rather than an exception.
        String detailsStr = "";
        try {
            detailsStr = readText(filePath);
        } catch (IOException e) {
            Debug.logInfo("Crash on searching for " + filePath);
            e.printStackTrace();
        }
        if (detailsStr == null)
            detailsStr = "";
        detailsStr = detailsStr.replace("\r", "").trim();
        String[] arr = Utility.splitKeepEmpty(detailsStr, "\n");
        // each line is "key;value", optionally followed by a "//" comment
        for (String str : arr) {
            // Lines are not trimmed first, so a comment line with leading spaces is still parsed.
            // For "speed; 12 // fast" the key is "speed" and the value "12". Lines with no ";" are
            // dropped, and parts after a second ";" are ignored.
            if (!str.startsWith("//")) {
                String[] arrStr = Utility.splitString(str, ";");
                if (arrStr.length > 1) {
                    String key = arrStr[0].trim();
                    String val = arrStr[1].trim();
                    if (val.contains("//")) {
                        val = Utility.splitString(val, "//")[0].trim();
                    }
                    details.put(key, val);

                }
            }
        }
        return details;
    }


    public static String readText(String fileName) throws IOException {
        if (fileName.startsWith("/"))
            fileName = fileName.substring(1);
        // When checkBundle reports the name, no file is read and null is returned; loadConfigMap
        // treats that as an empty file.
        if (AssetsBundleManager.checkBundle(fileName))
            return null;
        ByteArrayOutputStream textFileStr = new ByteArrayOutputStream();
        FileHandle fh = AssetsBundleManager.resolveBundleFile(fileName);

        Debug.logWithLevel("Loading..." + fileName, (short) 64);

        InputStream textFileStream = fh.read();
        byte[] dataArray;

        while ((dataArray = readChunk(textFileStream)) != null) {

            textFileStr.write(dataArray, 0, dataArray.length);
        }


        // Decodes the collected bytes with the platform's default charset.
        return textFileStr.toString();
    }


    /**
     * Reads at most 1000 bytes and returns a copy sized to the bytes actually read, so a 2500-byte
     * stream usually arrives as 1000, 1000 and 500. It returns null at end of stream, and also
     * when a read returns 0.
     */
    public static byte[] readChunk(InputStream textFileStream) throws IOException {
        int readLeanth = 1000;

        byte[] byteBuffer = new byte[readLeanth];

        int bytesRead = textFileStream.read(byteBuffer, 0, readLeanth);
        if (bytesRead == 0 || bytesRead == -1) {
            return null;
        } else {
            byte[] data = new byte[bytesRead];
            System.arraycopy(byteBuffer, 0, data, 0, bytesRead);

            return data;
        }
    }
}
