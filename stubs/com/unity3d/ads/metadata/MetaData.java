// Stand-in for Unity Ads' MetaData (no registry serves the Unity Ads SDK as a jar): settings the
// app hands the SDK, such as consent. Committed entries are kept for the stand-in SDK; it serves
// no ads, so nothing else reads them.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();

    private final Map<String, Object> entries = new HashMap<>();

    /**
     * The context is ignored here, unlike the real class.
     */
    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        entries.put(key, value);
        return true;
    }

    public void commit() {
        synchronized (committed) {
            committed.putAll(entries);
        }
    }
}
