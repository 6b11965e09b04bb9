/*
 * Reads a text file located through AssetsBundleManager one line at a time, putting the newline
 * back on each line and returning null at the end. When checkBundle returns true for the name, the
 * constructor opens no reader.
 */
package com.taltavik.platform;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.BufferedReader;
import java.io.IOException;

public class StringFileReader extends FileReader {

    public BufferedReader reader = null;
    public boolean closed = false;

    public StringFileReader(String fileName) {
        if(AssetsBundleManager.checkBundle(fileName))
            return;

        reader = new BufferedReader(AssetsBundleManager.resolveBundleFile(fileName).reader());
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    @Override
    public String readLine() throws IOException {
        String line = reader.readLine();

        return line != null ? line + "\n" : line;
    }
}
