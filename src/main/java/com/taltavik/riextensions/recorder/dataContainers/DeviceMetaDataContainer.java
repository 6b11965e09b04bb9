/*
 * Builds the per-session header that goes with a recording: viewport size, app version, capture
 * rate and length, a UTC start stamp, rule numbers read from the server feedback, and empty maps
 * keyed by frame count or by string for later code to fill. It uses the RecorderDataContainer
 * no-argument constructor, so no per-frame arrays are allocated and the transform fields stay
 * null. Apart from what callers later put into its public maps and fields, everything is set once
 * in the constructor.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.recorder.utils.RecorderConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("ALL")
public class DeviceMetaDataContainer extends RecorderDataContainer {

    public static final boolean NO_STUB = true;

    private static final long serialVersionUID = 6829685098267757690L;
    public String lastRecordedPath = null;
    public String lastRecordedView = null;
    public int viewPortWidth;
    public int viewPortHeight;
    public String appVersion;
    public HashMap<Integer, String> frameCountVsLevelMapping, frameCountVsFocusMapping, frameCountVsActivityMapping, frameCountVsExceptionMapping, frameCountVsViewMapping;
    public HashMap<Integer, Long> adDurationMapping, focusDurationMapping;
    public HashMap<String, String> checksumMapping, bundleMapping;
    public HashMap<Integer, String> frameCountVsBackKeyMapping;
    public int FPS;
    public int RECORDING_DURATION_IN_SECONDS;
    public String sessionTimeStamp;
    public String sd_rule_remote_config,sd_rule_iap_pack,sd_rule_remoteAssets;

    /**
     * Takes height before width, the reverse of the field order, so a caller passing (width,
     * height) swaps the two.
     */
    public DeviceMetaDataContainer(int height , int width, String appVersion) {
        this.viewPortWidth = width;
        this. viewPortHeight = height;
        this.appVersion = appVersion;
        // Every map starts empty rather than null, so callers can put into them without a null
        // check.
        frameCountVsLevelMapping = new HashMap<>();
        frameCountVsFocusMapping = new HashMap<>();
        frameCountVsActivityMapping = new HashMap<>();
        frameCountVsExceptionMapping = new HashMap<>();
        frameCountVsViewMapping = new HashMap<>();
        adDurationMapping = new HashMap<>();
        focusDurationMapping = new HashMap<>();
        checksumMapping = new HashMap<>();
        bundleMapping = new HashMap<>();
        frameCountVsBackKeyMapping = new HashMap<>();

        // per-frame buffers are not kept in this container
        resourceIndex = null;
        drawOrder = null;
        posX = posY = rotation = scaleX = scaleY = null;

        // Rate and duration are copied when the container is made; a later
        // RecorderConfig.applyConfig does not change them on this instance.
        FPS = RecorderConfig.recordingFps;
        RECORDING_DURATION_IN_SECONDS = RecorderConfig.recordingDurationInSeconds;
        lastRecordedPath = null;
        lastRecordedView = null;

        try {
            // The stamp is year_month_day then 24-hour time, in UTC with an English locale so it
            // does not vary with the device zone or language; on failure sessionTimeStamp stays
            // null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss",  Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            sessionTimeStamp = sdf.format(new Date(System.currentTimeMillis()));
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // All three reads share one try, so the first missing object or key stops the rest:
            // with no "iap_pack" entry only sd_rule_remote_config is set and the other two stay
            // null, and a null serverFeedback leaves all three null.
            sd_rule_remote_config = ExtensionManager.serverFeedback.getJSONObject("remote_config").getString("sd_rule_number");
            sd_rule_iap_pack = ExtensionManager.serverFeedback.getJSONObject("iap_pack").getString("sd_rule_number");
            sd_rule_remoteAssets = ExtensionManager.serverFeedback.getJSONObject("remote_asset").getString("sd_rule_number");
        }catch (Exception ignored){
        }
    }
}
