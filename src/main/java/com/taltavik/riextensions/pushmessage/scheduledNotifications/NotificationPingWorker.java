/*
 * Runs as a WorkManager job that posts an upload request and tells WorkManager whether to retry
 * it. doWork reads payload, requestParams, url and scheduleTime from the input data. It appends
 * the URL-encoded payload, the worker's tags and fixed flags, then sends the request as a POST
 * through RIAnalyticsHelper.sendRequest. Only a JSON reply whose response field is exactly ok
 * counts as success; anything else, including a thrown exception, returns a retry.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;

import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONObject;

public class NotificationPingWorker extends Worker {
    public NotificationPingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        System.out.println("<<NotificationPingWorker>>Starting to upload data..");

        String payload = getInputData().getString("payload");

        try{
            System.out.println("<<NotificationPingWorker>>Uploading :-" + getInputData().getString("url")+ getTags());
            // A null payload makes URLEncoder.encode throw, and the outer catch turns that into a
            // retry.
            String request = getInputData().getString("requestParams") + "&payload=" + URLEncoder.encode(payload,"UTF-8");

            Set<String> tags = this.getTags();
            // Removes the class-name tag that WorkManager adds to each request, so only the
            // caller's own tags are sent.
            tags.remove("com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationPingWorker");

            // The tag set is appended in its toString form directly after uploadWorker, for
            // example requestSource=uploadWorker[dailyPing].
            request +=
                    "&requestSource=uploadWorker"
                    + tags;
            request += "&workerScheduleTime=" + getInputData().getString("scheduleTime");
            request += "&simplifiedJSONResponse=true";

            System.out.println("<<NotificationPingWorker>> Sending Request: " + request);
            String response = RIAnalyticsHelper.sendRequest(getInputData().getString("url"),
                                                       30000,
                                                        30000,
                                                        request,
                                                        "POST");

            System.out.println("<<NotificationPingWorker>> Response: " + response);

            if (response != null) {
                try {
                    // A reply that is not valid JSON throws here. The error is printed, and the
                    // method falls through to a retry.
                    JSONObject jsonObject = new JSONObject(response);
                    // if response = ok, return success
                    if (jsonObject.has("response")) {
                        String responseValue = jsonObject.getString("response");
                        if (responseValue.equals("ok")) {
                            return Result.success();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // if response is null
            // or
            // response != ok, return Result.retry()
            return Result.retry();
        }catch (Exception e){
            return Result.retry();
        }
    }
}
