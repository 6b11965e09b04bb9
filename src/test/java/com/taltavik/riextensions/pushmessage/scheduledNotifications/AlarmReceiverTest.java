/*
 * Calls AlarmReceiver.onReceive directly with a hand-built alarm intent and watches two outputs:
 * what Robolectric's NotificationManager shadow holds, and the event names posted to a local HTTP
 * server. setUp starts that server first and then writes its URL under notificationPingURL, so
 * every ping the receiver sends lands in events. ExtensionManager.isActive is static and selects
 * the foreground or background path, so each test sets it and tearDown clears it.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ExtensionTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A scheduled notification's alarm: with the game in the background the receiver posts a
 * notification built from the scheduled data (title, text, and a launch intent that carries them)
 * and pings the notification server (set to this machine) with the received and shown events; with
 * the game in the foreground nothing is posted and the failure is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private HttpServer server;
    /**
     * Synchronized because the server's handler thread adds to it while the test thread reads it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the ping URL is
        // written. A new server is created for each test.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ping", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The ping body is form-encoded and only eventName values are kept. For example,
            // "a=1&eventName=notificationImpression" adds notificationImpression, because
            // substring(10) drops the ten characters of "eventName=".
            for (String pair : body.split("&")) {
                if (pair.startsWith("eventName=")) events.add(URLDecoder.decode(pair.substring(10), "UTF-8"));
            }
            // The reply's length goes into the headers before the body is written, as HttpExchange
            // requires.
            byte[] answer = "{\"response\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        context = ExtensionTestHost.start();
        NotificationManager.getPreferences(context).edit()
                .putString("notificationPingURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/ping").commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // isActive is static, so leaving it true would send the next test down the foreground
        // path.
        ExtensionManager.isActive = false;
    }

    /**
     * ID 7 is the notification id checked later. delay is one hour in milliseconds and
     * scheduleTime is one hour back, both as strings.
     */
    private static Intent alarm() {
        return new Intent().putExtra("ID", 7).putExtra("title", "Energy is full")
                .putExtra("content", "Come back and play").putExtra("delay", "3600000")
                .putExtra("scheduleTime", "" + (System.currentTimeMillis() - 3600000))
                .putExtra("payload_data", "{\"notificationSource\":\"energy\"}");
    }

    private android.app.NotificationManager notifications() {
        return (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void inTheBackgroundTheScheduledNotificationIsShown() throws Exception {
        ExtensionManager.isActive = false;
        new AlarmReceiver().onReceive(context, alarm());

        // Posting can finish after onReceive returns, so id 7 is awaited before the notification
        // is read.
        assertTrue(ExtensionTestHost.await(() -> shadowOf(notifications()).getNotification(7) != null));
        Notification notification = shadowOf(notifications()).getNotification(7);
        assertEquals("Energy is full", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(7, launch.getIntExtra("ID", 0));
        assertEquals("{\"notificationSource\":\"energy\"}", launch.getStringExtra("payload_data"));
        // The receiver records what it showed as delay|title|content|payload, under a key ending
        // in the id.
        assertEquals("3600000|Energy is full|Come back and play|{\"notificationSource\":\"energy\"}",
                NotificationManager.getPreferences(context).getString("alarm_notification_received_7", null));

        // Only the impression is awaited; the received event is expected to have been pinged by
        // then.
        assertTrue(ExtensionTestHost.await(() -> events.contains("notificationImpression")));
        assertTrue(events.contains("notificationAlarmReceived"));
    }

    @Test
    public void inTheForegroundNothingIsShown() throws Exception {
        ExtensionManager.isActive = true;
        new AlarmReceiver().onReceive(context, alarm());

        // The failure ping marks that the receiver is done, so the checks for absence run after
        // it.
        assertTrue(ExtensionTestHost.await(() -> events.contains("notificationImpressionFailed")));
        assertNull(shadowOf(notifications()).getNotification(7));
        assertNull(NotificationManager.getPreferences(context).getString("alarm_notification_received_7", null));
    }
}
