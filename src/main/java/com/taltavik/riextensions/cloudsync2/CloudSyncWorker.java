/*
 * Runs a queued cloud-sync upload in the background. It reads url, requestParams and isDebugBuild
 * from its input data, appends requestSource and cloudSyncSpot markers, zips the current
 * preferences and posts them with CloudSyncUploader.postUploadRequest, passing null info so no
 * timeout checks apply. ExtensionManager's app context is set for the run and cleared on each
 * return path. Cancellation is checked before and after zipping; once the post starts, it runs to
 * the end.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;

import java.io.File;
import java.util.ArrayList;

public class CloudSyncWorker extends Worker {

    public Context context;
    /**
     * Set from isDebugBuild at the start of doWork and used only to gate logDebug.
     */
    public boolean debugEnabled;

    public CloudSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    public void logDebug(Object message, Class srcClass) {
        if (debugEnabled) {
            System.out.println("[CLD][" + srcClass.getSimpleName() + "] " + message + ", threadID: " + Thread.currentThread().getId());
        }
    }

    /**
     * Returns failure on cancellation or an Exception and success otherwise, even when the post
     * returned null, so WorkManager does not retry a failed post.
     */
    @NonNull
    @Override
    public Result doWork() {
        try {
            ExtensionManager.setAppContext(context);
            final boolean isDebugBuild = getInputData().getBoolean("isDebugBuild", false);

            if (isDebugBuild) {
                // Debug input also switches on the global CloudSyncManager and Debug flags, which
                // stay on after the worker returns.
                CloudSyncManager.debugFlag = true;
                Debug.setDebugMode(true);
            }

            debugEnabled = isDebugBuild;

            logDebug("(worker) Worker start with context " + context, CloudSyncWorker.class);

            long timeTracker = System.currentTimeMillis();

            String url = getInputData().getString("url");

            String postParams = getInputData().getString("requestParams");
            postParams += "&requestSource=uploadWorker";
            String newTriggerName = "&cloudSyncSpot=worker";
            postParams += newTriggerName;

            logDebug("(worker) Worker POST_PARAMS " + postParams, CloudSyncWorker.class);

            if (isStopped()) {
                String tmp = "(worker) ";
                logDebug(tmp + "<<Worker :(Cancel detected, returning1)", CloudSyncWorker.class);
                ExtensionManager.setAppContext(null);
                return Result.failure();
            }

            ArrayList<File> files = new ArrayList<File>();
            files.add(CloudSyncUtils.createPrefsZip(context, ""));

            if (isStopped()) {
                logDebug("(worker) <<Worker :(Cancel detected, returning2)", CloudSyncWorker.class);
                ExtensionManager.setAppContext(null);
                return Result.failure();
            }

            // The response is only logged; nothing here depends on its value.
            String success = CloudSyncUploader.postUploadRequest(url, postParams, files, "(worker) ", null);

            logDebug("(worker) <<Worker :(Done)  " + success, CloudSyncWorker.class);
            logDebug("(worker) <<Worker :(time taken)  " + (System.currentTimeMillis() - timeTracker), CloudSyncWorker.class);

        } catch (Exception e) {
            logDebug("(worker) Worker exception", CloudSyncWorker.class);
            e.printStackTrace();
            ExtensionManager.setAppContext(null);
            return Result.failure();
        }
        ExtensionManager.setAppContext(null);
        return Result.success();

    }
}
