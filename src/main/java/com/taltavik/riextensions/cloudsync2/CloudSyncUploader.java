/*
 * Uploads the app's zipped preferences to the cloud-sync server as a multipart POST, either right
 * away on a single background thread or later through a WorkManager job. On pause,
 * performOnPauseUpload cancels any pending worker and compares the seconds since the last recorded
 * upload with uploadThresholdSeconds. Inside the threshold it only schedules a delayed worker.
 * Past it, it schedules a fallback worker and uploads at once through buildAndPostUpload and
 * postUploadRequest, and a non-null server response cancels that worker by its shared tag. The
 * static fields hold the shared timing state, and lastUploadTime is kept in preferences so the
 * threshold carries across launches.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class CloudSyncUploader {

    /**
     * Single-thread executor created by initUploader, so queued on-pause uploads run one after
     * another off the caller's thread.
     */
    public static ExecutorService uploadExecutor;
    /**
     * Epoch milliseconds at which a threshold-delayed worker is due, or -1 when the last on-pause
     * call uploaded immediately or the uploader was just initialised.
     */
    public static long nextScheduledUploadTime;
    public static int baseDelaySeconds = 1;      //extra delay added to every scheduled upload, in seconds

    public static long uploadThresholdSeconds = 2; //minimum seconds between two uploads
    /**
     * Epoch milliseconds of the last upload attempt, written by markUploadTime and loaded from
     * preferences by initUploader, where -1 means nothing was stored; it stays 0 if initUploader
     * has not run.
     */
    public static long lastUploadTime;

    /**
     * Both timeouts are in milliseconds and are applied to every connection that postUploadRequest
     * opens.
     */
    public static int connectTimeoutMs = 30000;
    public static int readTimeoutMs = 30000;

    /**
     * Runs the on-pause upload synchronously on the calling thread; uploadOnPauseAsync calls it
     * from the executor.
     */
    public static void triggerOnPauseUpload(){
        performOnPauseUpload();
    }

    /**
     * Removes every WorkManager job tagged CLOUD_SYNC_WORKER, the tag enqueueUploadWorker puts on
     * each job, so both delayed and fallback workers are dropped.
     */
    public static void cancelUploadWorker(String logPrefix) {
        CloudSyncUtils.log(logPrefix + "cancel worker thread", CloudSyncUploader.class);
        WorkManagerHelper.cancelWorkByTag("CLOUD_SYNC_WORKER");
    }

    /**
     * Sends a multipart/form-data POST whose first part is files.get(0), if present, under the
     * field name "file", followed by one text part per name=value pair in POST_PARAMS, and returns
     * the response body. It returns null when focus changes are paused, when info asks for timeout
     * checks and CloudSyncManager reports a timeout, or on any Exception. Errors are rethrown
     * after disconnecting. Entries after the first in files are not sent.
     */
    public static String postUploadRequest(String targetURL_, String POST_PARAMS, ArrayList files, String logPrefix, SendPrefsToCloudInfo info) {
        // A paused state returns null, the same value callers get for a failed post.
        if (ExtensionManager.focusChangesPaused) return null;
        CloudSyncUtils.log(logPrefix + "(uploading..)(" + targetURL_ + ", " + files + ")", CloudSyncUploader.class);

        StringBuilder result = new StringBuilder();
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // This boundary must match the one in the Content-Type header; each part starts with
        // "--*****" and the body ends with "--*****--".
        String boundary = "*****";
        String crlf = "\r\n";
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        // Upper bound for one read chunk, 512 KiB = 524288 bytes.
        int maxBufferSize = 512 * 1024;

        HttpURLConnection urlConnection = null;
        try {
            long timeTracker = System.currentTimeMillis();
            URL url = new URL(targetURL_);
            if (targetURL_.contains("https://")) {
                urlConnection = (HttpsURLConnection) url.openConnection();
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            CloudSyncUtils.log(logPrefix + "(uploading..connection successful)" + (System.currentTimeMillis() - timeTracker), CloudSyncUploader.class);
            timeTracker = System.currentTimeMillis();

            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(connectTimeoutMs);
            urlConnection.setReadTimeout(readTimeoutMs);

            urlConnection.setRequestProperty("enctype", "multipart/form-data");
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // Getting the output stream opens the connection, so the timeout check that follows
            // covers connection setup.
            OutputStream rawOutputStream = urlConnection.getOutputStream();

            CloudSyncUtils.log(logPrefix + ":(uploading..getOutPutStream()):" + (System.currentTimeMillis() - timeTracker), CloudSyncUploader.class);

            // When info is null, as it is from the worker, no timeout checks are made at any stage
            // of the upload.
            if (info != null && info.checkForTimeOut && CloudSyncManager.isTimedOut(logPrefix + "afterConnectionGetOutPutStream")) {
                if (rawOutputStream != null) {
                    rawOutputStream.close();
                }
                urlConnection.disconnect();

                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            timeTracker = System.currentTimeMillis();
            DataOutputStream outputStream = new DataOutputStream(rawOutputStream);

            CloudSyncUtils.log(logPrefix + ":(uploading..genDataOutputStream()):" + (System.currentTimeMillis() - timeTracker), CloudSyncUploader.class);
            timeTracker = System.currentTimeMillis();

            // With an empty list only the text parameters are sent.
            if (files.size() > 0) {
                File fileName = (File) files.get(0);
                FileInputStream fileInputStream = new FileInputStream(fileName);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"file\";" + " filename=\"" + fileName.getName() + "\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
                outputStream.writeBytes(lineEnd);

                // The buffer is sized once from the first available() value, and later reads ask
                // for min(available, 524288), which does not exceed it as available() shrinks. For
                // example, a 1,200,000-byte file is read as 524288, 524288 and 151424 bytes; then
                // available() is 0, read asks for 0 bytes and returns 0, and the loop ends.
                bytesAvailable = fileInputStream.available();

                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                long totalBytesWritten = 0;
                // The loop stops when read returns 0 or -1, so an empty file still produces a file
                // part with an empty body.
                while (bytesRead > 0) {
                    totalBytesWritten += bytesRead;

                    outputStream.write(buffer, 0, bytesRead);

                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);

                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                    // Timeout is checked after each chunk, so an upload can be abandoned partway
                    // through the file.
                    if (info != null && info.checkForTimeOut && CloudSyncManager.isTimedOut(logPrefix + "duringDataUpload")) {
                        if (rawOutputStream != null) {
                            rawOutputStream.close();
                        }
                        urlConnection.disconnect();
                        fileInputStream.close();
                        try {
                            urlConnection.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }
                }

                // This CRLF ends the file body before the next boundary line.
                outputStream.writeBytes(crlf);
                fileInputStream.close();
                CloudSyncUtils.log(logPrefix + ":(uploading..bytes written)" + totalBytesWritten + " " +
                        "Bytes : " + (System.currentTimeMillis() - timeTracker), CloudSyncUploader.class);
            }

            timeTracker = System.currentTimeMillis();

            String[] p;
            // Pairs without '=' or with an empty value are skipped, and anything after a second
            // '=' is dropped. For example, "x=1&flag&y=&z=a=b" yields parts x=1 and z=a. Values
            // are written exactly as they appear in the string.
            p = POST_PARAMS.split("&");

            CloudSyncUtils.log(logPrefix + ":(uploading..post param split):" + (System.currentTimeMillis() - timeTracker), CloudSyncUploader.class);
            timeTracker = System.currentTimeMillis();

            for (int i = 0; i < p.length; i++) {
                if (p[i].contains("=")) {
                    String[] pos = p[i].split("=");
                    if (pos.length >= 2) {
                        outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + pos[0] + "\"" + lineEnd);
                        outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
                        outputStream.writeBytes(lineEnd);
                        outputStream.writeBytes(pos[1]);
                        outputStream.writeBytes(lineEnd);
                    }
                }
                // Timeout is checked after every pair, including pairs that were skipped.
                if (info != null && info.checkForTimeOut && CloudSyncManager.isTimedOut(logPrefix + "duringDataUploadPostParamWrite")) {
                    if (rawOutputStream != null) {
                        rawOutputStream.close();
                    }
                    urlConnection.disconnect();
                    outputStream.close();
                    try {
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            }

            // The closing delimiter carries the extra "--" that ends the multipart body.
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            outputStream.flush();
            outputStream.close();

            CloudSyncUtils.log(logPrefix + "<<Cloud Sync Upload :(uploading..Post written)" + (System.currentTimeMillis() - timeTracker), CloudSyncUploader.class);
            timeTracker = System.currentTimeMillis();
            // The connection is already open by this point, so connect() is ignored;
            // getResponseCode sends the request and waits for the status.
            urlConnection.connect();
            //Get Response
            BufferedReader reader;

            int serverResponseCode = urlConnection.getResponseCode();

            // Statuses below 400, including redirects, are read from the input stream; all others
            // are read from the error stream.
            if (serverResponseCode < 400) {     //Success
                InputStreamReader isw = new InputStreamReader(urlConnection.getInputStream());
                reader = new BufferedReader(isw);
            } else {
                InputStreamReader isw = new InputStreamReader(urlConnection.getErrorStream());
                reader = new BufferedReader(isw);
            }

            String line;
            // Lines are joined without separators, so the returned body has no line breaks.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();

            String serverResponse = result.toString();
            CloudSyncUtils.log(logPrefix + "Server response:" + serverResponse, CloudSyncUploader.class);
            CloudSyncUtils.log(logPrefix + "Cloud Sync Upload :(Response Received..)" + (System.currentTimeMillis() - timeTracker), CloudSyncUploader.class);

            try {
                // Failures here are only printed, so a received response is still returned.
                new Utility.ServerResponseMetaData(targetURL_, serverResponse, "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return serverResponse;
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Error error) {
            try {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            throw error;
        }

        return null;
    }

    /**
     * Each call creates a new executor and clears nextScheduledUploadTime, then reloads
     * lastUploadTime from preferences, defaulting to -1 when nothing is stored.
     */
    public static void initUploader() {
        uploadExecutor = Executors.newSingleThreadExecutor();
        nextScheduledUploadTime = -1;

        lastUploadTime = Long.parseLong(Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "cloudSync_lastUploadTime", "-1"));
    }

    /**
     * Updates the in-memory time and the persisted copy together, so a later initUploader sees the
     * same value.
     */
    public static void markUploadTime() {
        lastUploadTime = System.currentTimeMillis();
        Utility.putPrefString("com.taltavik.non_cloud_prefs", "cloudSync_lastUploadTime", lastUploadTime + "");
    }

    /**
     * Fire-and-forget: the on-pause upload is queued on the executor, and any exception from
     * queuing is dropped.
     */
    public static void uploadOnPauseAsync() {
        try {
            CloudSyncUtils.log( "performUploadTask on pause", CloudSyncUploader.class);
            if (uploadExecutor == null) {
                initUploader();
            }

            uploadExecutor.execute(new Runnable() {
                public void run() {
                    try {

                        // On desktop platforms the queued task does nothing.
                        if (!PlatformService.isDesktop()) {
                            triggerOnPauseUpload();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
        }

    }

    /**
     * Builds the request parameters from Utility.getParams(true) plus sync flags and table or
     * account info, zips the preferences unless the player chose cloud data in a conflict, records
     * the upload time and posts. It returns the server response, or null when the zip fails, a
     * timeout is reported, the post fails or an Error is thrown.
     */
    public static String buildAndPostUpload(SendPrefsToCloudInfo info, String logPrefix) {
        long startTime = System.currentTimeMillis();
        CloudSyncUtils.log(logPrefix + "(performUploadTaskActual) start", CloudSyncUploader.class);

        boolean uploadFile = true;
        String result_;
        DictionaryKeyValue<String, Object> POST_PARAMS = Utility.getParams(true);

        String spotName = info.getTriggerName();
        if (spotName != null) {
            POST_PARAMS.put("cloudSyncSpot", spotName);
        }

        POST_PARAMS.put("cloudSyncV2", "true");
        // Precedence: a positive table id wins, then a login attempt, then stored account info.
        // Only one account info is added per request: a login checks amazon, then google, then
        // facebook, while stored info checks facebook, then google, then amazon.
        if (info.cloudSyncTableId > 0) { //If a valid cloud sync table is defined, add it
            POST_PARAMS.put("cloudSyncTableID", info.cloudSyncTableId);
            POST_PARAMS.put("cloudSyncTableType", info.dataType);
        } else if (info.attemptingLogIn) {
            if (info.amazonInfo != null) {
                POST_PARAMS.put("amazonInfo", info.amazonInfo.toString());
                CloudSyncUtils.log(logPrefix + "postParam added amazonInfo=" + info.amazonInfo.toString(), CloudSyncManager.class);
            } else if (info.googleInfo != null) {
                POST_PARAMS.put("googleInfo", info.googleInfo.toString());
                CloudSyncUtils.log(logPrefix + "postParam added googleInfo=" + info.googleInfo.toString(), CloudSyncManager.class);
            } else if (info.facebookInfo != null) {
                POST_PARAMS.put("facebookInfo", info.facebookInfo.toString());
                CloudSyncUtils.log(logPrefix + "postParam added facebookInfo=" + info.facebookInfo.toString(), CloudSyncManager.class);

            }
            // isNewLogin is sent on every login attempt, even when none of the three infos is set.
            POST_PARAMS.put("isNewLogin", true);
            CloudSyncUtils.log(logPrefix + "isNewLogin=true", CloudSyncManager.class);

        } else {
            // "---" is the default meaning "not stored"; the comparisons below ignore case.
            String facebookStoredJsonString = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
            String googleStoredJsonString = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
            String amazonStoredJsonString = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");

            if (!facebookStoredJsonString.equalsIgnoreCase("---")) {
                POST_PARAMS.put("facebookInfo", facebookStoredJsonString);
                CloudSyncUtils.log(logPrefix + "postParam added facebookInfo=" + facebookStoredJsonString, CloudSyncManager.class);

            } else if (!googleStoredJsonString.equalsIgnoreCase("---")) {
                POST_PARAMS.put("googleInfo", googleStoredJsonString);
                CloudSyncUtils.log(logPrefix + "postParam added googleInfo=" + googleStoredJsonString, CloudSyncManager.class);

            } else if (!amazonStoredJsonString.equalsIgnoreCase("---")) {
                POST_PARAMS.put("amazonInfo", amazonStoredJsonString);
                CloudSyncUtils.log(logPrefix + "postParam added amazonInfo=" + amazonStoredJsonString, CloudSyncManager.class);

            }

            // signOut can be sent only on the stored-credentials path, not with a table id or a
            // login.
            if (info.signingOut) {
                POST_PARAMS.put("signOut", "true");
                CloudSyncUtils.log(logPrefix + "postParam added signOut=true", CloudSyncManager.class);

            }
        }

        if (info.conflictData != null) {
            POST_PARAMS.put("selectedData", info.conflictData);
            CloudSyncUtils.log(logPrefix + "postParam added selectedData=" + info.conflictData, CloudSyncManager.class);
            // With "cloud" selected no zip is made, and postUploadRequest sends only the text
            // parameters.
            if (info.conflictData.equals("cloud")) {
                uploadFile = false;
            }
        }
        ArrayList<File> selectedFiles = new ArrayList<File>();
        Context activity = (Context) ExtensionManager.activity;
        if (uploadFile) {
            CloudSyncAnalytics.onUploadStarted(info);

            File prefsFile = CloudSyncUtils.createPrefsZip(activity, logPrefix);

            // In debug mode, a few values are read back from the zip for logging; a missing
            // restaurant index falls back to "1" to build the next key.
            if(CloudSyncManager.debugFlag) {
                CloudSyncUtils.log(logPrefix + " peekDebugs getXmlValueFromZip sendPrefsFileToCloud", CloudSyncUtils.class);
                CloudSyncUtils.log("peekDebugs "+ logPrefix, CloudSyncUtils.class);
                String tmp = CloudSyncUtils.getXmlValueFromZip(prefsFile.getPath(), "com.taltavik.CookingStarChef.xml", "currentMetaRestaurant");
                CloudSyncUtils.log("getXmlValueFromZip extracted from xml file: currentMetaRestaurant " + tmp, CloudSyncUtils.class);
                String currentMetaRestaurant = tmp == null ? "1" : tmp;
                tmp = CloudSyncUtils.getXmlValueFromZip(prefsFile.getPath(), "com.taltavik.CookingStarChef.xml", "metaRestaurant" + currentMetaRestaurant + "noOfWins");
                String wins = tmp == null ? "1" : tmp;
                CloudSyncUtils.log(logPrefix + "peekDebugs getXmlValueFromZip extracted from xml file: noOfWins " + wins, CloudSyncUtils.class);
                tmp = CloudSyncUtils.getXmlValueFromZip(prefsFile.getPath(), "com.taltavik.extension.xml", "launchCount");
                CloudSyncUtils.log(logPrefix + "peekDebugs getXmlValueFromZip extracted from xml file: launchCount " + tmp, CloudSyncUtils.class);
            }

            // A failed zip also cancels pending workers and returns before markUploadTime, so the
            // threshold clock does not move.
            if (prefsFile == null) {
                cancelUploadWorker(logPrefix);
                return null;
            }

            selectedFiles.add(prefsFile);

        }

        // A timeout here returns null before the upload time is recorded.
        if (info.checkForTimeOut && CloudSyncManager.isTimedOut(logPrefix + "beforeZipUpload")) {
            return null;
        }

        long timeTracker = System.currentTimeMillis();
        // The time is recorded before the request, so a failed post still counts toward
        // uploadThresholdSeconds.
        markUploadTime();
        CloudSyncUtils.log(logPrefix + "(markUploadTime()) " + (System.currentTimeMillis() - timeTracker)
                , CloudSyncUploader.class);


        timeTracker = System.currentTimeMillis();
        String finalQuery = Utility.buildQueryString(POST_PARAMS);

        CloudSyncUtils.log(logPrefix + "POST_PARAMS " + finalQuery, CloudSyncUtils.class);

        try {
            result_ = postUploadRequest(CloudSyncUtils.cloudSyncUrl, finalQuery, selectedFiles, logPrefix, info);


            // Any response, whatever its status, cancels the queued workers; a null result leaves
            // the fallback worker in place.
            if (result_ != null) {
                try {
                    cancelUploadWorker(logPrefix);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            CloudSyncUtils.log("<<perform uploadTaskActual (Done):" + (System.currentTimeMillis() - startTime)
                    , CloudSyncUploader.class);

        } catch (Error e) {
            CloudSyncUtils.log("<<ERROR perform uploadTaskActual:" + (System.currentTimeMillis() - startTime)
                    , CloudSyncUploader.class);
            e.printStackTrace();
            return null;

        }
        return result_;
    }

    /**
     * Builds a smaller parameter set, from Utility.getParams(false), the stored account info and
     * sentByWorkerThread, and queues a worker to post it. The worker builds the zip when it runs,
     * so the upload carries the preferences as they are at that later time.
     */
    public static void scheduleWorkManagerJob(String logString, int delaySeconds) {

        CloudSyncUtils.log("scheduleWorkManagerJOB: " + logString, CloudSyncUploader.class);

        DictionaryKeyValue<String, Object> POST_PARAMS = Utility.getParams(false);

        POST_PARAMS.put("cloudSyncV2", "true");

        String facebookStoredJsonString = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
        String googleStoredJsonString = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
        String amazonStoredJsonString = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");

        // Uses the same facebook, then google, then amazon order as the stored-credentials path of
        // buildAndPostUpload.
        if (!facebookStoredJsonString.equalsIgnoreCase("---")) {
            POST_PARAMS.put("facebookInfo", facebookStoredJsonString);
            CloudSyncUtils.log("postParam added facebookInfo=" + facebookStoredJsonString, CloudSyncManager.class);

        } else if (!googleStoredJsonString.equalsIgnoreCase("---")) {
            POST_PARAMS.put("googleInfo", googleStoredJsonString);
            CloudSyncUtils.log("postParam added googleInfo=" + googleStoredJsonString, CloudSyncManager.class);

        } else if (!amazonStoredJsonString.equalsIgnoreCase("---")) {
            POST_PARAMS.put("amazonInfo", amazonStoredJsonString);
            CloudSyncUtils.log("postParam added amazonInfo=" + amazonStoredJsonString, CloudSyncManager.class);

        }

        POST_PARAMS.put("sentByWorkerThread", true);

        String finalQuery = Utility.buildQueryString(POST_PARAMS);

        enqueueUploadWorker(delaySeconds, CloudSyncUtils.cloudSyncUrl, finalQuery);
    }

    /**
     * Queues a one-time CloudSyncWorker that waits delaySeconds and runs only with a connected
     * network. It receives the url, isDebugBuild and requestParams keys that doWork reads. Each
     * call adds a new job alongside any existing ones. Exceptions are only printed, and then no
     * job is queued.
     */
    public static void enqueueUploadWorker(int delaySeconds, String url, String requestParams) {
        try {
            Constraints c = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(CloudSyncWorker.class);

            Data data = new Data.Builder()
                    .putString("url", url)
                    .putBoolean("isDebugBuild", ExtensionManager.isTestDevice || CloudSyncManager.debugFlag)
                    .putString("requestParams", requestParams)
                    .build();

            builder.setInputData(data);

            builder.addTag("CLOUD_SYNC_WORKER");

            builder
                    .setConstraints(c)
                    .setInitialDelay(delaySeconds, TimeUnit.SECONDS);

            OneTimeWorkRequest uploadWorkRequest = builder.build();

            //Start work
            WorkManager.getInstance((Context) ExtensionManager.activity).enqueue(uploadWorkRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Example with threshold 2 and base delay 1: if the last upload was 1.2 s ago, the elapsed
     * time truncates to 1 s and the delay is 2 - 1 = 1, so a worker is queued for 1 + 1 = 2 s and
     * nothing uploads now. If it was 5 s ago, the delay is -3, so a fallback worker is queued for
     * 1 s and the upload runs immediately.
     */
    public static void performOnPauseUpload() {
        cancelUploadWorker("onPauseUpload");
        SendPrefsToCloudInfo info = null;
        long postThreshold_s = uploadThresholdSeconds;

        // A stored -1 gives a very large elapsed time, so the immediate path is taken; a negative
        // value, from a last upload time later than now, is treated as exactly the threshold,
        // which makes the delay 0.
        long timePassedSinceLastRequest_s = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastUploadTime);

        CloudSyncUtils.log("timePassedSinceLastRequest_s: " + timePassedSinceLastRequest_s, CloudSyncUtils.class);

        if (timePassedSinceLastRequest_s < 0)           //If the variable is somehow uninitialized
            timePassedSinceLastRequest_s = postThreshold_s;

        long uploadDelayDueToRestriction = postThreshold_s - timePassedSinceLastRequest_s;
        if (uploadDelayDueToRestriction > 0) {     //Schedule the upload after x seconds, x = postRestriction - timePassed

            nextScheduledUploadTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(uploadDelayDueToRestriction);
            scheduleWorkManagerJob("Scheduling Worker Since post restricted by threshold: " + (baseDelaySeconds + uploadDelayDueToRestriction) + " sec", (int) uploadDelayDueToRestriction + baseDelaySeconds);
        } else { //Threshold passed, upload now

            nextScheduledUploadTime = -1;
            // The fallback worker is queued before the direct upload; buildAndPostUpload cancels
            // it once any response arrives.
            scheduleWorkManagerJob("Scheduling Reliable Worker, Threshold exceeded", baseDelaySeconds);


            info = new SendPrefsToCloudInfo();
            info.onPauseUpload = true;
            String result = buildAndPostUpload(info, info.getTag());
            // result may be null; the response is always passed to analytics, but success is
            // reported only when the status check passes.
            JsonValue response = CloudSyncManager.parseJson(result);
            CloudSyncAnalytics.onUploadResponse(result, info);
            if (CloudSyncManager.isStatusOk(response)) {
                CloudSyncAnalytics.onUploadSuccess(info);
            }
        }
    }

}
