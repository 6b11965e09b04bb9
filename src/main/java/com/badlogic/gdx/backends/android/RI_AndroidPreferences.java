/*
 * Stores libGDX Preferences in an Android SharedPreferences. Put, remove and clear calls go to an
 * editor that is created lazily. flush hands that editor to a single-thread executor to commit and
 * then drops it. Every read goes straight to the SharedPreferences.
 */
package com.badlogic.gdx.backends.android;

import android.content.SharedPreferences;

import com.badlogic.gdx.Preferences;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Edits collect in one editor and are committed off the calling thread on flush. Reads come from
 * sharedPrefs, so puts are not visible until that commit happens.
 */
public class RI_AndroidPreferences implements Preferences {
    /**
     * Null until the first write after construction or after a flush.
     */
    public SharedPreferences.Editor editor;
    public SharedPreferences sharedPrefs;
    /**
     * One worker per instance, so commits from this instance run in the order they were submitted.
     */
    public ExecutorService commitExecutor;

    public RI_AndroidPreferences(SharedPreferences preferences) {
        this.sharedPrefs = preferences;
        this.commitExecutor = Executors.newSingleThreadExecutor();
    }

    private void ensureEditor() {
        // Every write path calls this first, so writes after a flush land in a new editor.
        if (this.editor == null) {
            this.editor = this.sharedPrefs.edit();
        }
    }

    @Override
    public void clear() {
        ensureEditor();
        // Only queues the clear; the stored values stay readable until a flush commits it.
        this.editor.clear();
    }

    @Override
    public void flush() {
        // The editor is captured and the field cleared, so later puts start a new editor rather than
        // changing one being committed. One worker thread commits in flush order.
        final SharedPreferences.Editor localCopy = this.editor;
        // With no pending edits, flush does nothing.
        if (localCopy != null) {
            try {
                this.commitExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        localCopy.commit();
                    }
                });
            } catch (Exception e) {
                // If submit throws, the editor is still dropped below and its edits are never
                // committed.
                e.printStackTrace();
            }
            this.editor = null;
        }
    }

    @Override
    public Map<String, ?> get() {
        return this.sharedPrefs.getAll();
    }

    @Override
    public Preferences putBoolean(String key, boolean val) {
        ensureEditor();
        this.editor.putBoolean(key, val);
        return this;
    }

    @Override
    public Preferences putInteger(String key, int val) {
        ensureEditor();
        this.editor.putInt(key, val);
        return this;
    }

    @Override
    public Preferences putLong(String key, long val) {
        ensureEditor();
        this.editor.putLong(key, val);
        return this;
    }

    @Override
    public Preferences putFloat(String key, float val) {
        ensureEditor();
        this.editor.putFloat(key, val);
        return this;
    }

    @Override
    public Preferences put(Map<String, ?> vals) {
        // Only Boolean, Integer, Long, String and Float values are stored; other types such as
        // Double, and null values, are skipped. For {a=1, b=2.0} only a is written, as an int.
        for (Map.Entry<String, ?> val : vals.entrySet()) {
            Object value = val.getValue();
            if (value instanceof Boolean) putBoolean(val.getKey(), (Boolean) value);
            if (value instanceof Integer) putInteger(val.getKey(), (Integer) value);
            if (value instanceof Long) putLong(val.getKey(), (Long) value);
            if (value instanceof String) putString(val.getKey(), (String) value);
            if (value instanceof Float) putFloat(val.getKey(), (Float) value);
        }
        return this;
    }

    @Override
    public boolean getBoolean(String key) {
        // Missing keys read as false, 0 or an empty string in these one-argument getters. Values
        // that were put but not yet committed are not seen.
        return this.sharedPrefs.getBoolean(key, false);
    }

    @Override
    public int getInteger(String key) {
        // A key stored under a different type makes SharedPreferences throw ClassCastException.
        return this.sharedPrefs.getInt(key, 0);
    }

    @Override
    public long getLong(String key) {
        return this.sharedPrefs.getLong(key, 0);
    }

    @Override
    public float getFloat(String key) {
        return this.sharedPrefs.getFloat(key, 0);
    }

    @Override
    public String getString(String key) {
        return this.sharedPrefs.getString(key, "");
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        // The default is returned only when the key is absent from committed storage.
        return this.sharedPrefs.getBoolean(key, defValue);
    }

    @Override
    public int getInteger(String key, int defValue) {
        return this.sharedPrefs.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return this.sharedPrefs.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return this.sharedPrefs.getFloat(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return this.sharedPrefs.contains(key);
    }

    @Override
    public String getString(String key, String defValue) {
        return this.sharedPrefs.getString(key, defValue);
    }

    @Override
    public Preferences putString(String key, String strVal) {
        ensureEditor();
        this.editor.putString(key, strVal);
        return this;
    }

    @Override
    public void remove(String key) {
        // Queues the removal; contains(key) stays true until a flush commits it.
        ensureEditor();
        this.editor.remove(key);
    }
}
