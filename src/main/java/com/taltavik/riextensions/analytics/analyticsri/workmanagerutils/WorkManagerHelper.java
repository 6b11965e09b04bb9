/*
 * Keeps one WorkManager, made on first use from the app context or, failing that, the activity,
 * and uses it to cancel, query and queue upload work by tag. scheduleUpload hands
 * RIAnalyticsMigrationUploadWorker its data, headers and url as input, which the worker reads back
 * under the same keys.
 */
package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Background uploads through WorkManager.
 */
public class WorkManagerHelper {
    public static WorkManager workManager;

    public static void initialize() {
        workManager = WorkManager.getInstance(getContext());
    }

    public static Context getContext() {
        // Falls back to casting ExtensionManager.activity, so that must be a Context whenever no
        // app context is set.
        return ExtensionManager.getAppContext() != null ? ExtensionManager.getAppContext() : (Context) ExtensionManager.activity;
    }

    public static WorkManager getWorkManager() {
        // Made on first use, so callers need not call initialize themselves.
        if (workManager == null) {
            initialize();
        }
        return workManager;
    }

    public static void cancelWorkByTag(String tag) {
        getWorkManager().cancelAllWorkByTag(tag);
    }

    /**
     * Whether work with the tag is queued or running.
     */
    public static boolean isWorkScheduled(String tag) {
        try {
            // get() waits on the calling thread for WorkManager's answer; an interrupted or failed
            // lookup is printed and reported as not scheduled.
            List<WorkInfo> infos = getWorkManager().getWorkInfosByTag(tag).get();
            for (WorkInfo info : infos) {
                // Succeeded, failed, cancelled and blocked work all count as not scheduled.
                if (info.getState() == WorkInfo.State.ENQUEUED || info.getState() == WorkInfo.State.RUNNING) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Queues an upload of the data (posted after the headers) to the url, once the network is up
     * and the delay in seconds has passed.
     */
    public static void scheduleUpload(String data, String headers, long delaySeconds, String url, String... tags) {
        // These keys must match what the worker reads: data, headers and url.
        Data input = new Data.Builder()
                .putString("data", data)
                .putString("headers", headers)
                .putString("url", url)
                .build();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(RIAnalyticsMigrationUploadWorker.class)
                .setInputData(input)
                .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build());
        for (String tag : tags) {
            // Tags are how cancelWorkByTag and isWorkScheduled find this work later; with no tags,
            // neither can.
            builder.addTag(tag);
        }
        getWorkManager().enqueue(builder.build());
    }
}
