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
