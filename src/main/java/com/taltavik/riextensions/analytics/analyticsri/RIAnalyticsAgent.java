/*
 * All state is static and shared across threads through lock. logEvent turns an event into a JSON
 * line in buffer, flush appends the buffer to the events file, and update and onPause ask the
 * upload module to send. The upload side reads with getPendingData or getStoredData, cuts the text
 * with splitData and, once a chunk is accepted, passes its decoded text to removeData. initialize
 * or restart must run first, since they create uploadModule and set lastUploadRequest.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.Map;

/**
 * The extension's own analytics: events are kept one JSON line each in a local file (through the
 * game's AnalyticsClient) and uploaded in encoded chunks by the upload module, which removes what
 * the server accepted. A session starts at initialize or restart.
 */
public class RIAnalyticsAgent {
    /**
     * Path handed to AnalyticsClient; the file grows only through flush and shrinks only through
     * removeData.
     */
    public static final String EVENTS_FILE = "ri_analytics/events.txt";
    /**
     * One minute between upload requests from update; onPause asks regardless of it.
     */
    public static final long UPLOAD_INTERVAL_MS = 60000;

    /** Upload chunks are gzip + Base64 (base64.compress); decode turns one back for removal. */
    public static class DataCodec {
        public final Base64EncoderAndroid base64 = new Base64EncoderAndroid();

        public String decode(String data) {
            return base64.decompress(data);
        }
    }

    /**
     * Used by splitData to encode and by outside callers to decode, so both ends apply the same
     * gzip and Base64 steps.
     */
    public static final DataCodec dataCodec = new DataCodec();
    /**
     * Guards buffer and the file writes, so a flush cannot land in the middle of removeData's read
     * and rewrite.
     */
    public static final Object lock = new Object();
    public static StringBuilder buffer = new StringBuilder();
    public static ExecutorUploadModule uploadModule;
    public static long sessionTimeStamp;
    /**
     * Set at restart and at each request from update, so the first request comes a minute after
     * the session starts.
     */
    public static long lastUploadRequest;

    public static void initialize() {
        restart();
    }

    /**
     * Starts a new session; the first session's time is kept for good.
     */
    public static void restart() {
        sessionTimeStamp = System.currentTimeMillis();
        // Written only when nothing is stored, so later restarts and reset leave the first
        // session's time untouched.
        if (Utility.getExtensionString("ri_first_session_ts", null) == null) {
            Utility.putExtensionString("ri_first_session_ts", "" + sessionTimeStamp);
        }
        // Created once and kept across reset, which only starts a new session.
        if (uploadModule == null) {
            uploadModule = new ExecutorUploadModule();
        }
        lastUploadRequest = sessionTimeStamp;
    }

    public static void reset() {
        synchronized (lock) {
            // Lines not yet flushed are dropped; lines already in the events file stay.
            buffer.setLength(0);
        }
        // Sequence numbers start again from 0 for the new session.
        RIEventJSON.reset();
        restart();
    }

    public static long getSessionTimeStamp() {
        return sessionTimeStamp;
    }

    public static long getSessionStartTime() {
        return sessionTimeStamp;
    }

    public static long getFirstSessionTimeStamp() {
        try {
            // Falls back to the current session's time when nothing is stored or the stored text
            // is not a number.
            return Long.parseLong(Utility.getExtensionString("ri_first_session_ts", "" + sessionTimeStamp));
        } catch (Exception e) {
            return sessionTimeStamp;
        }
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static void logEvent(String event, Map params, String eventOffset) {
        // The record is built outside lock; build is synchronised on its own class, so every
        // record still gets a distinct seq.
        String line = RIEventJSON.build(event, params, eventOffset, getCurrentTime());
        synchronized (lock) {
            buffer.append(line).append('\n');
        }
    }

    public static void logEventSynchronous(String event, Map params, String eventOffset) {
        logEvent(event, params, eventOffset);
        // Reaches the file only; nothing is uploaded here.
        flush();
    }

    /**
     * Appends the buffered events to the events file.
     */
    public static void flush() {
        String pending;
        synchronized (lock) {
            // The buffer is taken and emptied under the lock, so events logged during the write go
            // to the next flush.
            pending = buffer.toString();
            buffer.setLength(0);
        }
        if (pending.isEmpty() || RIAnalyticsHelper.client == null) {
            // With no client yet, the text goes back in front of the buffer so older lines stay
            // first, e.g. pending "a\n" with "b\n" logged meanwhile gives "a\nb\n".
            if (!pending.isEmpty()) {
                synchronized (lock) {
                    buffer.insert(0, pending);
                }
            }
            return;
        }
        synchronized (lock) {
            // Appends, so earlier lines stay in the file until removeData rewrites it.
            RIAnalyticsHelper.client.writeFile(EVENTS_FILE, pending, true);
        }
    }

    /**
     * Flushes and asks for an upload once a minute.
     */
    public static void update() {
        long now = System.currentTimeMillis();
        // The gap is measured from the last request: with lastUploadRequest at 0, now 59999 does
        // nothing and 60000 flushes and submits with false and "update".
        if (now - lastUploadRequest >= UPLOAD_INTERVAL_MS && uploadModule != null) {
            lastUploadRequest = now;
            flush();
            uploadModule.submitUpload(false, "update");
        }
    }

    public static void onPause() {
        flush();
        if (uploadModule != null) {
            // Flushing first makes this request see every event logged so far; it is passed true
            // and "onPause".
            uploadModule.submitUpload(true, "onPause");
        }
    }

    public static void onExit() {
        flush();
    }

    public static String getPendingData() {
        // Flushing first puts buffered events in the result; a missing client, an absent file or a
        // read error gives an empty string.
        flush();
        synchronized (lock) {
            try {
                if (RIAnalyticsHelper.client != null && RIAnalyticsHelper.client.fileExists(EVENTS_FILE)) {
                    return RIAnalyticsHelper.client.readFile(EVENTS_FILE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Removes the uploaded event lines from the events file.
     */
    public static void removeData(String uploadedData, boolean isLtv) {
        if (uploadedData == null || uploadedData.isEmpty() || RIAnalyticsHelper.client == null) {
            return;
        }
        synchronized (lock) {
            String all = getStoredData();
            // When the uploaded text is the file's head only that prefix is cut; otherwise replace
            // removes every occurrence, e.g. "a\nb\nc\n" minus "b\n" leaves "a\nc\n". The rest is
            // written back with the two-argument writeFile.
            if (all.startsWith(uploadedData)) {
                RIAnalyticsHelper.client.writeFile(EVENTS_FILE, all.substring(uploadedData.length()));
            } else {
                RIAnalyticsHelper.client.writeFile(EVENTS_FILE, all.replace(uploadedData, ""));
            }
        }
    }

    public static String getStoredData() {
        try {
            // Takes no lock and does not flush; a null client throws inside the try, which also
            // ends in an empty string.
            return RIAnalyticsHelper.client.fileExists(EVENTS_FILE) ? RIAnalyticsHelper.client.readFile(EVENTS_FILE) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Splits the event lines into at most maxChunks encoded chunks of at most chunkSize bytes of
     * events each (a longer single line makes a chunk of its own).
     */
    public static String[] splitData(String data, long chunkSize, int maxChunks) {
        // Example with chunkSize 10 and lines abcd, efgh, ij: "abcd\n" is 5, adding efgh makes
        // exactly 10, which is not over, and ij would make 13, so "abcd\nefgh\n" is encoded and
        // "ij\n" starts the next chunk.
        ArrayList<String> chunks = new ArrayList<>();
        StringBuilder chunk = new StringBuilder();
        for (String line : data.split("\n")) {
            if (line.isEmpty()) {
                continue;
            }
            // Sizes count characters of the uncompressed text; the non-empty check lets an
            // over-long line start a chunk alone instead of closing an empty one.
            if (chunk.length() > 0 && chunk.length() + line.length() + 1 > chunkSize) {
                chunks.add(dataCodec.base64.compress(chunk.toString()));
                chunk.setLength(0);
                // At the limit, the line that did not fit and everything after it are left in the
                // file for a later upload.
                if (chunks.size() >= maxChunks) {
                    break;
                }
            }
            chunk.append(line).append('\n');
        }
        // The last partial chunk is added only if there is still room.
        if (chunk.length() > 0 && chunks.size() < maxChunks) {
            chunks.add(dataCodec.base64.compress(chunk.toString()));
        }
        // No events gives a one-slot array holding null rather than an empty array; a chunk whose
        // compression failed is also null.
        return chunks.isEmpty() ? new String[]{null} : chunks.toArray(new String[0]);
    }
}
