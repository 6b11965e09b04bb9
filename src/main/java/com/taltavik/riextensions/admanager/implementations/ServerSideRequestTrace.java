/*
 * Writes paired ad-server request and response entries to a per-cache text file, but only when
 * ExtensionManager.isTestDevice is set. Pairing uses a ThreadLocal, so traceRequest and
 * traceResponse must run on the same thread, in that order; a response with nothing stashed is
 * dropped. render builds a whole entry as one string. write appends it with a new FileWriter per
 * call, and getTraceFile finds the file, reporting its path to the tester log once per cache name.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tracer for ad-server fetches.
 *
 * <p>When enabled, every ad-server request is written to a per-cache trace file, in both
 * directions:
 * <ul>
 *   <li><b>REQUEST</b> - the url, spots, and the form parameters (one decoded key = value per
 *       line, keys padded to the longest; a value starting with <code>{</code> or <code>[</code>
 *       is pretty-printed underneath).</li>
 *   <li><b>RESPONSE</b> - the byte size and the elapsed time, then the pretty-printed body.</li>
 * </ul>
 *
 * <p>{@link #traceRequest} stashes the request per thread and {@link #traceResponse} writes the
 * pair as one entry. The next request on a thread finalises an unanswered predecessor, so it
 * still leaves a trace.
 *
 * <p>The file is {@code <cache>_request_trace.txt} (lowercased) in the app's files directory,
 * and is deleted once it grows past {@link #MAX_TRACE_BYTES}.
 */
public class ServerSideRequestTrace {

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes. The size is checked before each append, so the file can
     * pass this by one entry before it is deleted and restarted.
     */
    private static final long MAX_TRACE_BYTES = 2 * 1024 * 1024;

    private static final String RULE =
            "================================================================================";

    /**
     * One slot per thread. traceResponse clears it; traceRequest replaces it after flushing any
     * unanswered entry.
     */
    private static final ThreadLocal<PendingRequest> PENDING = new ThreadLocal<PendingRequest>();
    /** Caches for which the trace-file path has already been reported to the tester log. */
    private static final DictionaryKeyValue<String, Boolean> tracePathReported
            = new DictionaryKeyValue<String, Boolean>();

    public static class PendingRequest {
        String cache;
        /**
         * From System.currentTimeMillis, used both for the header timestamp and for the elapsed
         * time of the response.
         */
        long startedAtMS;
        String url;
        String spots;
        String parameters;

        private PendingRequest() {
        }
    }

    /** Decodes %XX and + escapes for display. */
    private static String decode(String value) {
        // When there is nothing to decode, the input string itself is returned unchanged.
        if (value.indexOf('%') < 0 && value.indexOf('+') < 0) {
            return value;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '+') {
                out.append(' ');
            } else if (c == '%' && i + 2 < value.length()) {
                try {
                    out.append((char) Integer.parseInt(value.substring(i + 1, i + 3), 16));
                    i += 2;
                } catch (Exception e) {
                    out.append(c);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String formatTime(long timeInMS) {
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // Locale.US keeps the digits ASCII; on failure the raw milliseconds are shown.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            return format.format(new Date(timeInMS));
        } catch (Exception e) {
            return String.valueOf(timeInMS);
        }
    }

    /** Pretty-prints a json-looking value underneath a key, indented; otherwise returns it as-is. */
    private static String formatValue(String value, int indent) {
        String trimmed = value.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            String pretty = prettyJson(trimmed);
            // The text is reindented only when prettyJson changed it. Continuation lines are
            // shifted by indent spaces to sit under the value column: with keyWidth 6, indent is
            // 11, which is 2 leading spaces, 6 key characters and " = ".
            if (!pretty.equals(trimmed)) {
                StringBuilder spaces = new StringBuilder("\n");
                for (int i = 0; i < indent; i++) {
                    spaces.append(' ');
                }
                return pretty.replace("\n", spaces.toString());
            }
        }
        return value;
    }

    /** The shared trace file for a cache, or null if the activity context is unavailable. */
    private static File getTraceFile(String cacheName) {
        try {
            // A null activity yields null, and write then skips the entry.
            Context context = (Context) ExtensionManager.activity;
            File storageDir = (context != null) ? context.getFilesDir() : null;
            if (storageDir == null) {
                return null;
            }
            File file = new File(storageDir, traceFileName(cacheName));
            // The flag is stored before logging, so the path is reported at most once per cache
            // name for the life of the process.
            if (!tracePathReported.containsKey(cacheName)) {
                tracePathReported.put(cacheName, true);
                ServerSideAdCacheManager.logForTester(cacheName, "trace", "file", file.getAbsolutePath());
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String indent(String text) {
        // Indents every line, including the first, by two spaces.
        return "  " + text.replace("\n", "\n  ");
    }

    private static boolean isEnabled() {
        return ExtensionManager.isTestDevice;
    }

    private static String pad(String key, int width) {
        StringBuilder out = new StringBuilder(key);
        // Pads with spaces up to width and never truncates.
        while (out.length() < width) {
            out.append(' ');
        }
        return out.toString();
    }

    private static String prettyJson(String compactJson) {
        String trimmed = compactJson.trim();
        try {
            // A leading '[' selects JSONArray; anything else is parsed as an object. toString(2)
            // indents by two spaces.
            return trimmed.startsWith("[")
                    ? new JSONArray(trimmed).toString(2)
                    : new JSONObject(trimmed).toString(2);
        } catch (Exception e) {
            // Unparseable json - keep the compact form.
            return trimmed;
        }
    }

    private static String render(PendingRequest pending, String response, long timeTakenMS,
                                 boolean missingResponse) {
        StringBuilder out = new StringBuilder();
        out.append("\n").append(RULE).append("\n")
           .append(formatTime(pending.startedAtMS)).append("   ").append(pending.cache)
           .append(" FETCH   spots=").append(pending.spots).append("\n")
           .append(pending.url).append("\n")
           .append(RULE).append("\n\n");

        // A null string gives zero parameters, but an empty string splits into one empty element
        // and reports "1 params".
        String[] parameters = (pending.parameters == null) ? new String[0]
                : pending.parameters.split("&");
        out.append("--- REQUEST (").append(parameters.length).append(" params) ---\n");

        // The first pass finds the widest key so the '=' signs line up. For "id=7&spots=a", the
        // widths are 2 and 5, so "id" is padded to five characters.
        int keyWidth = 0;
        for (String parameter : parameters) {
            int equals = parameter.indexOf('=');
            int keyLength = (equals < 0) ? parameter.length() : equals;
            keyWidth = Math.max(keyWidth, keyLength);
        }
        for (String parameter : parameters) {
            int equals = parameter.indexOf('=');
            String key = (equals < 0) ? parameter : parameter.substring(0, equals);
            String value = (equals < 0) ? "" : parameter.substring(equals + 1);
            out.append("  ").append(pad(key, keyWidth)).append(" = ")
               .append(formatValue(decode(value), keyWidth + 5)).append("\n");
        }

        out.append("\n");
        // An orphan shows no timing, so the -1 passed for it is never printed.
        if (missingResponse) {
            out.append("--- RESPONSE: NONE (no response recorded before the next request on this thread) ---\n");
        } else if (response == null || response.length() == 0) {
            out.append("--- RESPONSE (empty, ").append(timeTakenMS).append(" ms) ---\n")
               .append("  ").append((response == null) ? "<null>" : "<empty string>").append("\n");
        } else {
            // The size shown is response.length(), a count of string characters.
            out.append("--- RESPONSE (").append(response.length()).append(" bytes, ")
               .append(timeTakenMS).append(" ms) ---\n");
            out.append(indent(prettyJson(response))).append("\n");
        }
        return out.toString();
    }

    private static String traceFileName(String cacheName) {
        // Locale.US makes the lowercasing independent of the device locale, e.g. "Video" gives
        // "video_request_trace.txt".
        return cacheName.toLowerCase(Locale.US) + "_request_trace.txt";
    }

    /**
     * Records an outgoing ad-server request and stashes it for pairing with its response by
     * {@link #traceResponse(String, String, String)}. A previous unanswered request on the same
     * thread is written first, without a response.
     */
    public static void traceRequest(String cacheName, String url, String spots,
                                    String formData) {
        // The check comes before PENDING is touched, so disabled tracing stashes nothing.
        if (!isEnabled()) {
            return;
        }
        PendingRequest orphan = PENDING.get();
        if (orphan != null) {
            write(orphan.cache, render(orphan, null, -1, true));
        }
        PendingRequest pending = new PendingRequest();
        pending.cache = cacheName;
        pending.url = url;
        pending.spots = spots;
        pending.parameters = formData;
        pending.startedAtMS = System.currentTimeMillis();
        PENDING.set(pending);
    }

    /** Records the response paired with the pending request on this thread. */
    public static void traceResponse(String cacheName, String url, String responseStr) {
        if (!isEnabled()) {
            return;
        }
        PendingRequest pending = PENDING.get();
        // The slot is cleared even when nothing was pending, and the entry is filed under the
        // stashed request's cache name.
        PENDING.set(null);
        if (pending == null) {
            return;
        }
        write(pending.cache, render(pending, responseStr,
                System.currentTimeMillis() - pending.startedAtMS, false));
    }

    /** Appends a finished entry to the cache's trace file; exceptions are only printed. */
    private static void write(String cacheName, String entry) {
        Writer writer = null;
        try {
            File file = getTraceFile(cacheName);
            if (file == null) {
                return;
            }
            if (file.exists() && file.length() > MAX_TRACE_BYTES) {
                // After a delete, the append below creates a new file; the size tested does not
                // include the entry about to be written.
                file.delete();
            }
            writer = new FileWriter(file, true);
            writer.write(entry);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
