/*
 * Keeps one static SQLiteOpenHelper, opened by initialize and closed by reset or onExit; logging
 * does nothing until initialize has run. update trims the table, while readStoredEvents and
 * deleteStoredEvents open a helper of their own when none is held and close it afterwards. Every
 * method that touches helper is synchronised on the class, so a log cannot interleave with a read
 * or a delete.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIEventJSON;

import java.util.Map;

/**
 * The database copy of the extension's analytics events (an SQLite table, one JSON record a
 * row); RIAnalyticsMigrationUploadWorker uploads and deletes them. Rows past MAX_ROWS are dropped
 * oldest first.
 */
public class RIAnalyticsAgentRoomDBClient {
    public static final String DB_NAME = "ri_analytics.db";
    /**
     * Cap kept by update: after a trim only this many of the newest rows remain.
     */
    public static final int MAX_ROWS = 5000;
    public static SQLiteOpenHelper helper;
    public static boolean hasFocus = true;
    /**
     * Starts at 0, so the first update after start-up trims at once.
     */
    public static long lastTrim;

    public static SQLiteOpenHelper open(Context context) {
        // Schema version 1 with an empty onUpgrade, so raising the version alone leaves an
        // existing table unchanged.
        return new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT ids only grow, so ordering by id gives insertion order, which
                // trimming, reading and deleting rely on.
                db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, record TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void initialize() {
        if (helper == null) {
            Context context = ExtensionManager.getAppContext() != null ? ExtensionManager.getAppContext() : (Context) ExtensionManager.activity;
            helper = open(context);
        }
    }

    public static synchronized void reset() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    public static void logEvent(String event, Map params, String eventOffset) {
        logEventSynchronous(event, params, eventOffset, false);
    }

    public static synchronized void logEventSynchronous(String event, Map params, String eventOffset, boolean background) {
        if (helper == null) {
            // Events logged before initialize or after reset are dropped, not queued.
            return;
        }
        ContentValues values = new ContentValues();
        // Uses the same static sequence counter as the file agent.
        values.put("record", RIEventJSON.build(event, params, eventOffset, System.currentTimeMillis()));
        helper.getWritableDatabase().insert("events", null, values);
    }

    /**
     * Drops the oldest rows past MAX_ROWS, at most once a minute.
     */
    public static synchronized void update() {
        long now = System.currentTimeMillis();
        if (helper == null || now - lastTrim < 60000) {
            return;
        }
        lastTrim = now;
        // Keeps the MAX_ROWS highest ids and deletes the rest, e.g. with 5003 rows the three
        // oldest go.
        helper.getWritableDatabase().execSQL(
                "DELETE FROM events WHERE id NOT IN (SELECT id FROM events ORDER BY id DESC LIMIT ?)", new Object[]{MAX_ROWS});
    }

    public static void onFocusChanged(boolean focus) {
        hasFocus = focus;
    }

    public static void onExit() {
        reset();
    }

    public static synchronized String readStoredEvents(Context context, int limit) {
        // Opens a temporary helper when none is held, e.g. when the worker runs after onExit has
        // reset it; finally closes only that temporary one.
        SQLiteOpenHelper h = helper != null ? helper : open(context);
        StringBuilder out = new StringBuilder();
        // Oldest first, at most limit rows, one record per line.
        try (Cursor c = h.getReadableDatabase().rawQuery("SELECT record FROM events ORDER BY id LIMIT ?", new String[]{"" + limit})) {
            while (c.moveToNext()) {
                out.append(c.getString(0)).append('\n');
            }
        } finally {
            if (h != helper) h.close();
        }
        return out.toString();
    }

    public static synchronized void deleteStoredEvents(Context context, int limit) {
        SQLiteOpenHelper h = helper != null ? helper : open(context);
        try {
            h.getWritableDatabase().execSQL(
                    "DELETE FROM events WHERE id IN (SELECT id FROM events ORDER BY id LIMIT ?)", new Object[]{limit});
        } finally {
            if (h != helper) h.close();
        }
    }
}
