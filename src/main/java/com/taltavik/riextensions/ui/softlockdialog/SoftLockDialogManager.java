/*
 * Loads a soft-lock dialog config whose "creatives" entries are keyed by impression ranges, caches
 * each creative's image assets on disk, and picks the one to show. loadConfig resets the shared
 * static state, runs processCreative on every creative, then calls selectCreative. processCreative
 * re-fetches files only when a creative's stored signature differs, and all creatives in one load
 * share one URL-to-path map, so a URL fetched once is copied after that. selectCreative takes the
 * first creative whose range covers the stored impression count, picks landscape, portrait or the
 * creative's own block by screen shape, and sets available only when every required file exists.
 * downloadAssets and findCachedAsset build asset paths the same way, so both must stay in step.
 */
package com.taltavik.riextensions.ui.softlockdialog;

import android.content.Context;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class SoftLockDialogManager {
    public static JsonValue config;
    public static volatile JsonValue creatives;
    public static volatile JsonValue selectedCreative;
    public static volatile JsonValue selectedOrientation;
    public static volatile String orientation;
    /**
     * True only after selectCreative found a creative, an orientation and every required file;
     * loadConfig and selectCreative clear it before doing anything else.
     */
    public static volatile boolean available;

    // Assets a creative must have on disk before the dialog can show.
    public static final String[] requiredAssets = {"background", "panel", "buyButton", "continueButton"};

    /**
     * Stops at the first missing required asset and logs it; an asset with no URL in the config
     * also counts as missing, since findCachedAsset returns null for it.
     */
    public static boolean areAllAssetsPresent(JsonValue creative, JsonValue orientationConfig, String orientation) {
        for (int i = 0; i < requiredAssets.length; i++) {
            if (findCachedAsset(creative, orientationConfig, orientation, requiredAssets[i]) == null) {
                SoftLockLog.logEvent("EXT", "assetFailed", "name", creative.name, "orientation", orientationLabel(orientation), "asset", requiredAssets[i], "reason", "not on disk");
                return false;
            }
        }
        return true;
    }

    public static boolean areAssetsReady() {
        // Checking selectedOrientation first matters: with nothing selected, the log arguments in
        // areAllAssetsPresent would read the name of a null creative.
        return selectedOrientation != null && areAllAssetsPresent(selectedCreative, selectedOrientation, orientation);
    }

    /**
     * Copies in 16 KB chunks; any exception is logged and yields false, which makes downloadAssets
     * fall back to fetching the URL itself. Close errors in finally are ignored so they can't
     * replace the result.
     */
    public static boolean copyFile(String source, String dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[16384];
            int read;
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
            return true;
        } catch (Exception e) {
            SoftLockLog.logEvent("EXT", "assetFailed", "source", "local_copy", "from", source, "to", dest);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Builds the comma-joined creative names for the config log line; needs creatives to be
     * non-null.
     */
    public static String getCreativeNames() {
        StringBuilder names = new StringBuilder();
        for (JsonValue c = creatives.child; c != null; c = c.next) {
            if (names.length() > 0) names.append(',');
            names.append(c.name);
        }
        return names.toString();
    }

    public static boolean hasOrientations(JsonValue creative) {
        return creative.has("landscape") || creative.has("portrait");
    }

    /**
     * With orientation blocks, each present block is checked on its own; the portrait call comes
     * before "&& complete" so it still runs, and logs its own missing asset, after landscape has
     * failed.
     */
    public static boolean isCreativeComplete(JsonValue creative) {
        if (!hasOrientations(creative)) {
            // Without orientation blocks the creative itself holds "assets" and its files sit
            // directly in the creative directory.
            return areAllAssetsPresent(creative, creative, "");
        }
        boolean complete = true;
        if (creative.has("landscape")) {
            complete = areAllAssetsPresent(creative, creative.get("landscape"), "landscape");
        }
        if (creative.has("portrait")) {
            complete = areAllAssetsPresent(creative, creative.get("portrait"), "portrait")
                    && complete;
        }
        return complete;
    }

    /**
     * Everything is cleared before the null and empty checks, so a null config or one with no
     * creatives leaves nothing selected and available false.
     */
    public static void loadConfig(JsonValue configJson) {
        available = false;

        config = null;
        creatives = null;
        selectedCreative = null;
        selectedOrientation = null;
        orientation = null;
        if (configJson == null) return;
        JsonValue list = configJson.get("creatives");
        if (list == null || list.size == 0) {
            SoftLockLog.logEvent("EXT", "config", "creatives", "none");
            return;
        }
        config = configJson;
        creatives = list;
        SoftLockLog.logEvent("EXT", "config", "count", String.valueOf(creatives.size), "creatives", getCreativeNames());

        // One map for the whole load, so a URL used by several creatives or orientations is
        // fetched once and copied for the rest.
        DictionaryKeyValue sourceCopies = new DictionaryKeyValue();
        for (JsonValue creative = creatives.child; creative != null; creative = creative.next) {
            processCreative(creative, sourceCopies);
        }
        selectCreative();
    }

    /**
     * Returns "" for a creative with no orientation blocks, the wanted block name if present, or
     * null. There is no fallback: on a portrait screen a creative with only a landscape block
     * gives null, and selectCreative reports orientation_missing.
     */
    public static String pickOrientation(JsonValue creative, boolean portrait) {
        if (!hasOrientations(creative)) return ""; // One set of files for both orientations.
        String wanted = portrait ? "portrait" : "landscape";
        if (creative.has(wanted)) return wanted;
        SoftLockLog.logEvent("EXT", "creativeIgnored", "name", creative.name, "reason", "no " + wanted + " block");
        return null;
    }

    /**
     * Starts from a cleared selection, so a failed pick never leaves the previous creative in
     * place.
     */
    public static void selectCreative() {
        selectedCreative = null;
        selectedOrientation = null;
        orientation = null;
        available = false;

        if (creatives == null) return;

        int impressions = getImpressionCount();
        for (JsonValue creative = creatives.child; creative != null; creative = creative.next) {
            // Creatives are tried in config order and the first match wins. With 3 impressions and
            // keys "1-5" then "3+", "1-5" is chosen and "3+" is logged as ignored.
            if (!matchesImpressionRange(creative.name, impressions)) continue;

            if (selectedCreative != null) {
                SoftLockLog.logEvent("EXT", "creativeIgnored", "name", creative.name, "impression", String.valueOf(impressions), "reason", "an earlier range already covers it");
                continue;
            }
            selectedCreative = creative;
        }
        if (selectedCreative == null) {
            // A count of zero is reported as not_counted_yet, any other unmatched count as
            // no_range_covers.
            logSelection(impressions, impressions == 0 ? "not_counted_yet" : "no_range_covers");
            return;
        }
        orientation = pickOrientation(selectedCreative, isPortrait());
        if (orientation == null) {
            logSelection(impressions, "orientation_missing");
            return;
        }

        // An empty orientation means the creative object itself serves as the orientation block.
        selectedOrientation = orientation.length() == 0 ? selectedCreative : selectedCreative.get(orientation);
        available = areAssetsReady();
        logSelection(impressions, available ? null : "assets_missing");
    }

    /**
     * Prefers the GUI viewport's world size, then the screen size; a square shape or any exception
     * counts as landscape.
     */
    public static boolean isPortrait() {
        try {
            Viewport viewport = ExtensionGDX.clientInterface.getGuiViewport();
            if (viewport != null) {
                return viewport.getWorldWidth() < viewport.getWorldHeight();
            }
            return ExtensionGDX.getWidth() < ExtensionGDX.getHeight();
        } catch (Exception e) {
            return false;
        }
    }

    public static String getSelectedCreativeName() {
        JsonValue creative = selectedCreative;
        return creative == null ? "none" : creative.name;
    }

    public static String orientationLabel(String orientation) {
        // An empty orientation means one set of files serves both orientations.
        return orientation.length() == 0 ? "either orientation" : orientation;
    }

    public static void logAssetFailure(JsonValue creative, String orientation, String asset, String source, String url) {
        SoftLockLog.logEvent("EXT", "assetFailed", "name", creative.name, "orientation", orientationLabel(orientation), "asset", asset, "source", source, "url", url);
    }

    public static void logSelection(int impressions, String reason) {
        // logEvent drops null values, so orientation is left out when no block was selected and
        // reason is left out on success.
        SoftLockLog.logEvent("EXT", "select", "impression", String.valueOf(impressions), "creative", selectedCreative != null ? selectedCreative.name : "none", "orientation", selectedOrientation != null ? orientationLabel(orientation) : null, "available", String.valueOf(available), "reason", reason);
    }

    /**
     * Accepts three forms: "5+" means at least 5, "2-4" means 2 to 4 inclusive, "7" means exactly
     * 7; spaces around parts are trimmed. The dash search starts at index 1 so a leading minus
     * sign isn't read as a separator: "-3" is the exact value -3. Anything unparseable is logged
     * and never matches.
     */
    public static boolean matchesImpressionRange(String key, int impressions) {
        try {
            String trimmed = key.trim();
            if (trimmed.endsWith("+")) return impressions >= Integer.parseInt(trimmed.substring(0, trimmed.length() - 1).trim());
            int dash = trimmed.indexOf('-', 1);
            if (dash != -1) {
                int from = Integer.parseInt(trimmed.substring(0, dash).trim());
                int to = Integer.parseInt(trimmed.substring(dash + 1).trim());
                return impressions >= from && impressions <= to;
            }
            return impressions == Integer.parseInt(trimmed);
        } catch (Exception e) {
            SoftLockLog.logEvent("EXT", "creativeIgnored", "range", key, "reason", "unreadable impression range");
            return false;
        }
    }

    /**
     * Every character other than a letter, digit, '-' or '_' becomes '_', so the key "10+" gives
     * the directory name "10_".
     */
    public static String sanitizeName(String name) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            out.append(Character.isLetterOrDigit(c) || c == '-' || c == '_' ? c : '_');
        }
        return out.toString();
    }

    public static String getCreativeDir(String creativeName) {
        return getDirPath("SoftLock") + "/" + sanitizeName(creativeName);
    }

    /**
     * Orientation files go in a subdirectory of the creative directory; orientation-less files sit
     * in the creative directory itself.
     */
    public static String getAssetDir(String creativeName, String orientation) {
        return orientation.length() == 0 ? getCreativeDir(creativeName) : getCreativeDir(creativeName) + "/" + orientation;
    }

    public static String getDirPath(String module) {
        // Context.getDir creates the app-private directory if it does not exist yet.
        return ((Context) ExtensionManager.activity).getDir(module, Context.MODE_PRIVATE).getPath();
    }

    /**
     * The query is dropped, and the extension is used only if the last dot comes after the last
     * slash. Asset "background" with URL ".../bg.jpg?v=2" gives "background.jpg"; with
     * ".../v1.2/bg" the dot is in a directory name, so it gives "background.png".
     */
    public static String buildAssetFileName(String assetName, String url) {
        int queryAt = url.indexOf('?');
        String urlWithoutQuery = queryAt != -1 ? url.substring(0, queryAt) : url;
        int dot = urlWithoutQuery.lastIndexOf('.');
        String ext = dot > urlWithoutQuery.lastIndexOf('/') ? urlWithoutQuery.substring(dot) : ".png";
        return assetName + ext;
    }

    /**
     * The count is stored as a string; a missing value reads as 0, and an unparseable one also
     * gives 0.
     */
    public static int getImpressionCount() {
        try {
            return Integer.parseInt(Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "softLockImpressionCount", "0"));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Used only for the creative log line; "both" means one shared set of files.
     */
    public static String getOrientations(JsonValue creative) {
        if (!hasOrientations(creative)) return "both";
        if (creative.has("landscape") && creative.has("portrait")) {
            return "landscape,portrait";
        }
        if (creative.has("landscape")) return "landscape";
        return "portrait";
    }

    /**
     * For each asset entry: skip an empty URL or a file already on disk, reuse a copy of a URL
     * fetched earlier in this load, copy from the packaged app files for "assets/" URLs, otherwise
     * download. Failures are counted and logged and never recorded as a source.
     */
    public static void downloadAssets(JsonValue creative, JsonValue orientationConfig, String orientation,
                                      DictionaryKeyValue sourceCopies) {
        JsonValue assets = orientationConfig.get("assets");
        if (assets == null) {
            SoftLockLog.logEvent("EXT", "assetFailed", "name", creative.name, "orientation", orientationLabel(orientation), "reason", "no assets block");
            return;
        }
        String dir = getAssetDir(creative.name, orientation);
        // Needed because processCreative deletes the whole creative directory before calling this.
        new File(dir).mkdirs();

        long startMs = System.currentTimeMillis();
        int downloaded = 0;
        int copied = 0;
        int packaged = 0;
        int failed = 0;
        for (JsonValue asset = assets.child; asset != null; asset = asset.next) {
            String url = asset.asString();
            if (url == null || url.length() == 0) continue;

            String dest = dir + "/" + buildAssetFileName(asset.name, url);
            if (new File(dest).exists()) continue;

            // Reuse a file already fetched for the same URL.
            String sharedSource = (String) sourceCopies.get(url);
            // If the copy fails, control falls through to fetching the original URL.
            if (sharedSource != null && copyFile(sharedSource, dest)) {
                copied++;
                continue;
            }
            if (url.startsWith("assets/")) {
                if (Utility.copyAssetFile(url, dest)) {
                    packaged++;
                } else {
                    logAssetFailure(creative, orientation, asset.name, "apk_copy", url);
                    failed++;
                    continue;
                }
            } else if (Utility.downloadFile(url, dest)) {
                downloaded++;
            } else {
                logAssetFailure(creative, orientation, asset.name, "download", url);
                failed++;
                continue;
            }
            // Reached only on success, since every failure path continues first.
            sourceCopies.put(url, dest);
        }
        // The files field reads like "2net/1copy/0asset"; failed is omitted when zero, and the US
        // locale keeps the seconds formatted with a '.' decimal point.
        SoftLockLog.logEvent("EXT", "download", "name", creative.name, "orientation", orientationLabel(orientation), "files",
                new StringBuilder().append(downloaded).append("net/").append(copied).append("copy/").append(packaged).append("asset").toString(), "failed",
                failed == 0 ? null : String.valueOf(failed), "timeSec",
                String.format(Locale.US, "%.1f", (System.currentTimeMillis() - startMs) / 1000f));
    }

    /**
     * The path of an asset already on the device, or null if it isn't there.
     */
    public static String findCachedAsset(JsonValue creative, JsonValue orientationConfig, String orientation,
                                         String assetName) {
        // Rebuilds exactly the path downloadAssets writes, so a file counts as present only under
        // its current name and extension.
        if (creative == null || orientationConfig == null) return null;
        JsonValue assets = orientationConfig.get("assets");
        if (assets == null) return null;

        String url = assets.getString(assetName, null);
        if (url == null || url.length() == 0) return null;

        String path = getAssetDir(creative.name, orientation) + "/" + buildAssetFileName(assetName, url);
        return new File(path).exists() ? path : null;
    }

    /**
     * Fetches one creative's assets, unless its signature says they're current.
     */
    public static void processCreative(JsonValue creative, DictionaryKeyValue sourceCopies) {
        // A creative without a signature is neither downloaded nor checked here, but
        // selectCreative can still pick it and then looks for its files on disk.
        String signature = creative.getString("signature", null);
        if (signature == null) {
            SoftLockLog.logEvent("EXT", "creative", "name", creative.name, "state", "no_signature");
            return;
        }

        String savedSignatureKey = "softLockSignature_" + creative.name;
        // A stored signature that differs, or none stored, triggers a fresh download.
        boolean downloadedThisTime = !Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", savedSignatureKey, "").equals(signature);

        if (downloadedThisTime) {
            // Wiping the directory first keeps files from an earlier signature from being kept by
            // the exists() check in downloadAssets.
            Utility.deleteRecursive(new File(getCreativeDir(creative.name)));//clear creative dir.

            if (hasOrientations(creative)) {
                if (creative.has("landscape")) {
                    downloadAssets(creative, creative.get("landscape"), "landscape",
                            sourceCopies);
                }
                if (creative.has("portrait")) {
                    downloadAssets(creative, creative.get("portrait"), "portrait",
                            sourceCopies);
                }
            } else {
                downloadAssets(creative, creative, "", sourceCopies);
            }
            // The signature is saved before the completeness check; if files are missing, the
            // removal below makes the next load try the download again.
            Utility.putPrefString("com.taltavik.non_cloud_prefs", savedSignatureKey, signature);
        }

        boolean complete = isCreativeComplete(creative);
        if (!complete) Utility.removePref("com.taltavik.non_cloud_prefs", savedSignatureKey);

        SoftLockLog.logEvent("EXT", "creative", "name", creative.name, "signature", signature, "orientations", getOrientations(creative),
                "state", !complete ? "incomplete" : downloadedThisTime ? "downloaded" : "cached");
    }
}
