/*
 * Holds the recorder's tunables as mutable static fields with built-in defaults, plus a few frame
 * counts derived from them. applyConfig overwrites the fields from a remote JSON object in three
 * independent sections and then recomputes the derived counts. The get...OrDefault helpers return
 * the current value whenever a key is absent or unreadable. Readers see whatever the fields hold
 * when they read them, so containers sized before applyConfig keep the old values.
 */
package com.taltavik.riextensions.recorder.utils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class RecorderConfig {
    // CONTAINER SIZE CONFIG
    public static int maxSkeleton = 50;
    public static int maxFonts = 50;
    public static int maxBitmaps = 30;
    public static int maxDecopolyMoving = 20;
    // FILE SIZE
    public static long maxUploadBytes = 5000000; // 5 MB
    public static long maxRecorderBytesPerFile = 500000; // 500 KB
    public static long maxRecordingBytesPerSession = 5000000; // 5 MB
    public static long maxMemoryBufferBytes = 3000000; // 3 MB
    public static int maxHistorySessions = 5; // number of session recording stored
    public static int maxPendingRequests = 1000;
    public static int metaDataCapacity = 500; // distinct strings (texts, paths, names) per metadata table
    // recorder config
    public static int recordingFps = 30;
    public static int recordingDurationInSeconds = 30;
    public static int uploadTimeThresholdInSeconds = 20;
    public static int workerDelayMsForPostReq = 5000;
    public static String recorderUrl = "https://recorder.example/recorder.php";
    public static boolean syncFlushOnFocusLoss = false;
    public static int gameplayViewId = 500;
    public static int playbackViewId = 600;

    public static int paintOrderNormal = 1;

    // processed config
    public static int autoFlushFrames = (int) ((maxFramesPerBuffer = recordingDurationInSeconds * recordingFps) * 0.2f);
    public static int maxFramesPerBuffer;
    /**
     * The ratio of 60 to the recording rate, truncated: 30 fps gives 2, 45 fps gives 1, and
     * anything above 60 gives 0.
     */
    public static int frameStepInterval = (int) (60.0f / recordingFps);


    /**
     * Applies the remote recorder config.
     *
     * @param recorderConfig
     * @return returns true if configs were applied, returns false if didn't apply the configs
     */
    public static boolean applyConfig(JSONObject recorderConfig) {
        // Exceptions outside the section blocks, such as a missing "enabled" key or a null
        // recorderConfig, end in returning false before any field changes.
        try {
            // "enabled" is fetched as a string and parsed, so only a value reading "true" in any
            // letter case lets the config apply.
            if (!Boolean.parseBoolean(recorderConfig.getString("enabled"))) {
                return false;
            }

            // apply container config

            try {
                // Each section has its own try, so a missing or malformed section is skipped while
                // the others still apply.
                JSONObject containerConfig = recorderConfig.getJSONObject("container_config");
                maxSkeleton = getIntOrDefault(containerConfig, "max_skeleton", maxSkeleton);
                maxFonts = getIntOrDefault(containerConfig, "max_fonts", maxFonts);
                maxBitmaps = getIntOrDefault(containerConfig, "max_bitmaps", maxBitmaps);
                maxDecopolyMoving = getIntOrDefault(containerConfig, "max_decopoly_moving", maxDecopolyMoving);
                RecorderConfig.maxHistorySessions = getIntOrDefault(containerConfig, "max_history_sessions", RecorderConfig.maxHistorySessions);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // apply file size config

            try {
                JSONObject filesizeConfig = recorderConfig.getJSONObject("filesize_config");
                RecorderConfig.maxUploadBytes = getLongOrDefault(filesizeConfig, "max_upload_bytes", RecorderConfig.maxUploadBytes);
                RecorderConfig.maxRecorderBytesPerFile = getLongOrDefault(filesizeConfig, "max_recorder_bytes_per_file", RecorderConfig.maxRecorderBytesPerFile);
                RecorderConfig.maxRecordingBytesPerSession = getLongOrDefault(filesizeConfig, "max_recording_bytes_per_session", RecorderConfig.maxRecordingBytesPerSession);
                RecorderConfig.maxMemoryBufferBytes = getLongOrDefault(filesizeConfig, "max_memory_buffer_bytes", RecorderConfig.maxMemoryBufferBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // apply recording config
            int autoFlushDuration = (int) (recordingDurationInSeconds * 0.2f);

            try {
                JSONObject recordingConfig = recorderConfig.getJSONObject("recording_config");
                recorderUrl = getStringOrDefault(recordingConfig, "url", recorderUrl);
                RecorderConfig.uploadTimeThresholdInSeconds = getIntOrDefault(recordingConfig, "upload_time_threshold_in_seconds", RecorderConfig.uploadTimeThresholdInSeconds);
                RecorderConfig.workerDelayMsForPostReq = getIntOrDefault(recordingConfig, "worker_delay_ms_for_post_req", RecorderConfig.workerDelayMsForPostReq);
                RecorderConfig.recordingFps = getIntOrDefault(recordingConfig, "recording_fps", RecorderConfig.recordingFps);
                recordingDurationInSeconds = getIntOrDefault(recordingConfig, "recording_buffer_duration", recordingDurationInSeconds);
                autoFlushDuration = getIntOrDefault(recordingConfig, "auto_flush_duration", autoFlushDuration);
                // Unlike the other keys, an absent sync_flush_on_focus_loss resets this to false
                // instead of keeping the current value.
                syncFlushOnFocusLoss = getBooleanOrDefault(recordingConfig, "sync_flush_on_focus_loss", false);
                gameplayViewId = getIntOrDefault(recordingConfig, "view_id_gameplay_", gameplayViewId);
                playbackViewId = getIntOrDefault(recordingConfig, "view_id_playback", playbackViewId);
                paintOrderNormal = getIntOrDefault(recordingConfig, "paint_order_normal", paintOrderNormal);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // apply some derived config values
            autoFlushFrames = autoFlushDuration * recordingFps;
            maxFramesPerBuffer = recordingDurationInSeconds * recordingFps;
            frameStepInterval = (int) (60.0f / recordingFps);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean getBooleanOrDefault(JSONObject j, String key, boolean def) {
        try {
            if (j.has(key)) {
                return j.getBoolean(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Returns def when the key is absent, or when the stored value cannot be read as an int; in
     * the second case the exception is printed.
     */
    public static int getIntOrDefault(JSONObject j, String key, int def) {
        try {
            if (j.has(key)) {
                return j.getInt(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return def;
    }

    public static long getLongOrDefault(JSONObject j, String key, long def) {
        try {
            if (j.has(key)) {
                return j.getInt(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Uses the same fallback rule for strings; applyConfig uses it for the upload URL.
     */
    public static String getStringOrDefault(JSONObject j, String key, String def) {
        try {
            if (j.has(key)) {
                return j.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return def;
    }
}
