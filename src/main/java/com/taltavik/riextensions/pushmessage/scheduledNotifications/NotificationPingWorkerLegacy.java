/*
 * Posts the same kind of upload request as NotificationPingWorker, but marks it with
 * eventName=notificationImpressionLegacy and never asks WorkManager to retry. The request joins
 * the input's requestParams, the URL-encoded payload, the remaining tags and scheduleTime, and is
 * sent as a POST.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;

import java.net.URLEncoder;
import java.util.Set;

public class NotificationPingWorkerLegacy extends Worker {
    public NotificationPingWorkerLegacy(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        System.out.println("<<ALARM>>Starting to upload data..");

        String payload = getInputData().getString("payload");

        try{
            System.out.println("<<ALARM>>Uploading :-" + getInputData().getString("url"));

            String request = getInputData().getString("requestParams") + "&payload=" + URLEncoder.encode(payload,"UTF-8");
            Set<String> tags = this.getTags();
            // Removes exactly this string from the tag set before the tags are appended; every
            // other tag stays in the request.
            tags.remove("com.taltavik.riextensions.utilities.scheduledNotifications.NotificationPingWorker");

            request += "&requestSource=uploadWorker"
                    + tags;
            request += "&workerScheduleTime=" + getInputData().getString("scheduleTime");
            request += "&eventName=notificationImpressionLegacy";

            System.out.println("<<ALARM>> Sending Request: " + request);
            String response = RIAnalyticsHelper.sendRequest(getInputData().getString("url"),
                    30000,
                    30000,
                    request,
                    "POST");

            System.out.println("<<ALARM>> Response: " + response);

            // The response is only printed, so any reply, even null, counts as success. An
            // exception, such as a null payload failing to encode, ends the work as failed
            // instead.
            return Result.success();
        }catch (Exception e){
            return Result.failure();
        }
    }
}
