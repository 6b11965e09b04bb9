/*
 * Runs on WorkManager's background thread and returns retry whenever the reply is not accepted, so
 * WorkManager runs it again later with the same input. With input data it posts that chunk and
 * removes its decoded lines from the agent's events file; without, it posts up to 500 of the
 * oldest database records and then deletes the same number of rows.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.WorkManager;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;

import org.json.JSONObject;

/**
 * Uploads analytics in the background: the encoded chunk it is given ("data" after "headers", to
 * "url"), whose events then leave the agent's store, or, when scheduled at start-up with no data,
 * the events kept in the analytics database; either is removed only once the server accepts it.
 */
public class RIAnalyticsMigrationUploadWorker extends Worker {

    public RIAnalyticsMigrationUploadWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public static void schedule(Context context) {
        // Enqueued with no input data, so doWork takes the database path, and with no network
        // constraint, so a failed send just retries.
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(RIAnalyticsMigrationUploadWorker.class)
                .addTag("ri_analytics_migration").build());
    }

    public static boolean isAccepted(String response) {
        try {
            // Accepted only when the body is JSON whose response field is "ok"; null, non-JSON or
            // any other value counts as refused.
            return response != null && "ok".equals(new JSONObject(response).optString("response"));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Result doWork() {
        Data input = getInputData();
        String data = input.getString("data");
        if (data != null) {
            String response = RIAnalyticsHelper.sendRequest(input.getString("url"), 10000, 10000,
                    input.getString("headers") + "&data=" + java.net.URLEncoder.encode(data), "POST");
            if (!isAccepted(response)) {
                return Result.retry();
            }
            // Removal uses the decoded text of the chunk, which must match the lines as stored for
            // removeData to find them.
            RIAnalyticsAgent.removeData(RIAnalyticsAgent.dataCodec.decode(data), false);
            return Result.success();
        }
        // 500 records per run; any more stored rows are left for a later run.
        String stored = RIAnalyticsAgentRoomDBClient.readStoredEvents(getApplicationContext(), 500);
        if (stored.isEmpty()) {
            return Result.success();
        }
        String url = AppInitializeConfig.getInstance().getAnalyticsUrl();
        // No headers on this path: the records go as a single data form field to the analytics URL
        // from the app initialize config.
        String response = RIAnalyticsHelper.sendRequest(url, 10000, 10000, "data=" + java.net.URLEncoder.encode(stored), "POST");
        if (!isAccepted(response)) {
            return Result.retry();
        }
        // Deletes the 500 oldest rows, which are the ones read above as long as the oldest rows
        // have not changed since the read.
        RIAnalyticsAgentRoomDBClient.deleteStoredEvents(getApplicationContext(), 500);
        return Result.success();
    }
}
