/*
 * Both methods are synchronised on the class, so each record gets a distinct seq even when events
 * come from several threads. The counter is static and shared by every caller, including the file
 * agent and the database client.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the one-line JSON record of an event. Each record carries its sequence number in the
 * session, which reset starts again.
 */
public class RIEventJSON {
    public static long sequence = 0;

    public static synchronized String build(String event, Map params, String eventOffset, long time) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            // Post-increment, so the first record after reset carries seq 0 and the next 1.
            json.put("seq", sequence++);
            json.put("time", time);
            json.put("offset", eventOffset == null ? "" : eventOffset);
            // A null offset or params becomes an empty string or empty object rather than leaving
            // the field out, as a null value would.
            json.put("params", params == null ? new JSONObject() : new JSONObject(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static synchronized void reset() {
        sequence = 0;
    }
}
