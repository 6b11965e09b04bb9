/*
 * Uploads pending analytics data to the configured URL, either by a direct HTTP POST or through
 * WorkManager jobs. Callers use submitUpload or submitAutoUpload, which queue the work on one
 * background thread, so uploads run one at a time in the order submitted. uploadAnalytics keeps a
 * minimum gap since the last direct upload by using a timestamp that is persisted across restarts.
 * Small uploads that come too soon are deferred to workers. Otherwise it schedules workers as a
 * fallback and, when a worker delay is configured, posts the first chunk itself and cancels the
 * fallback after an "ok" reply. Auto uploads post directly, with no throttling, workers or event
 * reporting.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ExecutorUploadModule implements RIAnalyticsUploadModuleAbstract {
    public boolean uploadInProgress = false;
    /**
     * Epoch milliseconds of the last throttled direct upload. A value of 0 makes the elapsed time
     * huge, so the first upload is never held back.
     */
    public long lastUploadTime =0;


    /**
     * A single thread runs submitted uploads strictly one after another, off the caller's thread.
     */
    public final ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
    
    public ExecutorUploadModule() {
        // Restores the persisted timestamp. A stored value that is not numeric makes parseLong
        // throw, and the module is not constructed.
        lastUploadTime = Long.parseLong(RIAnalyticsHelper.getStoredValue("lastUploadTimeForAnalytics", "0"));
    }

    @Override
    public String getUploadUrl() {
        return AppInitializeConfig.getInstance().getAnalyticsUrl();
    }

    /**
     * Updates memory and storage together, so the minimum interval still holds after the process
     * restarts.
     */
    public final void updateLastUploadTime() {
        lastUploadTime = System.currentTimeMillis();
        RIAnalyticsHelper.storeValue("lastUploadTimeForAnalytics", ""+ lastUploadTime);
    }

    @Override
    public void removeUploadedData(String uploadedData, boolean isLtv) {
        RIAnalyticsAgent.removeData(uploadedData, isLtv);
    }

    @Override
    public void onUploadComplete() {
    }

    /**
     * Sends the upload to WorkManager, splitting the full pending data into several staggered jobs
     * when the first chunk is too big for one job.
     */
    public final void scheduleUploadWorkers(
        String dataToUpload,
        String fullData,
        long initialDelay,
        long workerGap,
        String postHeaders,
        String... tags)
    {
        RIAnalyticsDebug.log("SCHEDULING WORKER>> Internal Delay : " + initialDelay + " GAP : " + workerGap, "ExecutorUploader");
        // The per-job budget is 9728 bytes minus the encoded headers. For example, 728 bytes of
        // headers leave 9000 bytes. If the headers alone reach 9728 bytes, no job is scheduled at
        // all.
        int maxDataLength = 9728 - postHeaders.getBytes().length;
        if (maxDataLength > 0) {
            //Need to break down data into Smaller chunks then push to workers for Heavy Payloads
            if (dataToUpload.getBytes().length > maxDataLength) {
                // The split uses fullData, not just the first chunk, and passes the configured
                // maximum job count to splitData.
                String[] heavyData = RIAnalyticsAgent.splitData(fullData, maxDataLength, AppInitializeConfig.getInstance().getMaxWorkManagerJobs());
                for (int i = 0; i < heavyData.length; i++) {
                    // Jobs are staggered by the gap. With initialDelay 10 and workerGap 5, the
                    // jobs get delays of 10, 15 and 20 seconds.
                    long delay = initialDelay + (i * workerGap);
                    WorkManagerHelper.scheduleUpload(heavyData[i],postHeaders, delay, getUploadUrl(), tags);
                }
            } else {
                //Push a single worker for Light Payloads
                WorkManagerHelper.scheduleUpload(dataToUpload, postHeaders, initialDelay, getUploadUrl(), tags);
            }
        }
    }

    /**
     * Decides between deferring, worker-only upload, and direct upload with worker fallback. Each
     * upload sends only the first chunk of pending data.
     */
    public final synchronized void uploadAnalytics(boolean ignoreDelay, String requestInit) {
        long startTime = System.currentTimeMillis();
        RIAnalyticsDebug.log("Start>>-----------------------" + startTime + "-------------------", "ExecutorUploader");
        RIAnalyticsDebug.log( "Received upload request from.." + requestInit + "..at..." + startTime + " Should Ignore Delay? "+ignoreDelay, "ExecutorUploader");
        int workManagerDelayInSeconds = AppInitializeConfig.getInstance().getWorkManagerDelayInSeconds();
        int workManagerGapInSeconds = AppInitializeConfig.getInstance().getWorkManagerGapInSeconds();
        long currentTimeInMillis = System.currentTimeMillis();
        // The elapsed time is negative if the clock moved back past lastUploadTime.
        long durationInSec = TimeUnit.MILLISECONDS.toSeconds(currentTimeInMillis - lastUploadTime);
        long minimumDurationInSec = AppInitializeConfig.getInstance().getUploadTimeThresholdInSeconds();
        // Clamping a negative elapsed time to the minimum makes nextSlotTime 0, so a clock change
        // cannot block uploads. With ignoreDelay set, the value stays negative, but throttling is
        // skipped anyway.
        if(durationInSec < 0 && !ignoreDelay) durationInSec = minimumDurationInSec;
        String fullData = RIAnalyticsAgent.getPendingData();
        if (fullData.isEmpty()){
            RIAnalyticsDebug.log("Nothing to upload...returning", "ExecutorUploader");
            return;
        }

        // Only the first chunk of at most getChunkSizeInBytes bytes goes out per request, and the
        // rest waits for later uploads.
        String[] dividedData = RIAnalyticsAgent.splitData(fullData, AppInitializeConfig.getInstance().getChunkSizeInBytes(), 1);
        DictionaryKeyValue requestParams = RIAnalyticsHelper.getDefaultParams();
        requestParams.put("requestInitiator", requestInit);
        // The headers are encoded before data and timing fields are added, so they carry only the
        // default params and the initiator.
        String postHeaders = RIAnalyticsHelper.encodeParams(requestParams);
        String dataToUpload = dividedData[0];
        if (dataToUpload == null) {RIAnalyticsDebug.log("No Data to upload...", "ExecutorUploader"); return;}

        try {
            long nextSlotTime = minimumDurationInSec - durationInSec;
            boolean canUploadRightNow = true;
            // Throttling applies only to a first chunk smaller than the chunk size. For example,
            // with a minimum of 60s and the last upload 20s ago, nextSlotTime is 40 and a small
            // chunk is deferred, while a full-size chunk still goes now.
            if ((nextSlotTime > 0) && (dataToUpload.getBytes().length < AppInitializeConfig.getInstance().getChunkSizeInBytes()) && !ignoreDelay){
                canUploadRightNow = false;
            }
            if (!canUploadRightNow) {
                // The deferred job waits for the remaining slot time plus the configured
                // auto-schedule delay, for example 40 + 30 = 70 seconds.
                long pushDelay = nextSlotTime + AppInitializeConfig.getInstance().getFailedUploadAutoScheduleDelay();
                RIAnalyticsDebug.log("Scheduling auto remaining data dump after " + pushDelay + "s, dataToUpload is :" +dataToUpload, "ExecutorUploader");

                // Existing jobs under both tags are cancelled first, so repeated requests replace
                // the queued jobs rather than adding to them.
                cancelPendingWork(requestInit, "ri_analytics_reliable");
                scheduleUploadWorkers(dataToUpload, fullData,
                    pushDelay, workManagerGapInSeconds, postHeaders, "ri_analytics_reliable", "ri_analytics")
                ;
                RIAnalyticsDebug.log("Can Schedule Actual Upload after " + nextSlotTime + "s, dataToUpload is :"+dataToUpload, "ExecutorUploader");
                return;
            }

            //Schedule the upload using work manager
            try {
                // Jobs here carry only the "ri_analytics" tag, which is the tag an "ok" reply
                // cancels. A scheduling failure is only logged, so the direct upload below still
                // runs.
                cancelPendingWork(requestInit, "ri_analytics_reliable");
                scheduleUploadWorkers(
                    dataToUpload, fullData,
                    workManagerDelayInSeconds, workManagerGapInSeconds,
                    postHeaders, "ri_analytics");
            }catch (Exception workManagerEx){
                RIAnalyticsDebug.log("Exception in scheduling workers...", "ExecutorUploader", "Error");
                workManagerEx.printStackTrace();
            }

            //Without a delay the worker uploads right away; otherwise upload directly and keep the worker as fallback
            boolean uploadedByWorker = workManagerDelayInSeconds <= 0;
            // With a delay of 0 or less, the jobs just scheduled do the upload. The method returns
            // without touching lastUploadTime.
            if(uploadedByWorker) return;

            reportUploadStarted(requestInit);

            // Uploads that ignore the delay do not reset the throttle clock.
            if(!ignoreDelay) updateLastUploadTime();
            RIAnalyticsDebug.log("Uploading :-" + dataToUpload.getBytes().length + " Bytes Starting at " + System.currentTimeMillis(),"ExecutorUploader");
            long requestTime =  System.currentTimeMillis();

            requestParams.put("data",dataToUpload);
            requestParams.put("requestSource","executor_"+requestInit);
            requestParams.put("requestTime", requestTime+"");
            requestParams.put("scheduleTime", requestTime+"");
            requestParams.put( "simplifiedJSONResponse", "true");
            String data = RIAnalyticsHelper.encodeParams(requestParams);
            // The same configured timeout is passed for both timeout arguments.
            String response = RIAnalyticsHelper.sendRequest(getUploadUrl(), AppInitializeConfig.getInstance().getResponseConnectionTimeout(), AppInitializeConfig.getInstance().getResponseConnectionTimeout(), data,
                "POST");
            RIAnalyticsDebug.log("Received Response:-" + response, "ExecutorUploader");
            if (response != null) {
                try {
                    JSONObject responseJSON = new JSONObject(response);
                    // Only an "ok" reply cancels the fallback jobs and removes the decoded chunk.
                    // Any other reply leaves both the data and the jobs in place and reports
                    // nothing.
                    if (responseJSON.has("response") && (responseJSON.getString("response").equals("ok"))) {
                        WorkManagerHelper.cancelWorkByTag("ri_analytics");
                        removeUploadedData(RIAnalyticsAgent.dataCodec.decode(dataToUpload), false);
                        reportUploadSuccess(requestInit, System.currentTimeMillis() - requestTime);
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is reported as a failure, and the data and
                    // jobs stay in place.
                    reportUploadFailure(requestInit, e);
                    RIAnalyticsDebug.log("Response not valid");
                    e.printStackTrace();
                }
            } else{
                // A null reply is reported as a failure with the reason "response_null".
                reportUploadFailure(requestInit, new Exception("response_null"));
            }
        } catch (Exception e) {
            reportUploadFailure(requestInit, e);
            e.printStackTrace();
            RIAnalyticsDebug.log("Exception in Uploading Data...", "ExecutorUploader", "Error");
        }
        RIAnalyticsDebug.log( "Finished upload request..." + startTime, "ExecutorUploader");
        RIAnalyticsDebug.log("End>>-----------------------" + startTime + "-------------------", "ExecutorUploader");
    }

    /**
     * Always cancels "ri_analytics" jobs as well as the given tag.
     */
    public static void cancelPendingWork(String requestInitiator, String workTag) {
        WorkManagerHelper.cancelWorkByTag(workTag);
        WorkManagerHelper.cancelWorkByTag("ri_analytics");
    }

    public static void reportUploadFailure(String requestInit, Exception e) {
        // Uploads started by "auto" produce no events. A null initiator throws a
        // NullPointerException here.
        if (requestInit.equals("auto")) return;
        DictionaryKeyValue eventData = new DictionaryKeyValue();
        eventData.put("requestInitiator",requestInit);
        // The reason is the exception message, which may be null.
        eventData.put("reason", e.getMessage());
        AnalyticsManager.logRiEvent("analyticsUploadFailed", eventData, false);
    }

    public static void reportUploadStarted(String requestInit) {
        if (requestInit.equals("auto")) return;
        DictionaryKeyValue eventData = new DictionaryKeyValue();
        eventData.put("requestInitiator",requestInit);
        AnalyticsManager.logRiEvent("analyticsUploadStarted", eventData, false);
    }

    public static void reportUploadSuccess(String requestInit, long timeTaken) {
        if (requestInit.equals("auto")) return;
        DictionaryKeyValue eventData = new DictionaryKeyValue();
        eventData.put("requestInitiator",requestInit);
        eventData.put("responseTime", timeTaken);
        AnalyticsManager.logRiEvent("analyticsUploadSuccess", eventData, false);
    }

    /**
     * Posts the first chunk immediately, with no throttle check, no lastUploadTime update, no
     * worker fallback and no events. Failures are only logged, and the data stays pending.
     */
    public final synchronized void uploadAutoAnalytics() {
        long currentTime = System.currentTimeMillis();
        RIAnalyticsDebug.log("Start>>-----------------------" + currentTime + "-------------------" , "ExecutorUploader");
        RIAnalyticsDebug.log( "Received upload request..." + currentTime, "ExecutorUploader");
        String fullData = RIAnalyticsAgent.getPendingData();
        if (fullData.isEmpty()){RIAnalyticsDebug.log("Nothing to upload...returning", "ExecutorUploader");return;}

        String[] dividedData = RIAnalyticsAgent.splitData(fullData, AppInitializeConfig.getInstance().getChunkSizeInBytes(), 1);
        DictionaryKeyValue requestParams = RIAnalyticsHelper.getDefaultParams();
        requestParams.put("requestInitiator", "auto");
        String dataToUpload = dividedData[0];
        if (dataToUpload == null) {RIAnalyticsDebug.log("No Data to upload...", "ExecutorUploader"); return;}
        try {
            RIAnalyticsDebug.log("Uploading :-" + dataToUpload.getBytes().length + " Bytes Starting at " + System.currentTimeMillis(), "ExecutorUploader");

            requestParams.put("data",dataToUpload);
            requestParams.put("requestSource","executor_auto");
            // requestTime and scheduleTime come from separate clock reads, so they can differ by a
            // few milliseconds.
            requestParams.put("requestTime", System.currentTimeMillis()+"");
            requestParams.put("scheduleTime", System.currentTimeMillis()+"");
            requestParams.put( "simplifiedJSONResponse", "true");
            String data = RIAnalyticsHelper.encodeParams(requestParams);

            String response = RIAnalyticsHelper.sendRequest(getUploadUrl(), AppInitializeConfig.getInstance().getResponseConnectionTimeout(), AppInitializeConfig.getInstance().getResponseConnectionTimeout(), data,
                "POST");
            RIAnalyticsDebug.log("Received Response:-" + response, "ExecutorUploader");
            if (response != null) {
                try {
                    JSONObject responseJSON = new JSONObject(response);
                    if (responseJSON.has("response") && (responseJSON.getString("response").equals("ok"))) {
                        // Pending data is removed only after an "ok" reply, the same rule as the
                        // throttled path, but no worker jobs are cancelled here.
                        removeUploadedData(RIAnalyticsAgent.dataCodec.decode(dataToUpload), false);
                    }
                } catch (Exception e) {
                    RIAnalyticsDebug.log("Response not valid");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            RIAnalyticsDebug.log("Exception in Uploading Data...", "ExecutorUploader", "Error");
        }
        RIAnalyticsDebug.log( "Finished upload request..." + currentTime, "ExecutorUploader");
        RIAnalyticsDebug.log("END>>---------------------" + currentTime + "-------------------", "ExecutorUploader");
    }

    /**
     * Returns at once and drops the Future. Exceptions are caught inside the task, and the log
     * shows getCause, which may be null.
     */
    public void submitUpload(final boolean ignoreDelay, final String origin) {
        uploadExecutor.submit(new Runnable() {
            public boolean started = false;
            @Override
            public void run() {
                try {
                    uploadAnalytics(ignoreDelay, origin);
                } catch (Exception e) {
                    RIAnalyticsDebug.log("Exception in sending Analytics Report.."+e.getCause(), "ExecutorUploader", "Error");
                }
            }
        });
    }

    /**
     * Queues an auto upload on the same thread, so it never overlaps a throttled upload.
     */
    public void submitAutoUpload() {
        uploadExecutor.submit(new Runnable() {
            public boolean started = false;
            @Override
            public void run() {
                try {
                    uploadAutoAnalytics();
                } catch (Exception e) {
                    RIAnalyticsDebug.log("Exception in sending Analytics Report.."+e.getCause(), "ExecutorUploader", "Error");
                }
            }
        });
    }

}
