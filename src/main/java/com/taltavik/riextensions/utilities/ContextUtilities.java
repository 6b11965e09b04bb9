/*
 * Builds a fresh parameter map from a Context alone: package name, app version code, OS release,
 * device model, manufacturer and the fixed platform "android".
 */
package com.taltavik.riextensions.utilities;

import android.content.Context;
import android.os.Build;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Request parameters that can be built from a bare Context, for code that runs without the game's
 * activity (workers and receivers).
 */
public class ContextUtilities {

    public static DictionaryKeyValue getRequestParams(Context context) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("packageName", context.getPackageName());
        try {
            // Concatenation turns the int version code, for example 42, into the text "42".
            params.put("appVersion", "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            // Any lookup failure stores "NA", so the key is always present.
            params.put("appVersion", "NA");
        }
        params.put("systemVersion", Build.VERSION.RELEASE);
        params.put("deviceModel", Build.MODEL);
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("platform", "android");
        return params;
    }
}
