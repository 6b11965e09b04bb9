/*
 * Both methods work in memory on whole arrays and pass IOException on to the caller.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

import com.badlogic.gdx.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of byte arrays.
 */
public class GzipUtils {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip stream must be closed before toByteArray, because closing writes the gzip
        // trailer; reading the array inside the try would give truncated data.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws IOException {
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return StreamUtils.copyStreamToByteArray(gzip);
        }
    }
}
