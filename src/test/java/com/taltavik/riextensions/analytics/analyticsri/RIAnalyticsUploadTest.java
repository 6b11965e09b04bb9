/*
 * Checks the analytics upload end to end against a real HTTP server on a free local port. setUp
 * starts the server, rebuilds the extension with ExtensionTestHost.start, installs the game's
 * analytics client and points the analytics config at the server. Every form posted to /analytics
 * is decoded into the shared posts list. Each test fills a store, triggers an upload and waits
 * with ExtensionTestHost.await for the work to finish before reading posts.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.taltavik.gamemanager.AnalyticsClientImpl;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ExtensionTestHost;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

/**
 * The extension's own analytics: events are kept one JSON line each in the agent's store (the
 * game's AnalyticsClient file) and uploaded, gzip+Base64 encoded, in chunks by WorkManager workers
 * to the analytics URL of the config (a server on this machine here); what the server accepted
 * leaves the store. The database copy is read and deleted with bound parameters and uploaded by
 * the migration worker.
 */
@RunWith(RobolectricTestRunner.class)
public class RIAnalyticsUploadTest {
    private HttpServer server;
    /**
     * Synchronized because the server's handler adds to it on its own threads while the test
     * thread reads it. A new test instance starts it empty.
     */
    private final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later with
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/analytics", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                // A pair with no '=' (eq of -1) or with an empty name (eq of 0) is skipped. Names
                // and values are URL-decoded as UTF-8.
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            posts.add(form);
            // Every request gets status 200 and this JSON answer, sent with its exact byte length.
            // The tests then expect the accepted events to leave the store.
            byte[] answer = "{\"response\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        ExtensionTestHost.start();
        // The config is parsed after start(), which rebuilds the extension's state, so this test's
        // settings apply. Its zero delays, gaps and thresholds let scheduled workers run at once.
        RIAnalyticsHelper.setClient(new AnalyticsClientImpl());
        // the analytics config names the server: here, this machine
        AppInitializeConfig.getInstance().parseAnalyticsConfig(new JSONObject()
                .put("enabled", "true").put("showLogs", "false")
                .put("workManagerDelayInSeconds", "0").put("workManagerGapInSeconds", "0")
                .put("chunkSizeInBytes", "20000").put("maxWorkManagerJobs", "20")
                .put("analyticsURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/analytics")
                .put("uploadTimeThresholdInSeconds", "0").put("failedUploadAutoScheduleDelay", "0"));
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The database client is reset so the next test opens it afresh.
        RIAnalyticsAgentRoomDBClient.reset();
    }

    /**
     * Undoes the upload encoding: Base64-decode, then gunzip, then read the bytes as UTF-8 text.
     */
    private static String gunzipBase64(String data) throws Exception {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    @Test
    public void queuedEventsAreUploadedInChunksByWorkersAndLeaveTheStore() throws Exception {
        RIAnalyticsAgent.reset();
        // The fixed seed gives the same blobs on every run. Hex pieces of up to 16 characters are
        // appended until a blob reaches at least 600 characters. Thirty events therefore carry
        // more than 18000 characters, well past the 9728 checked per chunk, so the upload must
        // split into several chunks.
        Random random = new Random(7);
        for (int i = 0; i < 30; i++) {
            Map<String, String> params = new HashMap<>();
            StringBuilder blob = new StringBuilder();
            while (blob.length() < 600) blob.append(Long.toHexString(random.nextLong()));
            params.put("blob", blob.toString());
            RIAnalyticsAgent.logEvent("level_end_" + i, params, null);
        }
        // flush writes the queued events to the store before it is read. With one line per event,
        // that gives 30 lines.
        RIAnalyticsAgent.flush();
        int stored = RIAnalyticsAgent.getStoredData().split("\n").length;
        assertEquals(30, stored);

        RIAnalyticsAgent.uploadModule.uploadAnalytics(true, "test");
        // True once no work is scheduled under the name ri_analytics, meaning every chunk worker
        // has run.
        assertTrue(ExtensionTestHost.await(() -> !WorkManagerHelper.isWorkScheduled("ri_analytics")));
        assertEquals("the uploaded chunks leave the store", "", RIAnalyticsAgent.getStoredData());

        assertTrue("more than one chunk", posts.size() > 1);
        List<Integer> sequence = new ArrayList<>();
        for (Map<String, String> post : posts) {
            String chunk = gunzipBase64(post.get("data"));
            assertTrue("a chunk stays within the request budget", chunk.length() <= 9728);
            // Each line is one event with a seq number. Sorted, the numbers must be exactly 0 to
            // 29, so an event that is lost or sent in two chunks fails the test.
            for (String line : chunk.split("\n")) sequence.add(new JSONObject(line).getInt("seq"));
        }
        Collections.sort(sequence);
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 30; i++) expected.add(i);
        assertEquals("every event is sent once", expected, sequence);
    }

    @Test
    public void databaseEventsAreReadAndDeletedInOrderAndUploadedByTheMigrationWorker() throws Exception {
        // the start-up migration run (scheduled by ExtensionManager.onCreate) has finished
        assertTrue(ExtensionTestHost.await(() -> !WorkManagerHelper.isWorkScheduled("ri_analytics_migration")));
        // Resetting the client, deleting its database file and initializing again leaves an empty
        // table, so the five events below are the only rows.
        RIAnalyticsAgentRoomDBClient.reset();
        ExtensionManager.getContext().deleteDatabase(RIAnalyticsAgentRoomDBClient.DB_NAME);
        RIAnalyticsAgentRoomDBClient.initialize();
        for (int i = 0; i < 5; i++) {
            Map<String, String> params = new HashMap<>();
            // The apostrophes in both the key and the value would break SQL built by joining
            // strings. Reading and deleting these rows shows that parameters are bound.
            params.put("it's", "o'clock " + i);
            RIAnalyticsAgentRoomDBClient.logEvent("shop_open", params, null);
        }
        // Reads go oldest first: a limit of 2 returns events 0 and 1.
        String firstTwo = RIAnalyticsAgentRoomDBClient.readStoredEvents(ExtensionManager.getContext(), 2);
        assertEquals(2, firstTwo.split("\n").length);
        assertTrue(firstTwo.contains("o'clock 0") && firstTwo.contains("o'clock 1"));
        RIAnalyticsAgentRoomDBClient.deleteStoredEvents(ExtensionManager.getContext(), 2);
        // After deleting two rows, a read of ten starts with the same row that a read of one
        // returns, reparsed by JSONObject. This shows the oldest rows went and the order held.
        assertTrue(RIAnalyticsAgentRoomDBClient.readStoredEvents(ExtensionManager.getContext(), 10).startsWith(
                new JSONObject(RIAnalyticsAgentRoomDBClient.readStoredEvents(ExtensionManager.getContext(), 1)).toString()));
        assertTrue(RIAnalyticsAgentRoomDBClient.readStoredEvents(ExtensionManager.getContext(), 1).contains("o'clock 2"));

        RIAnalyticsMigrationUploadWorker.schedule(ExtensionManager.getContext());
        assertTrue(ExtensionTestHost.await(() -> RIAnalyticsAgentRoomDBClient.readStoredEvents(ExtensionManager.getContext(), 10).isEmpty()));
        String uploaded = "";
        // Only forms with a data field count. Three lines remain: the events numbered 2, 3 and 4.
        for (Map<String, String> post : posts) if (post.containsKey("data")) uploaded += post.get("data");
        assertEquals(3, uploaded.split("\n").length);
        assertTrue(uploaded.contains("o'clock 4"));
    }
}
