/*
 * Wraps GzipUtils and Android's Base64 so no error escapes: compress gives null and decompress an
 * empty string on any failure, which callers must check for.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text of gzipped UTF-8 text, both ways.
 */
public class Base64EncoderAndroid {

    public String compress(String text) {
        try {
            // NO_WRAP keeps the encoded chunk free of line breaks.
            return Base64.encodeToString(GzipUtils.compress(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String decompress(String encoded) {
        try {
            return new String(GzipUtils.decompress(Base64.decode(encoded, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
