package com.badlogic.gdx.backends.android;

import android.content.SharedPreferences;

import com.badlogic.gdx.Preferences;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Edits collect in one editor and are committed off the calling thread on flush. Reads come from
 * b, so puts are not visible until that commit happens.
 */
public class RI_AndroidPreferences implements Preferences {
    public SharedPreferences.Editor c;
    public SharedPreferences b;
    public ExecutorService a;

    public RI_AndroidPreferences(SharedPreferences preferences) {
        this.b = preferences;
        this.a = Executors.newSingleThreadExecutor();
    }

    private void a() {
        if (this.c == null) {
            this.c = this.b.edit();
        }
    }

    @Override
    public void clear() {
        a();
        this.c.clear();
    }

    @Override
    public void flush() {
        // The editor is captured and c cleared, so later puts start a new editor rather than
        // changing one being committed. One worker thread commits in flush order.
        final SharedPreferences.Editor localCopy = this.c;
        // With no pending edits, flush does nothing.
        if (localCopy != null) {
            try {
                this.a.submit(new Runnable() {
                    @Override
                    public void run() {
                        localCopy.commit();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.c = null;
        }
    }

    @Override
    public Map<String, ?> get() {
        return this.b.getAll();
    }

    @Override
    public Preferences putBoolean(String key, boolean val) {
        a();
        this.c.putBoolean(key, val);
        return this;
    }

    @Override
    public Preferences putInteger(String key, int val) {
        a();
        this.c.putInt(key, val);
        return this;
    }

    @Override
    public Preferences putLong(String key, long val) {
        a();
        this.c.putLong(key, val);
        return this;
    }

    @Override
    public Preferences putFloat(String key, float val) {
        a();
        this.c.putFloat(key, val);
        return this;
    }

    @Override
    public Preferences put(Map<String, ?> vals) {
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
        return this.b.getBoolean(key, false);
    }

    @Override
    public int getInteger(String key) {
        return this.b.getInt(key, 0);
    }

    @Override
    public long getLong(String key) {
        return this.b.getLong(key, 0);
    }

    @Override
    public float getFloat(String key) {
        return this.b.getFloat(key, 0);
    }

    @Override
    public String getString(String key) {
        return this.b.getString(key, "");
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return this.b.getBoolean(key, defValue);
    }

    @Override
    public int getInteger(String key, int defValue) {
        return this.b.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return this.b.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return this.b.getFloat(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return this.b.contains(key);
    }

    @Override
    public String getString(String key, String defValue) {
        return this.b.getString(key, defValue);
    }

    @Override
    public Preferences putString(String key, String strVal) {
        a();
        this.c.putString(key, strVal);
        return this;
    }

    @Override
    public void remove(String key) {
        a();
        this.c.remove(key);
    }
}
