/*
 * Caches and shows server-driven house ads for a named spot. cacheAd fetches a JSON config through
 * HouseAdConfigFetcher and walks its render entries. A webview entry copies or downloads its
 * creative files into a per-config directory under getDirPath(), fills spotInfoTable and reports
 * to ServerSideAdCacheManager, while image and text entries fall through to a bitmap, click URL
 * and beacon setup. showAd hands spotInfoTable to ExtensionGDX only when a cached video file is on
 * disk and marks the ad displayed, after which getUndisplayedCacheDirectory stops reporting its
 * directory.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;
import android.graphics.Bitmap;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServersideAd extends Ad {

    private static final String HOUSE_AD_CACHE_LOG_TAG = "SERVER_AD_CACHE";
    public String spot;
    public Bitmap bitmap = null;
    public String URL = null;
    public String text = null;
    public String clickUrl = null;
    public String[] beacons = null;
    public boolean action = false;
    /**
     * Static, so it holds the bitmap from the most recent cacheAd on any instance that reached the
     * image step, not one bitmap per ad.
     */
    public static Bitmap cacheImage;
    

    private boolean isAdClicked = false;
    /**
     * Built only by a successful webview cache; for image and text ads it stays null, so showAd
     * does nothing and getUndisplayedCacheDirectory and getStoreUrl return null and an empty
     * string.
     */
    private DictionaryKeyValue<String, Object> spotInfoTable;
    private String folder_id = null;
    /**
     * Set at the end of a successful webview cache and checked against the cache manager's unshown
     * protection window.
     */
    private long cachedAtMS;
    private boolean hasBeenDisplayed;

    /**
     * Logs cache setup for the house-ad directory with the buffer size key and its fallback of 50,
     * the same pair later passed to prepareForDownload and onCached.
     */
    public static void _init() {
        ServerSideAdCacheManager.logCacheInitializedEvent("HOUSE_AD", //
                getDirPath(), //
                "buffer_size_houseAd_MB", //
                50L //
        );
    }

    /**
     * Root for all house-ad caches; each config gets its own subdirectory below it through
     * getCacheLocation.
     */
    public static String getDirPath() {
        return ((Context) ExtensionManager.activity).getFilesDir().getPath() + "/serverAdLocal";
    }

    public String  getAdSpotID(String spot) {
        return null;
    }

    /**
     * Posts to each beacon URL on a new thread so the caller does not block; one failing post
     * stops the rest, since the try wraps the whole loop.
     */
    private void hitAllBeacons() {
        new Thread() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < beacons.length; i++) {
                        Utility.postAndGetBody(beacons[i], null, "POST");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public boolean cacheAd(String spot, String placementID) {
        this.spot = spot;
        try {
            setCacheAdStartTime();
            // Fetches synchronously, like the file downloads below, so cacheAd blocks its caller
            // until the ad is cached or fails.
            JSONObject response = HouseAdConfigFetcher.fetchConfig(spot);
            if (response == null) {
                setFailureReason("responseString:null");
                ServerSideAdCacheManager.logDownloadFailedEvent("HOUSE_AD", spot, null, "response_null", "");
                return false;
            }

            JSONArray render = response.getJSONArray("render");
            // Entries are read in order; image and text only record values, but the first webview
            // entry finishes and returns from inside the loop, so later entries are never read.
            for (int i = 0; i < render.length(); i++) {
                JSONObject renderConfig = render.getJSONObject(i);
                String renderType = renderConfig.getString("type");

                switch (renderType) {
                    case "image":
                        URL = renderConfig.getString("url");
                        break;

                    case "text":
                        text = renderConfig.getString("text");
                        break;

                    case "webview":
                        JSONArray links = renderConfig.getJSONArray("files");
                        int cacheHits = 0, assetsCount = 0;
                        int filesDownloaded = 0;

                        // The cache folder is keyed by the entry's config_id field, so the same
                        // config lands in the same folder across calls.
                        ServerSideAdCacheManager.CacheLocation cacheLocation = ServerSideAdCacheManager.getCacheLocation(getDirPath(), "serverAdLocal", renderConfig, "config_id");
                        folder_id = cacheLocation.directoryName;
                        final String campaignId = renderConfig.has("campaign_id") ? renderConfig.getString("campaign_id") : null;
                        final String adDirectoryPath = cacheLocation.absoluteDirectoryPath;

                        // Frees room in the shared buffer before any file is written, passing the
                        // directories of cached ads that are still unshown; when it refuses, the
                        // cache is deferred and no file is fetched.
                        if (!ServerSideAdCacheManager.prepareForDownload(getDirPath(), //
                                adDirectoryPath, //
                                "buffer_size_houseAd_MB", //
                                50L, //
                                "SERVER_AD_CACHE", //
                                AdManager.getUndisplayedCacheDirectories())) {
                            setFailureReason("house ad buffer full, every cached creative still unshown");
                            ServerSideAdCacheManager.logForTester("HOUSE_AD", "cacheDeferred", "spot", spot, "configId", ServerSideAdCacheManager.minifyConfigId(folder_id), "reason", "buffer_full");
                            return false;
                        }

                        // The file name is the text after the last slash, e.g. assets/ads/logo.png
                        // becomes logo.png; a link with no slash keeps its whole text.
                        for (int j = 0; j < links.length(); j++) {
                            String fileLink = links.get(j).toString();
                            String fileName = fileLink.substring(fileLink.lastIndexOf('/') + 1);

                            // video.webm is never fetched, so it is not counted either.
                            if (fileName.equals("video.webm"))
                                continue;

                            String path = adDirectoryPath + "/" + fileName;

                            File file = new File(path);
                            // An existing file counts as a cache hit and is not fetched again, so
                            // a retry after a partial failure only fetches what is missing.
                            if (file.exists()) {
                                cacheHits++;
                                continue;
                            }

                            // Links with the assets/ prefix are copied from the app's bundled
                            // assets instead of downloaded; any single failure ends the whole
                            // cache, and files already written stay on disk.
                            if (fileLink.startsWith("assets/")) {
                                boolean fileCopied = Utility.copyAssetFile(fileLink, path);

                                if (!fileCopied) {
                                    setFailureReason("Failed to copy file" + fileLink);
                                    ServerSideAdCacheManager.logDownloadFailedEvent("HOUSE_AD", spot, campaignId, "asset_copy_failed", fileLink);
                                    return false;
                                }

                                assetsCount++;
                            } else {
                                boolean fileDownloaded = Utility.downloadFile(fileLink, path);

                                if (!fileDownloaded) {
                                    setFailureReason("Failed to download file " + fileLink);
                                    ServerSideAdCacheManager.logDownloadFailedEvent("HOUSE_AD", spot, campaignId, "download_failed", fileLink);
                                    return false;
                                }

                                filesDownloaded++;
                            }
                        }

                        // End time is set before onCached so getCacheDurationTimeInSeconds covers
                        // only the fetch and file work.
                        setCacheAdEndTime();
                        spotInfoTable = new DictionaryKeyValue<>();
                        spotInfoTable.put("directory_path", cacheLocation.localDirectoryPath);
                        spotInfoTable.put("ad_directory_path", adDirectoryPath);
                        // These getters throw if a key is missing. campaign_id stays optional
                        // here, as it was above.
                        spotInfoTable.put("play_button", renderConfig.getJSONObject("play_button"));
                        spotInfoTable.put("close_button", renderConfig.getJSONObject("close_button"));
                        spotInfoTable.put("event_url", response.getString("event_url"));
                        spotInfoTable.put("store_url", renderConfig.getString("store_url"));
                        spotInfoTable.put("campaign_id", campaignId);
                        spotInfoTable.put("spot", spot);
                        spotInfoTable.put("cacheTimeInSeconds", getCacheDurationTimeInSeconds());
                        // Always false on Fire TV; elsewhere true only when the response carries
                        // isVideoClickable set to true.
                        spotInfoTable.put("isVideoClickable", !ExtensionManager.isFireTv && response.has("isVideoClickable") && response.getBoolean("isVideoClickable"));
                        ServerSideAdCacheManager.onCached(getDirPath(), //
                                adDirectoryPath, //
                                "buffer_size_houseAd_MB", //
                                50L, //
                                "SERVER_AD_CACHE", //
                                spot, //
                                campaignId, //
                                filesDownloaded, //
                                cacheHits, //
                                assetsCount, //
                                getCacheDurationTimeInSeconds());
                        // Starts the unshown protection window read by
                        // getUndisplayedCacheDirectory.
                        cachedAtMS = System.currentTimeMillis();
                        return true;
                }
            }

            // Reached only when the render array held no webview entry.
            bitmap = Utility.downloadBitmap(URL);
            cacheImage = bitmap;

            // Succeeds with either a downloaded image or a text, e.g. a text-only response with no
            // image URL passes this check.
            if ((URL == null || bitmap == null) && text == null) {
                setFailureReason("URL:" + URL + " bitmap:" + bitmap + " text:" + text);
                return false;
            }

            JSONArray actionArray = response.getJSONArray("action");
            // When several entries match, the last url entry sets clickUrl and the last entry read
            // sets action, which is true only for the string 1.
            for (int i = 0; i < actionArray.length(); i++) {
                JSONObject object = actionArray.getJSONObject(i);

                if (object.getString("type").equals("url")) {
                    clickUrl = object.getString("url");
                }

                if (object.getString("action") != null) {
                    action = object.getString("action").equals("1");
                }
            }

            // A blank or whitespace-only click URL fails the cache even when an image or text was
            // loaded.
            if (clickUrl == null || clickUrl.trim().equals("")) {
                setFailureReason("clickUrl:" + clickUrl);
                return false;
            }

            JSONArray beaconsArray = response.getJSONArray("beacon");
            beacons = new String[beaconsArray.length()];
            for (int i = 0; i < beacons.length; i++)
                beacons[i] = beaconsArray.getString(i);

            setCacheAdEndTime();
        } catch (Exception e) {
            setFailureReason("clickUrl:" + e.getMessage());
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public String getUndisplayedCacheDirectory() {
        // Reports the directory only while this ad was cached as webview, has not been shown and
        // is still inside the protection window; otherwise null.
        if (hasBeenDisplayed || spotInfoTable == null) {
            return null;
        }

        if (!ServerSideAdCacheManager.isWithinUnshownProtectionWindow(cachedAtMS)) {
            return null;
        }

        return (String) spotInfoTable.get("ad_directory_path");
    }

    @Override
    public void showAd(String placementName) {

        try {
            if (spotInfoTable != null) {
                spotInfoTable.put("spot_name", spot);
                String directoryPath = (String) spotInfoTable.get("directory_path");
                if (directoryPath != null && Gdx.files.local(directoryPath).exists()) {
                    // Looks for any file whose lower-cased name contains video-new., e.g.
                    // Video-New.mp4; without one the method returns silently and the ad stays
                    // undisplayed.
                    String[] files = Gdx.files.local(directoryPath).file().list((dir, name) -> name.toLowerCase().contains("video-new."));
                    if (files == null || files.length == 0 || !Gdx.files.local(String.format("%s/%s", directoryPath, files[0])).exists()) // There is no video in the directory
                        return;

                    // The directory is touched and hasBeenDisplayed set before showView, so the
                    // creative counts as used even if the view call throws.
                    ServerSideAdCacheManager.touchDirectory((String) spotInfoTable.get("ad_directory_path"), "SERVER_AD_CACHE");
                    hasBeenDisplayed = true;
                    ExtensionGDX.showView(14, spotInfoTable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void adShown() {

    }

    @Override
    public boolean isShown() {
        return true;
    }

    @Override
    public void cancelAd() {

    }

    public void returnFromAd() {

    }

    @Override
    public String getStoreUrl() {
        // Returns an empty string, never null, when no webview cache built the table or the stored
        // value is null.
        if (spotInfoTable != null && spotInfoTable.containsKey("store_url")) {
            Object storeUrl = spotInfoTable.get("store_url");

            if (storeUrl != null)
                return storeUrl.toString();
        }

        return "";
    }
}
