package com.taltavik.riextensions.admanager.promoanims;

import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdCacheManager;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoSpot {
    public String spotId;
    public int positionX, positionY;
    public int width, height;
    public float normalizedWidth, normalizedHeight;
    public AdType adType;
    public String storeUrl, campaignId;
    public File[] cachedFiles;
    public String cacheDirectory;
    public String configId;
    public volatile long firstImpressionAt;
    public long lastFetchAt;
    public boolean refetching;
    public JSONObject pendingConfig; // memory-only buffer: server response whose init was deferred because the cache buffer was full
    public volatile boolean pendingApply; // runtime only: applied config is held hidden until cleared
    public long configLoadedAt; // apply time — anchor for the un-shown TTL protection window
    public String promotedConfigId; // config for which the promoted-app check already ran (once per config); runtime-only
    public String assetsConfigId;   // config for which the missing-assets check already ran (once per config); runtime-only
    public String indexPath;
    public String[] assetPaths;
    public boolean applied = false;

    public PromoSpot(String spotId, int x, int y) {
        this.spotId = spotId;
        this.positionX = x;
        this.positionY = y;
        this.adType = AdType.TRANSPARENT_WEB_VIEW;
    }

    /**
     * Applies a server response for this spot unless it already has an ad.
     * When subValid is set the config is cached but held hidden (see isPendingApply).
     */
    public boolean applyConfigIfIdle(JSONObject config, boolean subValid) {
        // Returns true without touching the current ad; an already applied spot is replaced only
        // by the refetch paths.
        if (applied) return true; // already have an ad → not re-applied
        if (!isValidConfig(config)) return false;
        boolean ok = parseConfig(config);
        if (ok) pendingApply = subValid; // sub-valid: cached but held hidden
        return ok;
    }

    /** True when the cached asset list is missing or any of its files no longer exists. */
    public boolean hasMissingAssets() {
        if (cachedFiles == null) return true;
        for (File file : cachedFiles) {
            if (file == null || !file.exists()) return true;
        }
        return false;
    }

    /** Refetch self-heal trigger: once per config, refetch when the spot's cached asset files have gone missing. */
    public boolean refetchIfAssetsMissing() {
        // WebGL has no local cache files, so the missing-assets check is skipped there.
        if (!applied || PlatformService.isWebGL()) return false;
        String current = configId;
        // Marker is set only after a refetch actually starts, so a spot whose refetch was refused
        // is checked again next time.
        if (current != null && current.equals(assetsConfigId)) return false; // already checked for this config
        if (!hasMissingAssets()) return false;
        if (!startRefetch("assets_missing")) return false;
        assetsConfigId = configId;
        return true;
    }

    /** Refetch self-heal trigger. Same once-per-config logic as refetchIfAssetsMissing, but for the
     * scenario where this spot's promoted app is installed — fetch again so the server can swap in a new ad. */
    public boolean refetchIfAppInstalled() {
        if (!applied) return false;
        String current = configId;
        if (current != null && current.equals(promotedConfigId)) return false; // already checked for this config
        if (!isPromotedAppInstalled()) return false;
        if (!startRefetch("promoted_app_installed")) return false;
        promotedConfigId = configId;
        return true;
    }

    /** Applies a refetched server response on the calling thread; returns false if a refetch is already in flight. */
    public boolean applyRefetchedConfig(String reason, JSONObject config, boolean subValid) {
        // Shares the refetching lock with startRefetch and retryDeferredInit, so only one of them
        // runs per spot at a time.
        if (!acquireRefetchLock()) return false;
        final String removedConfig = configId; // capture before apply overwrites it
        String result;
        try {
            if (config != null) {
                result = tryApplyConfig(config, subValid) ? "applied" : "rejected_rolled_back";
            } else {
                result = "no_response";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "exception";
        } finally {
            clearRefetching();
        }
        ServerSideAdCacheManager.logRefetchDoneForTester("PROMO", spotId, reason, removedConfig, configId, result);
        return true;
    }

    public final boolean tryApplyCachedConfig() {
        // Without consent the config is applied but isPendingApply keeps it hidden until
        // clearPendingApply.
        boolean subValid = !ExtensionManager.userConsented; // without consent the promo is applied but kept hidden
        return tryApplyConfig(PromoAnimationManager.fetchSpotResponse(spotId), subValid);
    }

    public final boolean isValidConfig(JSONObject config) {
        if (config == null) return false;
        try {
            if (!config.has("name") || config.isNull("name")) return false;
            String rspName = config.getString("name");
            if (!spotId.equals(rspName)) return false; // incoming spotID should be the same as the currently configured
            // readConfigId trims, so a config_id of only spaces is rejected.
            return config.has("config_id") && !config.isNull("config_id") && readConfigId(config).length() != 0; // blank config_id == invalid
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Validation happens after the snapshot; an invalid config returns before parseConfig, so
     * nothing changes.
     */
    public final boolean tryApplyConfig(JSONObject config, boolean subValid) {
        // snapshot current state so a failed (re)fetch can roll back instead of leaving the spot dead
        int oPosX = positionX, oPosY = positionY;
        int oWidth = width, oHeight = height;
        float oNormalizedWidth = normalizedWidth, oNormalizedHeight = normalizedHeight;
        AdType oAdType = adType;
        String oStoreUrl = storeUrl, oCampaignId = campaignId;
        File[] oCachedFiles = cachedFiles;
        String oCacheDirectory = cacheDirectory;
        String oConfigId = configId;
        boolean oApplied = applied;

        if (!isValidConfig(config)) return false;

        if (parseConfig(config)) {
            pendingApply = subValid;
            // Hides the spot so the newly applied ad is not shown mid-swap.
            PromoAnimationManager.hideSpotOnMainThread(this);
            return true;
        }

        // parseConfig may have partly overwritten fields before failing; restore every one so the
        // previous ad keeps serving.
        positionX = oPosX;
        positionY = oPosY;
        width = oWidth;
        height = oHeight;
        normalizedWidth = oNormalizedWidth;
        normalizedHeight = oNormalizedHeight;
        adType = oAdType;
        storeUrl = oStoreUrl;
        campaignId = oCampaignId;
        cachedFiles = oCachedFiles;
        cacheDirectory = oCacheDirectory;
        configId = oConfigId;
        applied = oApplied;
        return false;
    }

    /**
     * Synchronized test-and-set; also stamps lastFetchAt, which isExpired uses to delay expiry
     * after any fetch attempt.
     */
    public final synchronized boolean acquireRefetchLock() {
        if (refetching) return false;
        refetching = true;
        lastFetchAt = System.currentTimeMillis();
        return true;
    }

    /** Trigger a background refetch + apply with the given reason; returns true if started, false if already in flight. */
    public boolean startRefetch(final String reason) {
        if (!acquireRefetchLock()) return false;
        final String removedConfig = configId; // capture before apply overwrites it
        new Thread(() -> {
            // Stays "exception" only when tryApplyCachedConfig throws.
            String result = "exception"; // overwritten on every success path below
            try {
                result = tryApplyCachedConfig() ? "applied" : "rejected_rolled_back";
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearRefetching();
            }
            ServerSideAdCacheManager.logRefetchDoneForTester("PROMO", spotId, reason, removedConfig, configId, result);
        }).start();
        return true;
    }

    /** Re-attempts a deferred init (pendingConfig held in memory after the cache buffer was full on the first
     * fetch) on a background thread. */
    public boolean retryDeferredInit(final String reason) {
        // Only for spots with nothing applied and a config stashed by downloadAssets after a full
        // cache buffer.
        if (applied || pendingConfig == null || PlatformService.isWebGL()) return false;
        if (!acquireRefetchLock()) return false;
        final JSONObject config = pendingConfig;
        new Thread(() -> {
            String result = "exception"; // overwritten on every success path below
            try {
                if (parseConfig(config)) {
                    // Cleared only on success; a repeat block keeps the stash for another retry.
                    pendingConfig = null;
                    pendingApply = !ExtensionManager.userConsented; // without consent the promo is applied but kept hidden
                    result = "applied";
                } else {
                    result = "blocked_again";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearRefetching();
            }
            ServerSideAdCacheManager.logForTester("PROMO", "deferredInitDone", "spot", spotId, "reason", reason, "result", result);
        }).start();
        return true;
    }

    public final synchronized void clearRefetching() {
        refetching = false;
    }

    public void clearPendingApply() {
        pendingApply = false;
    }

    /** Marks this spot's cache directory as recently used. */
    public void touchCacheDirectory() {
        if (cacheDirectory != null) {
            ServerSideAdCacheManager.touchDirectory(cacheDirectory, "PROMO_CACHE");
        }
    }

    public void startImpressionClock() {
        // Starts once per config; parseConfig resets it to 0 when a new config is applied.
        if (firstImpressionAt != 0) {
            ServerSideAdCacheManager.logImpressionClockForTester(spotId, configId, "already_running");
            return;
        }
        firstImpressionAt = System.currentTimeMillis();
        ServerSideAdCacheManager.logImpressionClockForTester(spotId, configId, "started");
    }

    public boolean isPendingApply() {
        return applied && pendingApply;
    }

    public boolean isInUnshownWindow() {
        // Once shown, the spot is no longer protected as un-shown; expiry is governed by
        // isExpired.
        if (firstImpressionAt != 0) return false; // already shown — protection no longer needed
        return ServerSideAdCacheManager.isWithinUnshownProtectionWindow(configLoadedAt);
    }

    public boolean isExpired(long expiryMs) {
        if (!applied || firstImpressionAt == 0) return false;
        long now = System.currentTimeMillis();
        // Both ages must reach expiryMs: e.g. expiryMs 60000, shown 90s ago but fetched 30s ago,
        // is not expired.
        return (now - firstImpressionAt) >= expiryMs && (now - lastFetchAt) >= expiryMs;
    }

    public String getStatus(long expiryMs) {
        if (!applied) return null;
        if (refetching) return spotId + "=REFETCHING";
        if (firstImpressionAt == 0) return spotId + "=NEVER_SHOWN";
        long ageSec = (System.currentTimeMillis() - firstImpressionAt) / 1000;
        return spotId + "=" + (isExpired(expiryMs) ? "EXPIRED" : "FRESH") + "/" + ageSec;
    }

    public String getCachePath() {
        return cacheDirectory;
    }

    /** Package name of the promoted app, taken from {@code storeUrl}. Empty when there is no url. */
    public String getPackageName() {
        if (storeUrl == null) return "";
        return PromoWidget.extractPackageFromUrl(storeUrl).trim();
    }

    public final boolean isPromotedAppInstalled() {
        try {
            String pkg = getPackageName();
            if (pkg == null || pkg.length() == 0) return false;
            PlatformInfoProvider provider = ExtensionManager.platformInfoProvider;
            if (provider == null) return false;
            // A ";"-separated list of installed package names; a match on any trimmed entry
            // counts.
            String list = provider.getStoredInstalledApps();
            if (list == null || list.length() == 0) return false;
            for (String entry : list.split(";")) {
                if (pkg.equals(entry.trim())) return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Reads the server-provided config_id, trimmed of whitespace. */
    public final String readConfigId(JSONObject jObj) throws JSONException {
        return jObj.getString("config_id").trim();
    }

    /** Parses all the response info and loads the ad on the spot; files not present in the cache are downloaded. */
    public final boolean parseConfig(JSONObject jObj) {
        try {
            // A response without a files array is rejected before any field is changed.
            if (!jObj.has("files") || jObj.isNull("files")) return false;
            JSONArray files = jObj.getJSONArray("files");

            if (jObj.has("dimension")) {
                String dimensions = jObj.getString("dimension");
                // dimensions: 192,90
                if (!dimensions.equalsIgnoreCase("") && !dimensions.equalsIgnoreCase("null")) {
                    // A value with no comma throws on index 1; the catch makes parseConfig return
                    // false and tryApplyConfig rolls back.
                    this.width = Integer.parseInt(dimensions.split(",")[0]);
                    this.height = Integer.parseInt(dimensions.split(",")[1]);
                }
            }

            if (jObj.has("normalizedVideoDimension")) {
                String normalizedDim = jObj.getString("normalizedVideoDimension");
                // dimensions: 0.68,1.0
                if (!normalizedDim.equalsIgnoreCase("") && !normalizedDim.equalsIgnoreCase("null")) {
                    this.normalizedWidth = Float.parseFloat(normalizedDim.split(",")[0]);
                    this.normalizedHeight = Float.parseFloat(normalizedDim.split(",")[1]);
                }
            }

            if (jObj.has("position")) {
                String position = jObj.getString("position");
                this.positionX = Integer.parseInt(position.split(",")[0]);
                this.positionY = Integer.parseInt(position.split(",")[1]);
            }
            if (jObj.has("store_url")) {
                this.storeUrl = jObj.getString("store_url");
            }

            if (jObj.has("campaign_id")) {
                this.campaignId = jObj.getString("campaign_id");
            }

            this.adType = AdType.TRANSPARENT_WEB_VIEW;

            String newConfigId = readConfigId(jObj);
            // configId and the timestamps are updated only once all assets are cached, so a failed
            // download keeps the old id.
            this.applied = cacheAssets(files, jObj);
            if (applied) {
                this.configId = newConfigId;
                this.lastFetchAt = System.currentTimeMillis();
                // New config gets a fresh impression clock, so expiry and the un-shown window
                // count from this apply.
                this.firstImpressionAt = 0;
                this.configLoadedAt = System.currentTimeMillis();
                if (jObj.has("event_url"))
                    PromoAnimationManager.pendingKey = jObj.getString("event_url");
            }
            return applied;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public enum AdType {
        TRANSPARENT_WEB_VIEW,
        SCROLLABLE
    }

    /** Get all downloadable assets */
    public final boolean cacheAssets(JSONArray files, JSONObject jObj) {
        return PlatformService.isWebGL() ? parseAssetList(files) : downloadAssets(files, jObj);
    }

    /** WebGL: files are used by their paths directly; nothing is downloaded or cached. */
    public final boolean parseAssetList(JSONArray files) {
        try {
            indexPath = null;
            assetPaths = new String[files.length()];
            for (int i = 0; i < files.length(); i++) {
                String assetPath = files.getString(i);
                assetPaths[i] = assetPath;
                String fileName = getFileName(assetPath);
                // An html or index.php entry always overrides a path derived earlier from a video
                // or thumbnail.
                if (fileName.equals("index.php") || fileName.endsWith(".html") || fileName.endsWith(".htm"))
                    indexPath = assetPath; // main html wins
                else if (fileName.equals("video.webm") && indexPath == null)
                    indexPath = getParentPath(assetPath) + "/index.php";
                else if ((fileName.equals("videothumb.png") || fileName.equals("frame.png")) && indexPath == null)
                    indexPath = getParentPath(assetPath) + "/index.php";
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getFileName(String path) {
        // Query string is dropped before splitting; a path without "/" is returned whole by both
        // helpers.
        String clean = path.split("\\?")[0];
        int index = clean.lastIndexOf('/');
        return index >= 0 ? clean.substring(index + 1) : clean;
    }

    public static String getParentPath(String path) {
        String clean = path.split("\\?")[0];
        int index = clean.lastIndexOf('/');
        return index >= 0 ? clean.substring(0, index) : clean;
    }

    /** Android/other: copies or downloads each file into the config's cache folder unless already present.
     * If ServerSideAdCacheManager.prepareForDownload() finds no room in the cache buffer, the fetch is deferred
     * and false is returned; the current ad keeps serving. */
    private boolean downloadAssets(JSONArray files, JSONObject jObj) {
        try {
            String vendorId = PromoAnimationManager.getCacheDir("promoAnim");
            String configId = readConfigId(jObj);
            long fetchStartMs = System.currentTimeMillis();

            // Also records the folder in cacheDirectory even if the download is later deferred or
            // fails.
            String configFolder = cacheDirectory = ServerSideAdCacheManager.getCacheLocation(vendorId, "promoAnim", jObj, "config_id").absoluteDirectoryPath;
            // 20 is the default buffer size in MB passed along with the buffer_size_promo_MB key;
            // the active spot names are passed in with it.
            if (!ServerSideAdCacheManager.prepareForDownload(vendorId, configFolder, "buffer_size_promo_MB", 20, "PROMO_CACHE", PromoAnimationManager.getActiveSpotNames())) {
                // While an ad is applied nothing is stashed; the failed refetch is simply reported
                // and the old ad stays.
                if (!applied)
                    pendingConfig = jObj; // stash for a later retry while no config is applied yet
                ServerSideAdCacheManager.logForTester("PROMO", "initDeferred", "spot", spotId, "configId", ServerSideAdCacheManager.minifyConfigId(configId), "reason", applied ? "buffer_full_refetch" : "buffer_full");
                return false;
            }

            cachedFiles = new File[files.length()];
            int downloaded = 0, existing = 0, bundled = 0;
            for (int i = 0; i < files.length(); i++) {
                String url = files.getString(i);
                // File name is the text after the last "/" with any query string kept, unlike
                // getFileName.
                String fileName = url.substring(url.lastIndexOf('/') + 1);
                String filePath = configFolder + "/" + fileName;
                File file = new File(filePath);
                cachedFiles[i] = file;
                // Files already present are reused, so configs sharing a folder skip repeat
                // downloads.
                if (file.exists()) {
                    existing++;
                    continue;
                }
                if (url.startsWith("assets/")) {
                    if (!Utility.copyAssetFile(url, filePath)) {
                        ServerSideAdCacheManager.logDownloadFailedEvent("PROMO", spotId, campaignId, "asset_copy_failed", url);
                        // Any single failure aborts the whole config; files already written stay
                        // in the folder.
                        return false;
                    }
                    bundled++;
                } else {
                    if (!Utility.downloadFile(url, filePath)) {
                        ServerSideAdCacheManager.logDownloadFailedEvent("PROMO", spotId, campaignId, "download_failed", url);
                        return false;
                    }
                    downloaded++;
                }
            }
            // Files are checked again after the loop, since a reported success does not guarantee
            // the file is present.
            boolean cached = true;
            for (File file : cachedFiles) {
                if (!file.exists()) cached = false;
            }
            if (cached) {
                float fetchTime = (System.currentTimeMillis() - fetchStartMs) / 1000.0f;
                ServerSideAdCacheManager.onCached(vendorId, configFolder, "buffer_size_promo_MB", 20, "PROMO_CACHE", spotId, campaignId, downloaded, existing, bundled, fetchTime);
            } else {
                ServerSideAdCacheManager.logDownloadFailedEvent("PROMO", spotId, campaignId, "file_missing_after_init", "");
            }
            return cached;
        } catch (Exception e) {
            e.printStackTrace();
            ServerSideAdCacheManager.logDownloadFailedEvent("PROMO", spotId, campaignId, "exception", e.getClass().getSimpleName());
            return false;
        }
    }

    @Override
    public String toString() {
        return "PromoSpot{" +
                "spotID='" + spotId + '\'' +
                ", positionX=" + positionX +
                ", positionY=" + positionY +
                '}';
    }
}
