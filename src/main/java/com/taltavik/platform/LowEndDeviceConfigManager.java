/*
 * Decides from the device's total RAM in gigabytes whether assets load at a reduced scale, and
 * which scale factors apply, keeping all state in static fields. initConfig must run first: it
 * creates the include and exclude lists, makes a first guess from RAM, then applies the embedded
 * default config, whose single range 0-32 matches any device reporting up to 32 GB.
 * loadConfigFromGame can later apply an external config the same way. Callers then ask
 * getAssetScale or getPackerScale for a factor, which is 1 whenever low-end mode is off.
 */
package com.taltavik.platform;

import com.taltavik.newgameproject.Game;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LowEndDeviceConfigManager {

    /**
     * Starting value only; initConfig and both config loaders overwrite it before it is used.
     */
    public static float packerScale = 0.75f;
    public static float customerScale = 1f;



    public static boolean lowEndEnabled = true;
    public static float packageSize = -999;

    public static ArrayList includeList;
    public static ArrayList excludeList;

    /**
     * Inclusive RAM interval in GB; a minRam of -999 leaves no lower bound, so only maxRam is
     * checked.
     */
    public static class DeviceRamKey {
        public float minRam;
        public float maxRam;
        public DeviceRamKey(float minRam,float maxRam){
            this.minRam = minRam;
            this.maxRam = maxRam;
        }

        public boolean inRange(float deviceRam){
            if(minRam == -999){
                return deviceRam <= maxRam;
            }
            return deviceRam >= minRam && deviceRam <= maxRam;
        }

    }

    /**
     * Excluded paths get 1, and so does every path while low-end mode is off, because isExcluded
     * then returns true; other paths get the folder scale, such as 0.7 after the default config.
     */
    public static float getAssetScale(String assetPath){
        if(isExcluded(assetPath))
            return 1;
        return getPathScale(assetPath);
    }

    public static float getPackerScale() {
        if(lowEndEnabled) {
            return packerScale;
        }
        else {
            return 1;
        }
    }


    public static float getPathScale(String modulePath){
        if (lowEndEnabled) {
            if(modulePath.contains("GameObjects/Customers"))
                return customerScale;
            return packerScale;
        }
        else {
            return 1;
        }
    }

    /**
     * excludeList must already exist, so initConfig has to run first; an entry that getString
     * rejects is printed and skipped, and the rest still load.
     */
    public static void loadExcludeList(JSONArray excludeArray){
        for (int i = 0; i < excludeArray.length(); i++) {
            try {
                if(!excludeList.contains(excludeArray.getString(i))) // to prevent adding paths again
                    excludeList.add(excludeArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void initConfig() {
        includeList = new ArrayList();
        excludeList = new ArrayList();

        // First guess is 2 GB or less; the default config below can switch low-end mode on for
        // larger devices.
        lowEndEnabled = GameGDX.instance.platform.getTotalRamGb() <= 2;

        if(lowEndEnabled) {
            packerScale = 0.7f;
            customerScale = 1f;
        }
        else {
            packerScale = 1f;
        }

        loadDefaultConfig();
    }

    public static boolean isExcluded(String scaledPath) {
        if(!lowEndEnabled) // Nothing is scaled when the device is not low end
            return true;
        return excludeList.contains(scaledPath);

    }

    public static boolean isIncluded(String scaledPath) {
        if(!lowEndEnabled)// To return false when device is not low end
            return false;
        return includeList.contains(scaledPath);

    }

    /**
     * Parses the string Game.getRemoteConfigString returns for lowEndConfigs and applies the first
     * entry whose ramRange holds this device's RAM: it turns low-end mode on, takes that entry's
     * packerScale, merges its excludeList, then stops. If no entry matches, the earlier settings
     * stay. Any parse or lookup failure falls back instead to the 2 GB rule, with a scale of 0.5
     * or 1.
     */
    public static void loadConfigFromGame() {
        try {
            JSONObject configInfo = new JSONObject(Game.getRemoteConfigString("lowEndConfigs"));
            JSONArray lowEndConfigs = configInfo.getJSONArray("lowEndConfigs");
            for (int i = 0; i < lowEndConfigs.length(); i++) {
                JSONObject deviceConfig = lowEndConfigs.getJSONObject(i);
                // ramRange is written min-max, so "0-32" gives minRam 0 and maxRam 32.
                String[] rangeArr = deviceConfig.getString("ramRange").split("-");
                DeviceRamKey deviceRamKey = new DeviceRamKey(Float.parseFloat(rangeArr[0]), Float.parseFloat(rangeArr[1]));
                if (deviceRamKey.inRange(GameGDX.instance.platform.getTotalRamGb())) {
                    // This is low end device
                    lowEndEnabled = true;
                    packerScale = Float.parseFloat(deviceConfig.getString("packerScale"));
                    if(deviceConfig.has("excludeList")) { // list of the scaled paths which should not be scaled
                        JSONArray excludeArray = deviceConfig.getJSONArray("excludeList");
                        loadExcludeList(excludeArray);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // If the RAM query throws as well, lowEndEnabled keeps its earlier value, and the
            // scale below follows it.
            try {
                lowEndEnabled = GameGDX.instance.platform.getTotalRamGb() <= 2;
            } catch (Exception ex){
                ex.printStackTrace();
            }

            if (lowEndEnabled) {
                packerScale = 0.5f;
            } else {
                packerScale = 1f;
            }
        }
    }

    /**
     * Runs the same steps as loadConfigFromGame on the embedded JSON below, and also reads an
     * optional packageSize from the matching entry.
     */
    public static void loadDefaultConfig() {
        try {
            String content = "{\n" +
                    "            \"lowEndConfigs\": [\n" +
                    "            {\n" +
                    "            \"ramRange\": \"0-32\",\n" +
                    "            \"packerScale\": \"0.7\",\n" +
                    "            }\n" +
                    "            ]\n" +
                    "            }";
            JSONObject configInfo = new JSONObject(content);
            JSONArray lowEndConfigs = configInfo.getJSONArray("lowEndConfigs");
            for (int i = 0; i < lowEndConfigs.length(); i++) {
                JSONObject deviceConfig = lowEndConfigs.getJSONObject(i);
                String[] rangeArr = deviceConfig.getString("ramRange").split("-");
                DeviceRamKey deviceRamKey = new DeviceRamKey(Float.parseFloat(rangeArr[0]), Float.parseFloat(rangeArr[1]));
                // With the single 0-32 range, any device reporting at most 32 GB lands here,
                // turning low-end mode on at scale 0.7.
                if (deviceRamKey.inRange(GameGDX.instance.platform.getTotalRamGb())) {
                    // This is low end device
                    lowEndEnabled = true;
                    packerScale = Float.parseFloat(deviceConfig.getString("packerScale"));
                    if(deviceConfig.has("packageSize")) { // Checks whether packageSize has been mentioned
                        packageSize = Float.parseFloat(deviceConfig.getString("packageSize"));
                    }
                    if(deviceConfig.has("excludeList")) { // list of the scaled paths which should not be scaled
                        JSONArray excludeArray = deviceConfig.getJSONArray("excludeList");
                        loadExcludeList(excludeArray);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            try {
                lowEndEnabled = GameGDX.instance.platform.getTotalRamGb() <= 2;
            } catch (Exception ex){
                ex.printStackTrace();
            }

            if (lowEndEnabled) {
                packerScale = 0.5f;
            } else {
                packerScale = 1f;
            }
        }
    }
}
