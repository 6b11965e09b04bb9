/*
 * File and platform access for the analytics client, backed by libGDX local storage. readFile and
 * fileExists drop one leading slash before they resolve the path, while both writeFile overloads
 * pass the path on unchanged. readFile pulls the file through readChunk until readChunk reports no
 * data.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.analytics.analyticsri.AnalyticsClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AnalyticsClientImpl implements AnalyticsClient {

    /**
     * Reads at most 1000 bytes per call and returns a copy trimmed to the count read. It returns
     * null when read yields 0 or -1, so a read of 0 also ends the loop in readFile.
     */
    public static byte[] readChunk(InputStream stream) throws IOException {
        byte[] buffer = new byte[1000];
        int read = stream.read(buffer, 0, buffer.length);
        byte[] chunk;
        if (read != 0 && read != -1) {
            chunk = new byte[read];
            System.arraycopy(buffer, 0, chunk, 0, read);
        } else {
            chunk = null;
        }

        return chunk;
    }

    @Override
    public void writeFile(String path, String data, boolean append) {
        Gdx.files.local(path).writeString(data, append);
    }

    @Override
    public String readFile(String path) throws IOException {
        // "/save/a.json" becomes "save/a.json"; a path without a leading slash is used as it is.
        path = path.startsWith("/") ? path.substring(1) : path;
        FileHandle handle = Gdx.files.local(path);
        Debug.logInfo("Loading..." + path);
        InputStream stream = handle.read();
        ByteArrayOutputStream builder = new ByteArrayOutputStream();

        while(true) {
            byte[] chunk = readChunk(stream);
            if (chunk == null) {
                return builder.toString();
            }

            // Chunks are collected as bytes and decoded together with the default charset at the
            // end, so a multi-byte character split across chunks stays whole.
            builder.write(chunk, 0, chunk.length);
        }
    }

    @Override
    public boolean fileExists(String path) {
        path = path.startsWith("/") ? path.substring(1) : path;
        return Gdx.files.local(path).exists();
    }

    @Override
    public String getPlatformName() {
        // The application type's enum name in lower case, for example Android gives "android".
        return Gdx.app.getType().name().toLowerCase();
    }

    /**
     * Always overwrites, the same as calling the three-argument writeFile with append false.
     */
    @Override
    public void writeFile(String path, String data) {
        Gdx.files.local(path).writeString(data, false);
    }
}
