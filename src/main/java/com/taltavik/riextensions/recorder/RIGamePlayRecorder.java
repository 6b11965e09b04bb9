/*
 * Records the per-frame state of skeletons and text into pooled data containers, writes them to
 * gzip-compressed Base64 files under recorderData, and hands uploads to a WorkManager job.
 * setupRecorder must run first: it sizes the container pools against a memory budget and builds
 * the maps that recordSkeleton and recordText fill, and startRecording then adds a device metadata
 * container keyed by session id. writeRecordingData turns the four metadata containers and every
 * live container into one chunk; on a pause flush it also returns containers to their pools,
 * clears the map, moves the file and byte counters on and restarts recording. Focus, ad, back key
 * and activity events are stored as frame-keyed maps on the device metadata, and focus loss or
 * stopping either writes data on recordingExecutor or only schedules an upload. All state is
 * static and is shared by the game thread, recordingExecutor and workerExecutor.
 */
package com.taltavik.riextensions.recorder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.LoadResources;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.compression.GzipUtils;
import com.taltavik.riextensions.recorder.dataContainers.BitmapDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.CameraDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.DecoPolyDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.DeviceMetaDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.GameFontDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.MetaDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.RecorderDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.SpineDataContainer;
import com.taltavik.riextensions.recorder.utils.RecorderConfig;
import com.taltavik.riextensions.recorder.workers.RecordingUploadWorker;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueConcurrent;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class RIGamePlayRecorder {

    /**
     * Gates the size and timing logs in writeRecordingData and flushOnDowntime, and isDebugEnabled
     * returns it.
     */
    public static boolean debugLogs = true;
    public static ArrayList recordedFrames;
    /**
     * recordingStarted gates startRecording, recordSkeleton and recordText; writeRecordingData
     * clears it and calls startRecording to begin a fresh chunk.
     */
    public static boolean recordingStarted, isPaused, isInitialized, isMetaPending,isStopped;
    public static DictionaryKeyValueTyped settingsMap;
    public static ExecutorService workerExecutor;

    /**
     * dataIndex starts at 1 and goes up once per paused flush; while it is 1 every write goes to
     * the indexed file. recorderFileIndex is the number in the indexed file name and goes up when
     * currentFileBytes reaches RecorderConfig.maxRecorderBytesPerFile.
     */
    public static int dataIndex = 1, recorderFileIndex = 1, launchCount;
    /**
     * Compressed byte totals, added to only on paused flushes: bufferedBytes for the whole
     * session, compared with maxRecordingBytesPerSession, and currentFileBytes for the current
     * indexed file.
     */
    public static long bufferedBytes, currentFileBytes;
    /**
     * Live containers keyed as metaData#<session>, Skeleton#<n> or text#<n>; writeRecordingData
     * serializes them in the order keys() returns and clears the map on a pause flush.
     */
    public static DictionaryKeyValueConcurrent dataContainers;
    public static DictionaryKeyValueTyped idCounters, nameCounters;
    /**
     * Preallocated containers made in setupRecorder; the record methods take from index 0, and a
     * paused flush puts used ones back.
     */
    public static ArrayList spineContainerPool, bitmapContainerPool, decoPolyContainerPool, gameFontContainerPool;
    public static CameraDataContainer cameraData;
    public static DeviceMetaDataContainer deviceMetaData;
    public static MetaDataContainer fontsMetaData, skeletonPathsMetaData, bitmapPathsMetaData, slotsMetaData;
    /**
     * Both stay 0 while focus is held; 0 means no focus loss is pending.
     */
    public static long lastTrackedTime, focusStartTime, focusStartFrame;
    /**
     * adStartTime 0 means no ad is being timed.
     */
    public static long adStartTime, adStartFrame;
    public static int recordCount = 0, sceneIndex;
    public static long previousFrame, frameCount, lastRecordTime;
    public static boolean isCaptureStarted = false;
    public static boolean recorderDisabled;
    public static ExecutorService recordingExecutor;
    public static boolean isTracking;
    public static boolean skeletonRecordingPaused;
    public static AppLifeCycleEventsTracker lifeCycleTracker;
    /**
     * Epoch millis of the last upload, read in resetState from Storage key
     * recorder_lastUploadTime, and -1 when nothing is stored.
     */
    public static long lastUploadTime;
    /**
     * Epoch millis when the pending threshold worker is due, or -1 when none is pending.
     */
    public static long nextScheduledTime;

    /**
     * Prints the message and enqueues the upload job with the configured URL, a query string from
     * Utility.getParams(false) and the upload byte cap; the recorderFileIndex and launchCount
     * parameters hide the static fields of the same names.
     */
    public static void scheduleWorker(String messageToLog, int delayForWorker, int recorderFileIndex, int launchCount) {
        System.out.println(messageToLog);
        enqueueUploadWorker(delayForWorker, RecorderConfig.recorderUrl, Utility.buildQueryString(Utility.getParams(false)), RecorderConfig.maxUploadBytes, recorderFileIndex, launchCount);
    }

    /**
     * Does nothing if the recorder is disabled or already recording. Otherwise it notes the start
     * time and stores a new device metadata container with screen height, width and model name
     * ("NA" on desktop) under metaData# plus the session id; writeRecordingData calls it again
     * after clearing the map so that container comes back.
     */
    public static void startRecording() {
        if (recorderDisabled) return;
        if (recordingStarted) return;
        isCaptureStarted = true;
        isMetaPending = false;
        lastRecordTime = System.currentTimeMillis();
        if (!recordingStarted) {
            int height = Gdx.graphics.getHeight();
            int width = Gdx.graphics.getWidth();
            String platform;
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                platform = "NA";
            } else {
                platform = Utility.getDeviceModelName();
            }
            deviceMetaData = new DeviceMetaDataContainer(height, width, platform);
            dataContainers.put("metaData#" + ExtensionGDX.clientInterface.getSessionId(), deviceMetaData);
        }
        recordingStarted = true;
    }

    /**
     * Keeps uploads at least RecorderConfig.uploadTimeThresholdInSeconds apart. Example with a 60
     * second threshold: 45 s since lastUploadTime leaves 15, so if no worker is pending one is
     * enqueued with a 16000 ms delay and nextScheduledTime becomes now plus 15 s; later calls in
     * that window only move nextScheduledTime. With 70 s elapsed, or lastUploadTime of -1, nothing
     * is left and a worker is enqueued after 100 ms.
     */
    public static void scheduleThresholdWorker(boolean writeRecordingData) {
        long thresholdTime = RecorderConfig.uploadTimeThresholdInSeconds;
        long timeLeft = (System.currentTimeMillis() - lastUploadTime);
        long createTimeLeft = TimeUnit.MILLISECONDS.toSeconds(timeLeft);

        // A negative elapsed time, as when lastUploadTime lies ahead of the clock, counts as a
        // full threshold, so the remainder becomes 0 and a worker is enqueued at once.
        if (createTimeLeft < 0)
            createTimeLeft = RecorderConfig.uploadTimeThresholdInSeconds;

        thresholdTime -= createTimeLeft;
        if (thresholdTime > 0) {
            if (nextScheduledTime == -1) {
                // The cast applies before the multiply, and the extra second makes the delay end
                // just after the threshold window.
                int delayMs = (int) (thresholdTime + 1) * 1000;
                scheduleWorker("<<RecordingWorker>> Scheduling Worker Since post restricted by threshold," + (thresholdTime + 1), delayMs, recorderFileIndex, getLaunchCount());
            }
            nextScheduledTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(thresholdTime);
        } else {
            nextScheduledTime = -1;
            scheduleWorker("<<RecordingWorker>> Scheduling Reliable Worker, Threshold exceeded", 100, recorderFileIndex, getLaunchCount());
        }
    }

    /**
     * Orders recording files by the name layout country-date-launch-index-kind-version that
     * writeRecordingData builds. Higher launch numbers come first; within one launch a buffered
     * file comes first, then indexed files by descending index. Example: launch 5 index 2, launch
     * 5 buffered and launch 4 index 9 sort as 5 buffered, 5 index 2, 4 index 9. Two names that
     * don't parse compare as equal.
     */
    public static FileHandle[] sortRecorderFiles(FileHandle[] fileHandles) {
        ArrayList files = new ArrayList();
        for (int i = 0; i < fileHandles.length; i++) {
            files.add(fileHandles[i]);
        }
        try {
            Collections.sort(files.items, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    try {
                        FileHandle file1 = (FileHandle) o1;
                        FileHandle file2 = (FileHandle) o2;
                        // "{PRE}-{DATE}-{LAUNCHCOUNT}-{INDEX}-buffered-{VERSION}.txt"
                        String[] split1 = file1.nameWithoutExtension().split("-");
                        String[] split2 = file2.nameWithoutExtension().split("-");
                        int fID1 = Integer.parseInt(split1[2]);
                        int fID2 = Integer.parseInt(split2[2]);
                        int fNo1 = Integer.parseInt(split1[3]);
                        int fNo2 = Integer.parseInt(split2[3]);
                        if (fID1 != fID2) {
                            if (fID1 < fID2) return 1;
                            return -1;
                        } else {
                            // split1.length - 2 is the kind field, buffered or indexed, counted
                            // from the end.
                            boolean isBuffered1 = split1[split1.length - 2].contains("buffered");
                            if (isBuffered1) return -1;
                            boolean isBuffered2 = split2[split2.length - 2].contains("buffered");
                            if (isBuffered2) return 1;
                            if (fNo1 > fNo2) {
                                return -1;
                            }
                            if (fNo1 < fNo2) {
                                return 1;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copies the sorted list back into a plain array for the caller.
        FileHandle[] sortedFileHandle = new FileHandle[files.size()];
        for (int i = 0; i < sortedFileHandle.length; i++) {
            sortedFileHandle[i] = (FileHandle) files.get(i);
        }

        return sortedFileHandle;
    }

    /**
     * Builds a one-shot RecordingUploadWorker job that waits for a connected network and the given
     * delay in milliseconds, passing url, recorderFileIndex, launchCount, requestParams and
     * max_upload_bytes as input data. It is enqueued as unique work RECORDER_WORKER with REPLACE,
     * so a new request replaces any job still pending under that name; the tag of the same name is
     * what cancelAllWorkers looks up. Errors are printed and dropped.
     */
    public static void enqueueUploadWorker(int delay, String recorderUrl, String requestParams, long max_upload_bytes, int recorderFileIndex, int launchCount) {
        try {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> requestBuilder = new OneTimeWorkRequest.Builder(RecordingUploadWorker.class);
            Data data = new Data.Builder()
                    .putString("url", recorderUrl)
                    .putInt("recorderFileIndex", recorderFileIndex)
                    .putInt("launchCount", launchCount)
                    .putString("requestParams", requestParams)
                    .putLong("max_upload_bytes", max_upload_bytes)
                    .build();
            requestBuilder.setInputData(data);
            requestBuilder.addTag("RECORDER_WORKER");
            requestBuilder.setConstraints(constraints);
            requestBuilder.setInitialDelay(delay, TimeUnit.MILLISECONDS);
            OneTimeWorkRequest recordingWorker = requestBuilder.build();
            WorkManager.getInstance((Context) ExtensionManager.activity).enqueueUniqueWork("RECORDER_WORKER", ExistingWorkPolicy.REPLACE, recordingWorker);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static int getCurrentLaunchCount() {
        return getLaunchCount();
    }

    public static FileHandle[] getSortedFiles(FileHandle[] fileHandles) {
        return sortRecorderFiles(fileHandles);
    }

    public static void flushData(boolean recordAppState) {
        writeRecordingData(recordAppState);
    }

    public static boolean isDebugEnabled() {
        return debugLogs;
    }

    public static void scheduleUpload(boolean recordAppState) {
        scheduleThresholdWorker(recordAppState);
    }

    /**
     * Blocks on get() until WorkManager returns every job tagged RECORDER_WORKER, then cancels
     * each one that is not RUNNING, so an upload in progress finishes. An error on one job is
     * printed and the rest are still tried.
     */
    public static void cancelAllWorkers() {
        try {
            System.out.println("<<WORKER>> Cancelling All Workers");
            List<WorkInfo> list = WorkManager.getInstance((Context) ExtensionManager.activity).getWorkInfosByTag("RECORDER_WORKER").get();
            for (int i = 0; i < list.size(); i++) {
                try {
                    WorkInfo workInfo = list.get(i);
                    if (workInfo.getState() != WorkInfo.State.RUNNING) WorkManager.getInstance((Context) ExtensionManager.activity).cancelWorkById(workInfo.getId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On workerExecutor, deletes local recorderData files whose launch number is below the current
     * launch count minus RecorderConfig.maxHistorySessions; a setting of 0 or less turns deletion
     * off. Example: launch 10 with 3 history sessions gives pivot 7, so files from launches 6 and
     * below go and launches 7 to 10 stay.
     */
    public static void deleteOldRecordings() {
        try {
            // When no executor exists yet, resetState makes one and with it resets every counter,
            // flag and index it sets.
            if (workerExecutor == null) resetState();
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (RecorderConfig.maxHistorySessions > 0) {
                        int currentCount = getCurrentLaunchCount();
                        int deletePivot = currentCount - RecorderConfig.maxHistorySessions;
                        FileHandle recordingDir = Gdx.files.local("recorderData");
                        FileHandle[] recordingFiles = getSortedFiles(recordingDir.list());
                        for (int i = 0; i < recordingFiles.length; i++) {
                            FileHandle file = recordingFiles[i];
                            // Index 2 of the dash-split name is the launch number; a name that
                            // doesn't parse throws and ends the pass for the remaining files.
                            if (Integer.parseInt(file.nameWithoutExtension().split("-")[2]) < deletePivot)
                                Gdx.files.local(file.path()).delete();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android uses NO_WRAP, so a chunk has no line breaks and each line of an indexed file holds
     * one chunk. Platforms that are neither Android nor desktop get an empty string.
     */
    public static String encodeBase64(byte[] byteArray) {
        if (PlatformService.isAndroid()) {
            return android.util.Base64.encodeToString(byteArray, android.util.Base64.NO_WRAP);
        } else if (PlatformService.isDesktop()) {
            return Build.VERSION.SDK_INT >= 26 ? java.util.Base64.getEncoder().encodeToString(byteArray) : "";
        }
        return "";
    }

    /**
     * Writes everything recorded since the last reset as one chunk: the four metadata containers,
     * then every container in dataContainers, through one ObjectOutputStream, gzip-compressed and
     * Base64-encoded. appPaused true closes the chunk: containers go back to their pools, the map
     * and byte counters change and recording restarts. appPaused false changes no recorder state
     * and only writes the current snapshot. Any exception is printed and the stream is closed in
     * finally.
     */
    public static void writeRecordingData(boolean appPaused) {
        ObjectOutputStream recordingStream = null;
        try {
            String countryCode = ExtensionManager.country;
            // A missing or empty country becomes NA in the file prefix.
            if (countryCode == null || countryCode.equals(""))
                countryCode = "NA";
            // The yyyy_MM_dd pattern uses underscores, so the date adds no dash and the dash split
            // in sortRecorderFiles stays aligned.
            DateFormat formatter = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateString = formatter.format(new Date(RIAnalyticsAgent.getCurrentTime()));
            long timeToCompress = System.currentTimeMillis();
            ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream();
            recordingStream = new ObjectOutputStream(tempBuffer);

            // The four metadata containers are written first, in this order, ahead of the data
            // containers.
            fontsMetaData.serializeLinear(recordingStream);
            skeletonPathsMetaData.serializeLinear(recordingStream);
            bitmapPathsMetaData.serializeLinear(recordingStream);
            slotsMetaData.serializeLinear(recordingStream);
            Object[] dataArrays = dataContainers.keys();
            for (int i = 0; i < dataArrays.length; i++) {
                // Each container is written inside its own try, so one that throws is skipped and
                // the loop goes on with the rest.
                try {
                    RecorderDataContainer dataPoint = getDataContainer((String) dataArrays[i]);
                    dataPoint.serializeLinear(recordingStream);
                    // On a pause flush each used container returns to the pool of its type; the
                    // device metadata container matches none of these types and leaves with the
                    // cleared map.
                    if (appPaused) {
                        if (dataPoint instanceof BitmapDataContainer) {
                            bitmapContainerPool.add((BitmapDataContainer) dataPoint);
                        } else if (dataPoint instanceof SpineDataContainer) {
                            spineContainerPool.add((SpineDataContainer) dataPoint);
                        } else if (dataPoint instanceof GameFontDataContainer) {
                            gameFontContainerPool.add((GameFontDataContainer) dataPoint);
                        } else if (dataPoint instanceof DecoPolyDataContainer)
                            decoPolyContainerPool.add((DecoPolyDataContainer) dataPoint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Holds the serialized bytes before gzip; totalSizeUGZ and totalSizeGZ are the sizes
            // before and after compression.
            byte[] deflatedData = tempBuffer.toByteArray();
            long totalSizeUGZ = deflatedData.length;
            byte[] compressedData = GzipUtils.compress(deflatedData);
            long totalSizeGZ = compressedData.length;
            String base64Data = encodeBase64(compressedData);
            if (appPaused) {
                dataContainers.clear();
                bufferedBytes += totalSizeGZ;
                currentFileBytes += totalSizeGZ;
                // Once the current indexed file reaches the per-file cap, this chunk and later
                // ones go to the next index, which starts counting at this chunk's size. Example:
                // cap 1000 and 900 so far, a 150-byte chunk makes 1050, so the index goes up and
                // currentFileBytes becomes 150.
                if (currentFileBytes >= RecorderConfig.maxRecorderBytesPerFile) {
                    recorderFileIndex++;
                    currentFileBytes = totalSizeGZ;
                }
            }
            // Past the session cap startRecording is not called again, so the device metadata
            // container is not put back into the cleared map.
            if (bufferedBytes >= RecorderConfig.maxRecordingBytesPerSession) {
                // size limit reached, metadata is not reset
            } else {
                if (appPaused) {
                    fontsMetaData.clear();
                    skeletonPathsMetaData.clear();
                    bitmapPathsMetaData.clear();
                    slotsMetaData.clear();
                    // cameraData is dropped and recordingStarted cleared so startRecording passes
                    // its guard and puts a fresh device metadata container into the cleared map.
                    cameraData = null;
                    recordingStarted = false;
                    startRecording();
                }
            }
            // Percent saved by gzip; for example 1000 raw bytes compressed to 250 gives 75.
            float reductionInSize = 100 - (compressedData.length * 1.0f / (deflatedData.length * 1.0f)) * 100;
            long timeTaken = (System.currentTimeMillis() - timeToCompress);
            if (debugLogs)
                System.out.println("Duration To Compress = " + timeTaken + " Total Size in Bytes->Uncompressed:" + totalSizeUGZ + ",Compressed:" + totalSizeGZ + ",Reduction:" + reductionInSize + "%");
            String preFix = countryCode + "-" + dateString + "-" + getLaunchCount();
            String platformVersion;
            if (Gdx.app.getType() == Application.ApplicationType.Desktop){
                platformVersion = "0.0";
            } else{
                platformVersion = Utility.getSystemVersion();
            }
            // Dots become underscores so the only dot in the file name is the one before the .txt
            // extension.
            platformVersion = platformVersion.replace(".","_");
            // The buffered file always carries index 0 and kind buffered; the indexed file carries
            // recorderFileIndex and kind indexed, such as prefix-3-indexed-version.txt.
            String bufferedFilePath = "recorderData/" + preFix + "-0-buffered-" + platformVersion + ".txt";
            String indexedFilePath = "recorderData/" + preFix + "-" + recorderFileIndex + "-indexed-" + platformVersion + ".txt";
            // With dataIndex 1 every write goes to the indexed file with flag false. After the
            // first paused flush, paused writes put a line in the indexed file with flag true and
            // empty the buffered file, while unpaused writes replace the buffered file with the
            // latest snapshot, without a newline.
            if (appPaused || dataIndex == 1) {
                if (dataIndex > 1) {
                    if (debugLogs) System.out.println("Container Reset: indexing buffered container:" + dataIndex);
                    LoadResources.writeFile(indexedFilePath, base64Data + "\n",true);
                    LoadResources.overwriteFile(bufferedFilePath,"");
                }else{
                    if (debugLogs) System.out.println("Writing To Buffered Container :" + dataIndex);
                    LoadResources.writeFile(indexedFilePath, base64Data + "\n",false);
                }
                // Only a pause flush moves dataIndex on.
                if(appPaused) {
                    if (debugLogs) System.out.println("Container Reset DataIndex :" + dataIndex);
                    dataIndex++;
                }
            }else {
              if (debugLogs) System.out.println("Writing To Buffered Container :" + dataIndex);
              LoadResources.overwriteFile(bufferedFilePath, base64Data );
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (recordingStream != null) {
                    recordingStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Callers treat a null result as no container under that key.
     */
    public static RecorderDataContainer getDataContainer(String key) {
        return (RecorderDataContainer) dataContainers.get(key);
    }

    /**
     * Reads the launch number from ExtensionManager, not from the static launchCount field.
     */
    public static int getLaunchCount() {
        return ExtensionManager.launchCount;
    }

    /**
     * Returns Integer.MIN_VALUE when called with no numbers.
     */
    public static int maxOf(int... numbers) {
        int max = Integer.MIN_VALUE;
        for (int number : numbers) {
            if (number >= max) {
                max = number;
            }
        }
        return max;
    }

    public static void incrementRecordCount() {
        recordCount++;
    }

    /**
     * On focus loss it notes the frame and time; on regain it stores the time away in
     * focusDurationMapping, keyed by the frame where focus was lost, and clears both. Example:
     * lost at frame 300 and back 4000 ms later stores 300 to 4000. A loss noted at frame 0 is
     * never paired, since 0 means none pending.
     */
    public static void recordFocusChange(boolean hasFocus, String reason) {
        if (hasFocus == false) {
            focusStartFrame = frameCount;
            focusStartTime = System.currentTimeMillis();
        } else {
            if (focusStartFrame == 0 || focusStartTime == 0) {
            } else {
                long focusEndTime = System.currentTimeMillis() - focusStartTime;
                deviceMetaData.focusDurationMapping.put((int) focusStartFrame, focusEndTime);
                focusStartFrame = 0;
                focusStartTime = 0;
            }
        }

        try {
            System.out.println("Focus Changed " + hasFocus + " Reason " + reason);
            // Only while tracking: maps the frame to isActive:reason, and on a loss either writes
            // data on recordingExecutor or, when syncFlushOnFocusLoss is off, only schedules an
            // upload.
            if (isTracking) {
                deviceMetaData.frameCountVsFocusMapping.put((int) frameCount, ExtensionManager.isActive + ":" + reason);
                if (!hasFocus) {
                    if (RecorderConfig.syncFlushOnFocusLoss) {
                        flushOnDowntime(false, System.currentTimeMillis());
                    } else {
                        scheduleUploadAsync(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules the upload with appPaused true and prunes old launches; no recording data is
     * written here.
     */
    public static void onAppPaused() {
        scheduleUploadAsync(true);
        deleteOldRecordings();
    }

    /**
     * Starts timing an ad at the current time and frame; recordAdDuration closes it.
     */
    public static void markAdStart() {
        adStartTime = System.currentTimeMillis();
        adStartFrame=frameCount;
    }

    /**
     * Stores the duration in ms under the frame where the ad began and clears the start; a second
     * call without markAdStart stores nothing, as adStartTime is then 0.
     */
    public static void recordAdDuration() {
        if (isTracking && adStartTime!=0) {
            long adDuration = System.currentTimeMillis() - adStartTime;
            deviceMetaData.adDurationMapping.put((int) adStartFrame, adDuration );
            adStartTime = 0;
            adStartFrame = 0;
        }
    }

    /**
     * Marks the current frame with an empty value in the back key map while tracking.
     */
    public static void recordBackKey() {
        if (isTracking)
            deviceMetaData.frameCountVsBackKeyMapping.put((int) frameCount, "");
    }

    /**
     * Only schedules the upload, off the calling thread, and writes no recording data. Desktop
     * never schedules uploads.
     */
    public static void scheduleUploadAsync(boolean appPaused) {
        try {
            if (workerExecutor == null) resetState();
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                            scheduleUpload(appPaused);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Adds this frame's state of one skeleton to a container. It skips paused skeleton recording,
     * null skeletons or resources, a recorder not started and skeletons with no slots, though
     * recordCount has already gone up in that last case. The n-th recorded skeleton goes under
     * Skeleton#n: an existing container is reused, otherwise one is taken from the pool and
     * initialized with the element identifier plus the id, and with the pool empty the skeleton is
     * dropped without moving either counter.
     */
    public static void recordSkeleton(SpineSkeletonRI skeleton) {
        if (skeletonRecordingPaused)
            return;
        if (skeleton == null) return;
        if (!recordingStarted) return;
        if (skeleton.resource == null)
            return;
        incrementRecordCount();
        // 0 on the gameplay view and 1 on any other, so the same path on two views counts as two
        // elements.
        int sceneIndexValue = sceneIndex != RecorderConfig.gameplayViewId ? 1 : 0;

        String elementIdentifier = skeleton.resource.skeletonPath + ":" + sceneIndexValue;

        int skeletonId = (int) idCounters.getOrDefault("Skeleton", 0);
        String idKey = "Skeleton#" + skeletonId;

        int slots = skeleton.getSlotCount();

        if (slots == 0) return;

        BoneRI root = skeleton.skeleton.getRootBone();
        float skeletonX = skeleton.skeleton.getX();
        float skeletonY = skeleton.skeleton.getY();

        float boneX = root.getWorldX();
        float boneY = root.getWorldY();
        float boneR = root.getRotation();
        boolean facingRight = !skeleton.skeleton.isFlipped();
        float scale = skeleton.getScale();

        SpineDataContainer recordPoint = (SpineDataContainer) getDataContainer(idKey);
        if (recordPoint == null && spineContainerPool.size() > 0) {
            recordPoint = (SpineDataContainer) spineContainerPool.get(0);
            dataContainers.put(idKey, recordPoint);
            spineContainerPool.remove(recordPoint);
            recordPoint.initialize(elementIdentifier + skeletonId, frameCount);
        } else if (recordPoint == null) return;
        idCounters.put("Skeleton", skeletonId + 1);
        // Occurrence number per path and view, passed 1-based: the second skeleton recorded with
        // the same path and view gets 2.
        int skeletonIndex = (int) nameCounters.getOrDefault(elementIdentifier, 0);
        nameCounters.put(elementIdentifier, skeletonIndex + 1);
        DictionaryKeyValueTyped<String, String> strings = new DictionaryKeyValueTyped<>();
        recordPoint.record(frameCount, elementIdentifier, skeletonIndex + 1, skeletonPathsMetaData, skeletonX, skeletonY, boneX, boneY, boneR, slots, facingRight, scale, (short) recordCount, slotsMetaData, strings);
    }

    /**
     * Records one text draw under text#n, with the same take-from-pool and drop-when-empty rules
     * as recordSkeleton. The stored scale is fontHeight over the font's line height times scaleX;
     * for example fontHeight 48, line height 32 and scaleX 2 give 3.
     */
    public static void recordText(String text, float x, float y, float scaleX, int fontHeight) {
        if (!recordingStarted) return;
        incrementRecordCount();
        float font = Bitmap.font.getLineHeight();
        // This simplifies to fontHeight / the font's line height; a scaleX of 0 gives NaN.
        float scaleY = fontHeight * scaleX / (font * scaleX);
        // Keeps only positions from -200 up to 1.77 times the screen size on each axis; with width
        // 1080, x above 1911.6 is dropped. recordCount has already gone up for dropped text.
        if (!(x >= -200 && x <= ExtensionGDX.clientInterface.getScreenWidth() * 1.77f && y >= -200 && y <= ExtensionGDX.clientInterface.getScreenHeight() * 1.77f))
            return;
        int sceneIndexValue = sceneIndex != RecorderConfig.gameplayViewId ? 1 : 0;
        String preIdKey = text + ":" + sceneIndexValue;
        int id = (int) idCounters.getOrDefault("text", 0);
        String idKey = "text#" + id;
        GameFontDataContainer textPoint = (GameFontDataContainer) getDataContainer(idKey);
        if (textPoint == null && gameFontContainerPool.size() > 0) {
            textPoint = (GameFontDataContainer) gameFontContainerPool.get(0);
            dataContainers.put(idKey, textPoint);
            gameFontContainerPool.remove(textPoint);
            textPoint.initialize(preIdKey + id, frameCount);
        } else if (textPoint == null) return;
        idCounters.put("text", id + 1);
        textPoint.record(frameCount, fontsMetaData, preIdKey, x, y, scaleY * scaleX, recordCount);
    }

    /**
     * Returns counters, flags and file indexes to their starting values, takes launchCount from
     * ExtensionManager and makes a new single-thread workerExecutor on each call. Containers,
     * pools and metadata from setupRecorder are left as they are. A stored upload time that isn't
     * a number makes parseLong throw.
     */
    public static void resetState() {
        recordCount = 0;
        adStartTime = 0;
        adStartFrame = 0;
        sceneIndex = 0;
        frameCount = previousFrame = 0;
        lastTrackedTime = 0;
        dataIndex = 1;
        recorderFileIndex = 1;
        bufferedBytes = 0;
        currentFileBytes = 0;
        recorderDisabled = false;
        isStopped = false;
        launchCount = getLaunchCount();
        workerExecutor = Executors.newSingleThreadExecutor();

        isMetaPending = false;
        isInitialized = false;
        isPaused = false;
        recordingStarted = false;
        isCaptureStarted = false;
        isTracking = false;
        // -1 lets the next threshold check enqueue a delayed worker.
        nextScheduledTime = -1;
        settingsMap = new DictionaryKeyValueTyped();
        lastUploadTime = Long.parseLong(Storage.getString("recorder_lastUploadTime", "-1"));
        focusStartTime = 0;
        focusStartFrame = 0;
        adStartFrame = 0;
        adStartTime = 0;
    }

    /**
     * Cancels pending upload jobs, builds the maps, pools and metadata containers, turns tracking
     * on and registers the lifecycle tracker. Only an Error, such as running out of memory while
     * filling the pools, is caught, and it disables the recorder; exceptions pass to the caller.
     */
    public static void setupRecorder() {
        try {
            cancelAllWorkers();
            recordingExecutor = Executors.newSingleThreadExecutor();
            recordCount = 0;
            lastRecordTime = -1;
            isMetaPending = false;
            isInitialized = false;
            isPaused = false;
            recordingStarted = false;
            lastTrackedTime = -1;
            recordedFrames = new ArrayList();
            dataContainers = new DictionaryKeyValueConcurrent();
            idCounters = new DictionaryKeyValueTyped();
            nameCounters = new DictionaryKeyValueTyped();
            spineContainerPool = new ArrayList();
            bitmapContainerPool = new ArrayList();
            decoPolyContainerPool = new ArrayList();
            gameFontContainerPool = new ArrayList();
            MetaDataContainer fontsMetaDataTemp = new MetaDataContainer(RecorderConfig.metaDataCapacity, "fonts");
            MetaDataContainer skeletonPathsMetaDataTemp = new MetaDataContainer(RecorderConfig.metaDataCapacity, "skeletonPaths");
            MetaDataContainer bitmapPathsMetaDataTemp = new MetaDataContainer(RecorderConfig.metaDataCapacity, "bitmapPaths");
            // Serialized size of three new metadata containers, counted once as the fixed part of
            // the budget.
            long memory = fontsMetaDataTemp.serialize().length + skeletonPathsMetaDataTemp.serialize().length + bitmapPathsMetaDataTemp.serialize().length;
            SpineDataContainer spineDataContainerTemp = new SpineDataContainer(1);
            BitmapDataContainer bitmapDataContainerTemp = new BitmapDataContainer(1);
            GameFontDataContainer fontDataContainerTemp = new GameFontDataContainer(1);
            DecoPolyDataContainer decoPolyDataContainerTemp = new DecoPolyDataContainer(1);
            // Each container type is serialized with argument 1 and then 2; the difference is
            // taken as the cost of one more item, and the first size as the base. Example: 120
            // bytes then 150 gives 30 per item.
            long spineObjectSizeStart = spineDataContainerTemp.serialize().length;
            long bitmapObjectSizeStart = bitmapDataContainerTemp.serialize().length;
            long fontObjectSizeStart = fontDataContainerTemp.serialize().length;
            long decoPolyObjectSizeStart = decoPolyDataContainerTemp.serialize().length;
            spineDataContainerTemp = new SpineDataContainer(2);
            bitmapDataContainerTemp = new BitmapDataContainer(2);
            long spineItemSizeInBytes = spineDataContainerTemp.serialize().length - spineObjectSizeStart;
            long bitmapItemSizeInBytes = bitmapDataContainerTemp.serialize().length - bitmapObjectSizeStart;
            fontDataContainerTemp = new GameFontDataContainer(2);
            long fontItemSizeInBytes = fontDataContainerTemp.serialize().length - fontObjectSizeStart;
            decoPolyDataContainerTemp = new DecoPolyDataContainer(2);
            long decoItemSizeInBytes = decoPolyDataContainerTemp.serialize().length - decoPolyObjectSizeStart;

            fontsMetaData = new MetaDataContainer(RecorderConfig.metaDataCapacity, "fonts");
            skeletonPathsMetaData = new MetaDataContainer(RecorderConfig.metaDataCapacity, "skeletonPaths");
            bitmapPathsMetaData = new MetaDataContainer(RecorderConfig.metaDataCapacity, "bitmapPaths");
            slotsMetaData = new MetaDataContainer(RecorderConfig.metaDataCapacity, "slotsAndAttachmentNames");

            // loopLength comes from the skeleton, bitmap and font limits only, and rounds run for
            // index 0 through loopLength inclusive.
            int loopLength = maxOf(RecorderConfig.maxSkeleton, RecorderConfig.maxBitmaps, RecorderConfig.maxFonts);
            int index = 0;
            // estimated size of the pooled containers, recomputed after each round
            long containersMemory = memory;
            // The budget is checked before each round, so the last round can take the total past
            // maxMemoryBufferBytes. Example: limits of 3 skeletons, 5 bitmaps and 2 fonts allow up
            // to six rounds, ending with pools of 3, 5 and 2 if memory allows.
            while (memory + containersMemory <= RecorderConfig.maxMemoryBufferBytes && index <= loopLength) {
                if (index < RecorderConfig.maxSkeleton)
                    spineContainerPool.add(new SpineDataContainer());

                if (index < RecorderConfig.maxBitmaps)
                    bitmapContainerPool.add(new BitmapDataContainer());

                if (index < RecorderConfig.maxFonts)
                    gameFontContainerPool.add(new GameFontDataContainer());
                if (index < RecorderConfig.maxDecopolyMoving)
                    decoPolyContainerPool.add(new DecoPolyDataContainer());

                index++;
                // Each pooled container counts maxFramesPerBuffer - 1 item sizes and each type
                // adds its base size once; the fixed metadata size is added in the loop test.
                containersMemory = (spineItemSizeInBytes * (RecorderConfig.maxFramesPerBuffer - 1)) * spineContainerPool.size() + spineObjectSizeStart
                        + (bitmapItemSizeInBytes * (RecorderConfig.maxFramesPerBuffer - 1)) * bitmapContainerPool.size() + bitmapObjectSizeStart
                        + (fontItemSizeInBytes * (RecorderConfig.maxFramesPerBuffer - 1)) * gameFontContainerPool.size() + fontObjectSizeStart
                        + (decoItemSizeInBytes * (RecorderConfig.maxFramesPerBuffer - 1)) * decoPolyContainerPool.size() + decoPolyObjectSizeStart;
            }

            if (debugLogs) {
                System.out.println("MEMORY " + (memory + containersMemory));
            }
            // Tracking makes the focus, ad, back key and activity methods write to deviceMetaData,
            // which startRecording creates.
            isTracking = true;
            lifeCycleTracker = new AppLifeCycleEventsTracker((Context) ExtensionManager.activity);
            ExtensionManager.lifeCycleListeners.add(lifeCycleTracker);
            ((Activity) ExtensionManager.activity).getApplication().registerActivityLifecycleCallbacks(lifeCycleTracker);
        } catch (Error e) {
            recorderDisabled = true;
        }
    }

    /**
     * Maps the current frame to the sub-scene name while tracking.
     */
    public static void recordActivity(String subScene){
        if(isTracking){
            deviceMetaData.frameCountVsActivityMapping.put((int) frameCount, subScene);
        }
    }
    /**
     * While tracking, stores any pending focus-loss duration without clearing its start fields,
     * then writes on recordingExecutor or only schedules an upload as recordFocusChange does, and
     * unregisters the lifecycle callbacks. isTracking stays true.
     */
    public static void stopRecording() {
        try {
            if (isTracking == true) {
                if (focusStartFrame == 0 || focusStartTime == 0) {
                } else {
                    long focusEndTime = System.currentTimeMillis() - focusStartTime;
                    deviceMetaData.focusDurationMapping.put((int) focusStartFrame, focusEndTime);
                }
                if (RecorderConfig.syncFlushOnFocusLoss) flushOnDowntime(false, System.currentTimeMillis());
                else scheduleUploadAsync(false);
                if (lifeCycleTracker != null)
                    ((Activity) ExtensionManager.activity).getApplication().unregisterActivityLifecycleCallbacks(lifeCycleTracker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the write on recordingExecutor, a single thread, so writes run one at a time in call
     * order, then schedules an upload with appPaused false. With appPaused true it logs the time
     * from timeStamp to the end of the write.
     */
    public static void flushOnDowntime(boolean appPaused, long timeStamp) {
        recordingExecutor.execute(new Runnable() {
            @Override
            public void run() {
            flushData(appPaused);
            scheduleUploadAsync(false);
            if (appPaused) {
                if (isDebugEnabled())
                    System.out.println("Down Time: " + (System.currentTimeMillis() - timeStamp));
            }
            }
        });
    }
}
