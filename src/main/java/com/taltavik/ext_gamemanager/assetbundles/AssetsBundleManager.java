/*
 * Downloads, extracts, tracks and evicts asset bundles (zip archives of game files), and resolves
 * each game file path to either the app's internal assets or the extracted copy in local storage.
 * Bundle state lives in static maps shared by the render thread, several single-thread executors
 * and ad-hoc threads: preloadedBundles with per-bundle age markers, the access buffer of played
 * bundles, and a history list, all saved to preferences as delimited strings. initialize must run
 * first, and isPreloaded and similar calls trigger it on demand; updateChecksums then sets ready,
 * which startPreloading waits for before fetching remote bundles. downloadWithRetries asks the
 * bundle service for a URL and checksum, downloads, verifies MD5 and unzips. On web, archive bytes
 * are held in memory and a gate lets one download through at a time.
 */
package com.taltavik.ext_gamemanager.assetbundles;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.FileDownloader;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.LoadResources;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.Timer;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueConcurrent;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All of the manager's own fields and methods are static, so it acts as one process-wide manager;
 * reset and initialize rebuild its state between launches.
 */
public class AssetsBundleManager {
    /**
     * Web-only ledger of extracted bytes per bundle key, filled by unzipBundleWeb and saved under
     * extracted_bundle_sizes as 'key,bytes|key,bytes'; getTotalExtractedSize sums it on web
     * instead of measuring a directory.
     */
    public static DictionaryKeyValueConcurrent extractedBundleSizes;
    /**
     * The bundle most recently passed to setAccessBuffer; asking for the same bundle again skips
     * the buffer bookkeeping.
     */
    public static String currentBundle;
    public static boolean initialized;
    /**
     * Maps an internal file path to TRUE once checkBundle has seen it exist, so resolveBundleFile
     * can skip a filesystem check; every access goes through fileLock.
     */
    public static DictionaryKeyValue fileExistsCache;
    /**
     * Bundle name lists supplied by the client at initialize; names may contain '/', which becomes
     * '_' when a name is used as a map key.
     */
    public static String[] primaryBundleNames;
    public static String[] secondaryBundleNames;
    public static String[] remoteBundleNames;
    public static String[] subscriberBundleNames;
    /**
     * Shared HTTP client, created lazily by ensureNetClient.
     */
    public static NetJavaImpl netClient;
    /** Paths that ZipUtils leaves out when extracting; null leaves out nothing. */
    public static String[] excludedPaths;
    /**
     * Bundle key to the value recorded when it became available: the checksum passed to
     * onBundleExtracted, an empty string after a local unzip, or the default-list checksum.
     * Presence here is all that isPreloaded tests.
     */
    public static DictionaryKeyValueConcurrent preloadedBundles;
    /**
     * Bundle key to an age counter kept as a string. updateLastAccessed increments it for bundles
     * outside the current chain and deletes at markerDeleteThreshold; '-999' is never incremented
     * and is kept by removePreloadedEntry.
     */
    public static DictionaryKeyValueConcurrent preloadMarkers;
    /**
     * Keys with a preload in progress; preloadBundle adds the key before any other work so a
     * second caller returns early, and the failure paths remove it again.
     */
    public static DictionaryKeyValueTyped preloadingBundles;
    /**
     * Bundles a foreground caller is waiting for; after downloadWithRetries, an entry still here
     * without a shown outcome is reported as a failure.
     */
    public static DictionaryKeyValueTyped foregroundBundles;
    /**
     * Key to the FileDownloader in use, kept so cancelDownloaders can stop it.
     */
    public static DictionaryKeyValueTyped downloaders;
    /**
     * Maps 'name.zip' to the array of following 'name.zip' entries, built by buildBundleChains and
     * walked by preloadChain.
     */
    public static DictionaryKeyValueTyped bundleChains;
    /**
     * Checksums from default_assets_bundles_list.txt. A preloaded value equal to its entry here
     * means the files come from internal assets, so resolveBundleFile, deleteBundleFiles and
     * ensureBundleAvailable keep such bundles preloaded without extracted files.
     */
    public static DictionaryKeyValueTyped expectedChecksums;
    /**
     * Keys whose chain preload is queued or running on chainExecutor; stops the same chain from
     * being started twice.
     */
    public static DictionaryKeyValueTyped chainingBundles;
    /**
     * Game view id and view object to apply when a foreground download finishes, per bundle key;
     * the first registration for a key wins.
     */
    public static DictionaryKeyValueTyped gameViewIds = new DictionaryKeyValueTyped();
    public static DictionaryKeyValueTyped gameViews = new DictionaryKeyValueTyped();
    /**
     * Listeners told by notifyListeners when a bundle becomes loaded; null until addListener is
     * first called.
     */
    public static ArrayList listeners;
    /**
     * Preference keys. doubleBufferKey holds the saved preloadedBundles map as 'key,value,marker'
     * records joined by '|', for example 'forest,ab12,0|cave,,2'; preloadedBundlesKey is only read
     * to move its content there, and bundleHistoryKey holds pendingBundles.
     */
    public static String preloadedBundlesKey = "preloaded_assets_bundles";
    public static String doubleBufferKey = "preloaded_assets_bundles_double_buffer";
    public static String bundleHistoryKey = "background_preloaded_bundles_history";
    /**
     * Played bundles ordered oldest first: setAccessBuffer moves the current one to the end and
     * evictBundlesAsync deletes from the front. Saved as a comma-separated list under
     * access_buffer.
     */
    public static ArrayList accessBuffer;
    /**
     * Remote bundles whose extracted files were deleted, saved under delete_buffer;
     * startPreloading does not refetch an updated bundle listed here.
     */
    public static ArrayList deleteBuffer;
    /**
     * Remote bundle names preloaded in earlier sessions (the history list); startPreloading
     * fetches only bundles missing from it, plus played ones whose checksum changed.
     */
    public static ArrayList pendingBundles;
    /**
     * Runnables queued by preloadInBackground; the one at the head is running.
     */
    public static ArrayList pendingQueue = new ArrayList();

    /**
     * Text of the last checksum response passed to updateChecksums.
     */
    public static String lastServerResponse;
    public static String userTag = "";
    /**
     * False from initialize until updateChecksums finishes; startPreloading waits for it.
     */
    public static boolean ready = true;
    /**
     * Set at the end of initialize; volatile because the polling threads in startBackgroundPreload
     * and startDelayedPreloading read it.
     */
    public static volatile boolean initComplete = false;
    /**
     * Guards fileExistsCache, which checkBundle and resolveBundleFile use from different threads.
     */
    public static final Object fileLock = new Object();
    /**
     * Most successors buildBundleChains places in one bundle's chain.
     */
    public static int maxChainLength = 10;
    /**
     * Budgets in MB. The download limits cap extracted minus played size while chaining; the
     * played limits cap the access buffer during eviction. Subscriber values apply when
     * IAP.isInitialized() is true, and the setters cut all four to 64 on web.
     */
    public static int downloadBufferLimitMb = 250;
    public static int downloadBufferLimitSubscriberMb = 250;
    public static int playedBufferLimitMb = 150;
    public static int playedBufferLimitSubscriberMb = 150;
    /**
     * Marker value at which updateLastAccessed deletes an aged bundle; with 3, a bundle starting
     * at 0 is deleted on its third increment.
     */
    public static int markerDeleteThreshold = 3;
    /**
     * Keys that eviction skips and whose marker setMarker pins to '-999'; replaced from the client
     * at initialize.
     */
    public static DictionaryKeyValue protectedBundles = new DictionaryKeyValue();
    /**
     * Maps 'name.zip' to the size reported by the service as an Integer; updateLastAccessed
     * compares the sums in bytes, and notifyListeners refetches while the map is empty.
     */
    public static DictionaryKeyValue bundleSizes = new DictionaryKeyValue();

    /**
     * Lets only one failure dialog be scheduled at a time; reportDownloadFailure clears it and
     * showDownloadError sets it back.
     */
    public static boolean errorDialogAllowed = true;
    /**
     * Extra bundle names tried after primary and secondary ones by mapToBundleName, sized by
     * fetchBundleSizes and appended to chains in updateLastAccessed.
     */
    public static ArrayList extraBundles = new ArrayList();
    /**
     * Each executor has one thread, so its tasks run in submission order: deletions, chain
     * preloads, access-buffer updates and evictions, and init work with size fetches. initialize
     * replaces the first three each time it runs.
     */
    public static ExecutorService deleteExecutor;
    public static ExecutorService chainExecutor;
    public static ExecutorService bufferExecutor;
    public static ExecutorService mainExecutor;

    // On web, downloaded bundle bytes are kept in memory, keyed by the zip file path.
    public static final DictionaryKeyValueConcurrent bundleBytes = new DictionaryKeyValueConcurrent();

    // Web-only download gate: one download (with its checksum and unzip) at a time.
    public static volatile int gateHoldCount;       // re-entrancy depth of the holding thread
    public static volatile int gateWaitingCount;    // foreground callers waiting for the gate
    public static volatile long gateOwnerThreadId = -1L;   // -1 = free
    /**
     * Makes runMd5Benchmark run at most once per process.
     */
    public static boolean md5BenchDone;

    /**
     * Earliest time at which yieldIfBusy will sleep again.
     */
    public static long nextYieldTime;

    /**
     * Game view id that ensureBundleAvailable attaches to the next missing bundle; -1 means none
     * is waiting.
     */
    public static int pendingGameViewId;

    /**
     * Heap reading and time of the last memory probe line, used to print deltas; -1 and 0 mean
     * there is no baseline.
     */
    public static long lastProbeHeap = -1L;
    public static long lastProbeTime;

    /**
     * Forgets a previous launch's state before initialize runs again.
     */
    public static void reset() {
        // The maps created by initialize are left in place here; the next initialize replaces
        // them.
        initialized = false;
        initComplete = false;
        ready = true;
        currentBundle = null;
        lastServerResponse = null;
        pendingGameViewId = 0;
        gameViewIds = new DictionaryKeyValueTyped();
        gameViews = new DictionaryKeyValueTyped();
        extraBundles = new ArrayList();
    }

    /**
     * Rebuilds all bundle state from preferences and the client, then starts fresh executors.
     * Order matters: preloadedBundles is created before the default-list loop calls isPreloaded,
     * so isInitialized is already true there and initialize does not recurse; restoreDoubleBuffer
     * runs before dropStaleSizes so the web size ledger is checked against restored entries.
     */
    public static void initialize(boolean preserve) {
        ensureMainExecutor();
        bundleSizes = new DictionaryKeyValue();
        ensureNetClient();
        fileExistsCache = new DictionaryKeyValue();
        // Stays false until updateChecksums runs, which holds back startPreloading.
        ready = false;
        expectedChecksums = new DictionaryKeyValueTyped();
        primaryBundleNames = ExtensionGDX.clientInterface.getPrimaryBundleNames();
        secondaryBundleNames = ExtensionGDX.clientInterface.getSecondaryBundleNames();
        remoteBundleNames = ExtensionGDX.clientInterface.getRemoteBundleNames();
        subscriberBundleNames = ExtensionGDX.clientInterface.getSubscriberBundleNames();
        protectedBundles = ExtensionGDX.clientInterface.getProtectedBundles();
        // On mobile these values move from the config store into the non-cloud preferences. The
        // old preloadedBundlesKey content is copied to doubleBufferKey (savePreference ignores
        // null, so nothing is overwritten when there is none) and the old key is then removed.
        if (!PlatformService.isDesktop()) {
            migratePref(preloadedBundlesKey, null);
            savePreference(doubleBufferKey, readPref(preloadedBundlesKey, null));
            Utility.removePref("com.taltavik.non_cloud_prefs", preloadedBundlesKey);
            migratePref("delete_buffer", "");
            migratePref("access_buffer", "");
            migratePref("bundle_cache_counter", "");
            migratePref(bundleHistoryKey, "");
        }
        // Clears the cancel request and the dialog guard left by a previous session.
        FileDownloader.cancelRequested = false;
        errorDialogAllowed = true;
        pendingQueue = new ArrayList();
        foregroundBundles = new DictionaryKeyValueTyped();
        preloadedBundles = new DictionaryKeyValueConcurrent();
        preloadingBundles = new DictionaryKeyValueTyped();
        preloadMarkers = new DictionaryKeyValueConcurrent();
        downloaders = new DictionaryKeyValueTyped();
        bundleChains = new DictionaryKeyValueTyped();
        pendingBundles = new ArrayList();
        chainingBundles = new DictionaryKeyValueTyped();
        // Old executors are stopped with shutdownNow, dropping tasks still queued from a previous
        // run, before new single-thread ones replace them.
        try {
            if (deleteExecutor != null && !deleteExecutor.isShutdown()) {
                deleteExecutor.shutdownNow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        deleteExecutor = Executors.newSingleThreadExecutor();
        if (chainExecutor != null) {
            try {
                chainExecutor.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        chainExecutor = Executors.newSingleThreadExecutor();
        try {
            if (bufferExecutor != null && !bufferExecutor.isShutdown()) {
                bufferExecutor.shutdownNow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bufferExecutor = Executors.newSingleThreadExecutor();
        // Each default-list bundle not already preloaded is recorded with its expected checksum as
        // value and marker '-999', so it counts as preloaded and is read from internal assets
        // until a different checksum replaces it.
        if (secondaryBundleNames != null && secondaryBundleNames.length > 0) {
            DictionaryKeyValueTyped defaults = LoadResources.loadKeyValueFile("default_assets_bundles_list.txt");
            Object[] names = defaults.keys();
            for (int i = 0; i < names.length; i++) {
                String name = (String) names[i];
                if (!isPreloaded(name)) {
                    expectedChecksums.put(name, (String) defaults.get(name));
                    markDownloaded(name, (String) defaults.get(name), true);
                }
            }
        }
        // Restores the saved map, loads the buffers and ledger, drops stale ledger entries, then
        // saveDoubleBuffer writes the merged map back, default-list entries included.
        restoreDoubleBuffer();
        loadDeleteBuffer();
        loadAccessBuffer();
        loadPendingBundles();
        loadExtractedSizes();
        dropStaleSizes();
        saveDoubleBuffer();
        // Disk measurement, the benchmark and the analytics event run off the calling thread; any
        // failure there is ignored.
        mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DictionaryKeyValue sizes = new DictionaryKeyValue();
                    float accessBufferSize = computeAccessBufferSize(accessBuffer, sizes);
                    float extractedSize = getTotalExtractedSize();
                    resetMemoryProbe("boot.abm-initialized extracted=" + extractedSize + "MB", -1L);
                    runMd5Benchmark();
                    DictionaryKeyValue event = new DictionaryKeyValue();
                    event.put("BUNDLE_ACCESSED_BUFFER_SIZE_MB", "" + accessBufferSize);
                    // The download buffer is everything extracted minus what has been played.
                    event.put("BUNDLE_DOWNLOAD_BUFFER_SIZE_MB", "" + (extractedSize - accessBufferSize));
                    event.put("ASSETS_BUNDLES_EXTRACTED_SIZE_IN_MB", "" + extractedSize);
                    AnalyticsManager.logEvent("assetsBundleManager_initialized", event, false);
                } catch (Exception e) {
                }
            }
        });
        // Size fetch for primary bundles; initComplete is set only after this call has returned or
        // been queued.
        fetchSizesMaybeAsync(true, false, null);
        initComplete = true;
    }

    /**
     * Web only: keeps a downloaded archive's bytes in memory under its path so checksum and unzip
     * can skip reading storage; other platforms and null arguments are ignored.
     */
    public static void cacheBundleBytes(String bundleId, byte[] bytes) {
        if (PlatformService.isWebGL() && bundleId != null && bytes != null) {
            bundleBytes.put(bundleId, bytes);
        }
    }

    /**
     * Writes preloadedBundles as 'key,value,marker' records joined by '|', pairing keys[i] with
     * values[i]; a missing marker is written as 0. Example: key a with value x and marker 2 gives
     * 'a,x,2'.
     */
    public static void saveDoubleBuffer() {
        Object[] keys = preloadedBundles.keys();
        Object[] values = preloadedBundles.values();
        String data = "";
        for (int i = 0; i < keys.length; i++) {
            String marker = (String) preloadMarkers.getOrDefault(keys[i].toString(), "0");
            String value = "";
            if (i < values.length) {
                value = values[i].toString();
            }
            data += keys[i] + "," + value + "," + marker + "|";
        }
        // An empty map is saved as an empty string here, since removing the last '|' from an empty
        // string would throw.
        if (data.length() == 0) {
            savePreference(doubleBufferKey, "");
            return;
        }
        savePreference(doubleBufferKey, data.substring(0, data.length() - 1));
    }

    public static void ensureNetClient() {
        if (netClient == null) {
            netClient = new NetJavaImpl(20);
        }
    }

    // Re-entrant on the holder's thread; background callers also wait while any foreground caller waits.
    // Gives up waiting after 120s and proceeds.
    public static boolean acquireDownloadGate(String who, boolean isBackground) {
        // Off web no gate is taken and false is returned, so the matching
        // releaseDownloadGate(false) does nothing.
        if (!PlatformService.isWebGL()) return false;
        long cur = Thread.currentThread().getId();
        // Example: the holding thread entering again goes from count 1 to 2 and must release twice
        // before the gate frees.
        if (gateOwnerThreadId == cur) {
            gateHoldCount++;
            return true;
        }
        // Foreground callers register as waiting so that background callers give way to them.
        if (!isBackground) gateWaitingCount++;
        try {
            long t0 = 0;
            // Waiting time is counted in 50 ms sleep steps, not read from a clock, so time spent
            // outside the sleep is not included.
            while ((gateOwnerThreadId != -1L) || (isBackground && gateWaitingCount > 0)) {
                if (t0 >= 120000L) {
                    Debug.log("[ABM-E] web download gate: waited " + t0 + "ms for " + who + ", proceeding anyway");
                    break;
                }
                PlatformService.sleepThread(50);
                t0 += 50;
            }
        } finally {
            if (!isBackground) gateWaitingCount--;
        }
        // Ownership is taken unconditionally after the wait, and the hold count restarts at 1.
        gateOwnerThreadId = cur;
        gateHoldCount = 1;
        return true;
    }

    /**
     * Acts only when the matching acquire returned true; each call undoes one hold, and at zero
     * the owner returns to -1 so a waiter can take the gate.
     */
    public static void releaseDownloadGate(boolean arm) {
        if (arm) {
            if (--gateHoldCount <= 0) { gateHoldCount = 0; gateOwnerThreadId = -1L; }
        }
    }

    /**
     * Skipped when nothing is saved or the extracted folder is gone, since the entries would point
     * at missing files. Each record is 'key,value[,marker]' and records with fewer than two fields
     * are dropped; 'forest,ab12' restores forest with value ab12 and marker 0, or '-999' if
     * protected.
     */
    public static void restoreDoubleBuffer() {
        String data = readPref(doubleBufferKey, null);
        if (data == null || !Gdx.files.local("assets_bundles_extracted").exists()) {
            return;
        }
        String[] bundles = GameManagerUtility.splitBy(data, "\\|");
        if (bundles.length <= 0) {
            return;
        }
        for (int i = 0; i < bundles.length; i++) {
            String[] ss = GameManagerUtility.splitBy(bundles[i], ",");
            if (1 < ss.length) {
                String size = ss[1];
                // entries without a marker start at 0
                if (ss.length == 3) {
                    setMarker(ss[0], ss[2]);
                } else {
                    setMarker(ss[0], "0");
                }

                // The marker is set first, so markPreloadedWithSize keeps it instead of starting
                // it at 0.
                markPreloadedWithSize(ss[0], size);
            }
        }
    }

    /**
     * Asks the service in one request for the size of each requested bundle. Names are sent as a
     * '|' list with '/' replaced by '_' and '.zip' added, so 'levels/forest' becomes
     * 'levels_forest.zip', and the reply is a comma list matched by position. Desktop sends
     * nothing.
     */
    public static void fetchBundleSizes(boolean fetchDefaultBundles, boolean fetchExtraBundles, Runnable onComplete) {
        if (PlatformService.isDesktop()) return;
        boolean first = true;
        DictionaryKeyValue data = Utility.getParams(true);
        data.put("getFilesizeOfBundles", "true");
        StringBuilder names = new StringBuilder(512);
        if (fetchDefaultBundles && primaryBundleNames != null) {
            for (int i = 0; i < primaryBundleNames.length; i++) {
                String n = primaryBundleNames[i];
                if (n != null && !n.isEmpty()) {
                    if (!first) names.append('|');
                    names.append(n.replace("/", "_")).append(".zip");
                    first = false;
                }
            }
        }
        if (fetchExtraBundles && extraBundles != null) {
            for (int i = 0; i < extraBundles.size(); i++) {
                String n = (String) extraBundles.get(i);
                if (n != null && !n.isEmpty()) {
                    if (!first) names.append('|');
                    names.append(n.replace("/", "_")).append(".zip");
                    first = false;
                }
            }
        }
        String bundleList = names.toString();
        if (bundleList.isEmpty()) {
            return;
        }
        data.put("bundleName", bundleList);
        String data1 = Utility.buildQueryString(data);
        int timeout = AppInitializeConfig.getInstance().getAssetBundleManagerTimeout();
        if (Debug.enabled) {
            System.out.println("[ABM-E] " + bundleList + " :: Contacting Server: https://bundles.example/RemoteAssets/getAssetBundle.php");
            System.out.println("[ABM-E] Waiting For Server Response.. timeout is " + timeout + "ms");
        }
        String serverResponse = new PlatformService().httpRequest("https://bundles.example/RemoteAssets/getAssetBundle.php", data1, timeout);
        // Only replies containing a comma are parsed, so a reply carrying a single size is ignored
        // and onComplete does not run. Entries reading 'not found' and values that fail Integer
        // parsing are skipped; taking the shorter length ignores extra entries on either side.
        if (serverResponse != null && serverResponse.contains(",")) {
            String[] sizes = serverResponse.split(",");
            String[] nList = bundleList.split("\\|");
            int n = Math.min(sizes.length, nList.length);
            for (int i = 0; i < n; i++) {
                if (!sizes[i].contains("not found")) {
                    try {
                        bundleSizes.put(nList[i], Integer.valueOf(sizes[i]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (onComplete != null) onComplete.run();
        }
    }

    /**
     * Runs the blocking request on mainExecutor when PlatformService.requiresBackgroundNetwork()
     * is true, and inline otherwise.
     */
    public static void fetchSizesMaybeAsync(final boolean fetchDefaultBundles, final boolean fetchExtraBundles, final Runnable onComplete) {
        ensureMainExecutor();
        if (PlatformService.requiresBackgroundNetwork()) {
            mainExecutor.execute(new Runnable() {
                @Override public void run() {
                    fetchBundleSizes(fetchDefaultBundles, fetchExtraBundles, onComplete);
                }
            });
            return;
        }
        fetchBundleSizes(fetchDefaultBundles, fetchExtraBundles, onComplete);
    }

    public static void ensureMainExecutor() {
        if (mainExecutor == null) mainExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Posts its work to the render thread, so state changes apply in posting order; preloadChain
     * relies on this by posting its own check after the download returns. The bundle leaves the
     * delete buffer, the history is saved, the bundle is recorded and its preloading flag cleared.
     * When the checksum equals the default-list one, the extracted copy is removed and
     * deleteBundleFiles keeps the entry, so internal assets are used.
     */
    public static void onBundleExtracted(final String bundleKey, final String checksum)
    {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                removeFromDeleteBuffer(bundleKey);
                clearPreloadedAndSave();
                markPreloadedWithSize(bundleKey, checksum);
                removePreloading(bundleKey);
                try {
                    if (expectedChecksums.containsKey(bundleKey) && checksum.equals(expectedChecksums.get(bundleKey))) {
                        deleteExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                deleteBundleFiles(bundleKey);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                saveDoubleBuffer();
            }
        });
    }

    /**
     * Subscriber limit in MB when IAP is initialized, the default limit otherwise.
     */
    public static float getPlayedLimitForPlan() {
        return IAP.isInitialized() ? playedBufferLimitSubscriberMb : playedBufferLimitMb;
    }

    /**
     * Preloaded keys both as an array and as one 'key.zip|key.zip' string, built by
     * getPreloadedBundlesMetaData.
     */
    public static class BundlesMetaData {
        public String[] bundleNames;
        public String bundleList;

        public BundlesMetaData(String[] bundleNames, String bundleList) {
            this.bundleNames = bundleNames;
            this.bundleList = bundleList;
        }
    }

    /**
     * Makes up to three attempts, 3 s apart, each of which returns true only if the bundle was
     * already preloaded. A bundle already preloaded on entry returns true at once.
     */
    public static boolean preloadAndCheck(String id, boolean silentMode) {
        if (!isPreloaded(id)) {
            int max = 3;
            while (max > 0) {
                if (preloadBundle(id, silentMode, false)) {
                    return true;
                }
                max--;
                if (max > 0) {
                    // No sleep follows the last attempt.
                    PlatformService.sleepThread(3000);
                }
            }
            if (Debug.enabled) {
                System.out.println("[ABM-E] Assets bundle preloading failed: " + id + " TID " + Thread.currentThread().getId());
            }
        }
        // The final check also catches a download that finished during the attempts, since
        // preloadBundle returns false after running one.
        return isPreloaded(id);
    }

    /**
     * Sums the stored size of each listed bundle, records each one in bytes in bundleSizes under
     * its key, and returns the total in MB. Keys map back to folders by turning '_' into '/', so
     * 'levels_forest' is measured at assets_bundles_extracted/levels/forest; on web the size
     * ledger stands in for the disk. An error stops the loop and returns the partial sum.
     */
    public static float computeAccessBufferSize(ArrayList bundles, DictionaryKeyValue bundleSizes) {
        long start = System.currentTimeMillis();
        long totalSize = 0;
        try {
            // measure a snapshot copy of the list
            ArrayList bundles1 = new ArrayList(bundles);

            for (int i = 0; i < bundles1.size(); i++) {
                String assetName = (String) bundles1.get(i);
                // An empty saved list loads as one empty name, because splitting '' yields [''],
                // so such entries are skipped.
                if (assetName.isEmpty()) {
                    continue;
                }
                String path = "assets_bundles_extracted/" + assetName.replace("_", "/");
                long assetSize;
                if (PlatformService.isWebGL()) {
                    assetSize = extractedBundleSizes == null ? 0 : (Long) extractedBundleSizes.getOrDefault(assetName, 0L);
                } else {
                    assetSize = computeFileSize(PlatformService.isAndroid()
                            ? new File(((Context) ExtensionManager.activity).getFilesDir(), path)
                            : Gdx.files.internal(path).file());
                }
                totalSize += assetSize;
                bundleSizes.put(assetName, assetSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Debug.enabled) System.out.println("[ABM-E] access buffer size calculation took " + (System.currentTimeMillis() - start));

        return toMegabytes(totalSize);
    }

    /**
     * True as soon as initialize has created preloadedBundles, before initComplete is set; this is
     * what keeps isPreloaded inside initialize from calling initialize again.
     */
    public static boolean isInitialized() {
        return initComplete || preloadedBundles != null;
    }

    /**
     * Web only: sleeps 1 ms at most once every 8 ms so long loops let other work run; elsewhere it
     * returns at once.
     */
    public static void yieldIfBusy() {
        if (!PlatformService.isWebGL() || PlatformService.getTimeMillis() < nextYieldTime) {
            return;
        }

        try {
            Thread.sleep(1L);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }

        nextYieldTime = PlatformService.getTimeMillis() + 8L;
    }

    /**
     * Queued on bufferExecutor so it runs in order with evictions. A bundle other than
     * currentBundle is moved to the end of accessBuffer, keeping the least recently played at the
     * front, and the saved list is rewritten. updateLastAccessed runs only when the bundle first
     * enters the buffer and its marker is not '-999'.
     */
    public static void setAccessBuffer(final String bundle) {
        bufferExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (!bundle.equals(currentBundle)) {
                    try {
                        if (!accessBuffer.contains(bundle) && ((preloadMarkers.containsKey(bundle) && !((String) preloadMarkers.get(bundle)).equals("-999")) || !preloadMarkers.containsKey(bundle))) {
                            updateLastAccessed(bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    accessBuffer.remove(bundle);
                    accessBuffer.add(bundle);
                    savePreference("access_buffer", accessBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
                    try {
                        System.out.println("[ABM-E]-[DOUBLE_BUFFER][UPDATE] Update Operation - Access Buffer " + accessBuffer);
                        try {
                            // Only logs the download buffer: preloaded keys minus played ones.
                            Object[] nameObjs = preloadedBundles.keys();
                            ArrayList downloadBuffer = new ArrayList();
                            for (int i = 0; i < nameObjs.length; i++) {
                                downloadBuffer.add((String) nameObjs[i]);
                            }
                            downloadBuffer.items.removeAll(accessBuffer.items);
                            System.out.println("[ABM-E]-[DOUBLE_BUFFER][UPDATE] Update Operation - Download Buffer " + downloadBuffer);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                    }
                }
                // Set even when the bundle was already current.
                currentBundle = bundle;
            }
        });
    }

    /**
     * Tracks only remote bundles, each once, and saves the list comma-separated after every
     * addition.
     */
    public static void addToDelete(final String bundle) {
        try {
            if (GameManagerUtility.containsIgnoreCase(remoteBundleNames, bundle) && !deleteBuffer.contains(bundle)) {
                deleteBuffer.add(bundle);
                savePreference("delete_buffer", deleteBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Web only, once per process: hashes 8 MiB of generated bytes and logs throughput as 8000 /
     * elapsed ms, so 1600 ms prints ~5MB/s and an elapsed time of 0 prints -1. Any failure is only
     * logged.
     */
    public static void runMd5Benchmark() {
        if (PlatformService.isWebGL() && !md5BenchDone) {
            md5BenchDone = true;
            try {
                byte[] data = new byte[8388608];
                for (int i = 0; i < 8388608; i++) {
                    data[i] = (byte) (i * 31 + 7);
                }
                long start = PlatformService.getTimeMillis();
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(data, 0, 8388608);
                byte[] digest = md.digest();
                long elapsed = PlatformService.getTimeMillis() - start;
                StringBuilder sb = new StringBuilder(32);
                for (int i = 0; i < digest.length; i++) {
                    sb.append(Character.forDigit((digest[i] >> 4) & 0xf, 16));
                    sb.append(Character.forDigit(digest[i] & 0xf, 16));
                }
                long rate = elapsed <= 0L ? -1L : 8000L / elapsed;
                System.out.println("[MD5-BENCH] 8MB in " + elapsed + "ms = ~" + rate + "MB/s (was 5MB/s) digest=" + sb);
            } catch (Throwable e) {
                System.out.println("[MD5-BENCH] failed: " + e);
            }
        }
    }

    /**
     * Initializes on first use, then tests the key alone; whether extracted files exist is checked
     * by ensureBundleAvailable, not here.
     */
    public static boolean isPreloaded(String id) {
        if (!isInitialized()) {
            initialize(false);
        }
        return preloadedBundles.containsKey(id);
    }

    /**
     * Calls each non-null listener on the calling thread, which may be a download thread. While
     * the size table is still empty, a fetch of primary and extra bundle sizes is started.
     */
    public static void notifyListeners(String id) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) != null) {
                    ((AssetBundleManagerListner) listeners.get(i)).onBundleLoaded(id);
                }
            }
        }
        if (bundleSizes.isEmpty()) {
            fetchSizesMaybeAsync(true, true, null);
        }
    }

    /**
     * Keeps an existing marker; a new entry starts at 0, or '-999' through setMarker for protected
     * bundles.
     */
    public static void markPreloadedWithSize(String key, String size) {
        preloadedBundles.put(key, size);
        if (!preloadMarkers.containsKey(key)) {
            setMarker(key, "0");
        }
    }

    /**
     * An existing marker wins, so a bundle aged in an earlier session keeps its count.
     */
    public static void markDownloaded(String id, String size, boolean extractedFromCache) {
        preloadedBundles.put(id, size);
        if (!preloadMarkers.containsKey(id)) {
            if (extractedFromCache) { // marked -999 so that it won't get deleted
                setMarker(id, "-999");
            } else {
                setMarker(id, "0");
            }
        }
    }

    public static boolean preloadBundle(String id, boolean silentMode, boolean useThread) {
        return preloadBundle(id, silentMode, useThread, null);
    }

    /**
     * Adds to pendingBundles, the history list, not to pendingQueue; only remote bundles, compared
     * ignoring case, and without duplicates.
     */
    public static void addToPendingQueue(String bundle) {
        try {
            boolean contains = GameManagerUtility.containsIgnoreCase(remoteBundleNames, bundle);
            if (!pendingBundles.contains(bundle) && contains) {
                pendingBundles.add(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for a bundle already preloaded on entry; after starting or running a download
     * it returns false, even on success, so callers re-check isPreloaded. Exceptions are printed
     * and also give false.
     */
    public static boolean preloadBundle(String id, final boolean silentMode, boolean useThread, final JsonValue val) {
        if (!isInitialized()) {
            initialize(false);
        }
        // unify the bundle name used by the extension and the game
        final String bundleName = id.replace(".zip", "");
        // Example: 'levels/forest.zip' gives bundleName 'levels/forest' for paths and requests and
        // bundleHash 'levels_forest' for map keys.
        final String bundleHash = bundleName.replace("/", "_");
        try {
            if (isPreloaded(bundleHash)) {
                if (Debug.enabled)
                    System.out.println("[ABM-E] Asset Bundle already preloaded:" + bundleHash);
                return true;
            }

            // A second caller never starts another download. A foreground caller joins the running
            // one instead: it is recorded in foregroundBundles so a failure is reported and the
            // game view switched, and the running downloader starts showing progress.
            if (preloadingBundles.containsKey(bundleHash)) {
                if (!silentMode) {
                    foregroundBundles.put(bundleName, bundleName);
                    FileDownloader mydownlaoder = (FileDownloader) downloaders.get(bundleHash);
                    if (mydownlaoder != null) {
                        mydownlaoder.startProgressMonitor(bundleHash, false);
                    }
                    if (Debug.enabled)
                        System.out.println("[ABM-E] Preloading on foregroud:" + bundleHash);
                }
                if (Debug.enabled)
                    System.out.println("[ABM-E] Asset Bundle already preloading:" + bundleHash);
                return false;
            }

            if (Debug.enabled)
                System.out.println("[ABM-E] Preloading Asset bundle:" + bundleHash);

            // Marked before any file checks so a concurrent call sees the bundle as in progress;
            // the failure paths below clear it again.
            markPreloading(bundleHash, "");

            {
                final FileHandle zipFile = Gdx.files.internal("assets_bundles/" + bundleName + ".zip");
                if (zipFile.exists()) {
                    if (Debug.enabled)
                        System.out.println("[ABM-E] Asset bundle found in internal storage: " + bundleName);

                    if (isPreloaded(bundleHash)) {
                        if (unzipBundle(zipFile, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator, bundleHash)) {
                            onBundleExtracted(bundleHash, "");
                            notifyListeners(bundleHash);
                            return true;
                        }
                        if (Debug.enabled)
                            System.out.println("[ABM-E] Asset bundle unzip failed: " + bundleName);
                    }
                }
            }
            {
                final FileHandle fileHandle = Gdx.files.local("assets_bundles/" + bundleName + ".zip");
                if (fileHandle.exists()) {
                    if (Debug.enabled)
                        System.out.println("[ABM-E] Asset bundle found in local storage: " + bundleName);
                    if (isPreloaded(bundleHash)) {
                        if (unzipBundle(fileHandle, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator, bundleHash)) {
                            onBundleExtracted(bundleHash, "");
                            notifyListeners(bundleHash);
                            fileHandle.delete();
                            return true;
                        }
                    }
                    if (Debug.enabled)
                        System.out.println("[ABM-E] Asset bundle unzip failed, deleting...: " + bundleName);
                    // A local archive that was not unzipped here is deleted, so the download below
                    // writes a fresh one.
                    fileHandle.delete();
                }
            }

            // With useThread the download runs on a new thread and listeners are notified when it
            // ends, whether or not it succeeded; without it the caller blocks through every retry.
            if (useThread) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadWithRetries(bundleName, bundleHash, silentMode, val);
                        notifyListeners(bundleHash);
                    }
                });
                t.start();

            } else {
                downloadWithRetries(bundleName, bundleHash, silentMode, val);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void markPreloading(String id, String value) {
        preloadingBundles.put(id, value);
    }

    /**
     * Stores the view id and view the first time each is given for a key (-1 and null are not
     * stored), then starts a foreground, threaded preload unless the bundle is already preloaded;
     * downloadWithRetries reads these entries after a successful unzip.
     */
    public static void registerGameView(String id, int gameView, GameViewInterface gameViewInterface, boolean silentMode, JsonValue val) {
        if (gameView != -1 && !gameViewIds.containsKey(id)) {
            gameViewIds.put(id, gameView);
        }
        if (gameViewInterface != null && !gameViews.containsKey(id)) {
            gameViews.put(id, gameViewInterface);
        }
        preloadIfAbsent(id, false, true, val);
    }

    /**
     * Empty markers become 0; mockStore bundles and protected bundles always get '-999', whatever
     * value was passed.
     */
    public static void setMarker(String id, String marker) {
        if (marker.isEmpty()) {
            marker = "0";
        }
        if (!id.contains("mockStore")) {
            if (protectedBundles != null && protectedBundles.containsKey(id)) {
                marker = "-999";
            }
        } else {
            marker = "-999";
        }
        preloadMarkers.put(id, "" + marker);
        if (!marker.equals("-999")) {
            System.out.println("[ABM-E]-[DOUBLE_BUFFER][marker] adding " + id + " count " + marker);
        }
    }

    /**
     * Downloads the missing bundles after bundle, one at a time in silent mode on this thread,
     * until the download buffer (extracted MB minus played MB) reaches the plan limit. It must run
     * off the render thread, since it waits for a runnable posted there. It ends by calling itself
     * on the chain of the chain's last entry, so long lists are walked in windows of up to
     * maxChainLength.
     */
    public static void preloadChain(final String bundle) {
        DictionaryKeyValue bundleSizes = new DictionaryKeyValue();
        float accessBufferSize = computeAccessBufferSize(accessBuffer, bundleSizes);
        float extractedSize = getTotalExtractedSize();
        float downloadBufferSize = extractedSize - accessBufferSize;

        if (Debug.enabled) System.out.println("[ABM-E]-[DOUBLE_BUFFER][CHAINING] access_buffer_size = " + accessBufferSize + ", download_buffer_size = " + downloadBufferSize + " ,assets_bundles_extracted_size = " + extractedSize);

        if (downloadBufferSize >= getDownloadBufferLimit()) {
            Debug.log("[ABM-E]-[DOUBLE_BUFFER] unable to download chain..." + downloadBufferSize + " Download buffer Size exceed by = " + (getDownloadBufferLimit() - downloadBufferSize) + "MB ,  bundle = " + bundle);
            return;
        }
        // Chains are keyed by 'name.zip', as built by buildBundleChains.
        String[] chain = (String[]) bundleChains.get(bundle + ".zip");
        if (chain == null) {
            Debug.log("[ABM-E]-[DOUBLE_BUFFER][CHAINING] no chain entry for " + bundle + ".zip, chain map size = " + bundleChains.size());
        }
        if (chain != null) {
            for (String bundle2 : chain) {
                final String nextChainedBundle = bundle2.replace(".zip", "");
                if (!isPreloaded(nextChainedBundle) && !isPreloading(nextChainedBundle)) {
                    Debug.log("[ABM-E]  Is Preloaded " + isPreloaded(nextChainedBundle) + " Is Preloading" + isPreloading(nextChainedBundle));
                    preloadChained(nextChainedBundle, true, false);
                    // Measured again after every download, since each one grows the extracted
                    // total.
                    downloadBufferSize = getTotalExtractedSize() - accessBufferSize;
                    if (downloadBufferSize >= getDownloadBufferLimit()) {
                        Debug.log("[ABM-E] max directory size exceeded " + downloadBufferSize + " Diff = " + (getDownloadBufferLimit() - downloadBufferSize));
                        return;
                    }
                    final boolean[] done = {false};
                    final boolean[] error = {false};
                    // The check is posted after the download returns, so it runs after the
                    // render-thread update posted by onBundleExtracted; before that isPreloaded
                    // could still be false. This thread sleeps in 2 ms steps until the check has
                    // run, and a bundle still missing ends the chain.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (!isPreloaded(nextChainedBundle)) {
                                Debug.log("[ABM-E]-[DOUBLE_BUFFER] Chained Bundle download interrupted.." + nextChainedBundle);
                                error[0] = true;
                            }
                            done[0] = true;
                        }
                    });
                    while (!done[0]) {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (error[0]) {
                        return;
                    }
                }
            }
            // Example: for bundle a with chain [b, c, d], the walk continues with d's chain, which
            // starts at the bundle after d. A chain of one entry does not continue.
            if (getTotalExtractedSize() - accessBufferSize < getDownloadBufferLimit() && chain.length > 1) {
                // continue with the chain of the last bundle in this chain
                preloadChain(chain[chain.length - 1].replace(".zip", ""));
            }
        }
    }

    public static boolean isPreloading(String id) {
        if (!isInitialized()) {
            initialize(false);
        }
        return preloadingBundles.containsKey(id);
    }

    /**
     * True when the bundle is not in the history list from earlier sessions.
     */
    public static boolean isNotPending(String id) {
        return !pendingBundles.contains(id);
    }

    /**
     * id is the path-style name used for the request and file paths; bundleName is the '_' key
     * used in every map. Up to three tries, 3 s apart: get the bundle info (url, checksum,
     * filesize, optional dependencies) unless val supplies it, download into assets_bundles/,
     * verify MD5, unzip, then switch the game view if one was registered. Failure codes reported:
     * 3 no network, 2 tries used up, 1 unzip failed, 4 exception or unresolved foreground wait.
     */
    public static void downloadWithRetries(String id, final String bundleName, boolean silentMode, JsonValue val) {
        int max = 3;
        String downloadFailedReason = "";
        boolean displayError = false;
        retry:
        while (max > 0) {
            boolean handled = false;
            try {
                // Offline tries are spent waiting; only the last one reports reason 3 and clears
                // the preloading flag.
                if (!PlatformService.isDesktop() && !Utility.isNetworkConnected()) {
                    if (max <= 1) {
                        if (Debug.enabled)
                            System.out.println("[ABM-E] Max tries over..no internet" + bundleName + " is On bg " + silentMode + " TID " + Thread.currentThread().getId());
                        if (!silentMode) {
                            reportDownloadFailure(bundleName, 3, "");
                        }
                        removePreloading(bundleName);
                        downloadFailedReason = "noInternet";
                        break;
                    }
                } else {
                    String response = null;
                    JsonValue info;
                    if (val == null) {
                        // Mobile sends the shared user parameters; desktop builds package, app
                        // version and the client's extra parameters by hand. Both then add
                        // bundleName=id.zip.
                        String packageParam = "&packageName=" + getPackageName();
                        String dataE;
                        if (!PlatformService.isDesktop()) {
                            // add user information
                            dataE = Utility.buildQueryString(Utility.getParams(true));
                        } else {
                            dataE = packageParam + "&appVersion=" + Utility.getAppVersion();
                            HashMap h = ExtensionGDX.clientInterface.getExtraRequestParams();
                            if (h != null) {
                                for (Map.Entry entry : (Set<Map.Entry>) h.entrySet()) {
                                    dataE = dataE + "&" + (String) entry.getKey() + "=" + (String) entry.getValue();
                                }
                            }
                        }
                        dataE = dataE + "&bundleName=" + id + ".zip";
                        int timeout = AppInitializeConfig.getInstance().getAssetBundleManagerTimeout();
                        if (Debug.enabled)
                            System.out.println("[ABM-E] " + id + " :: Contacting Server: https://bundles.example/RemoteAssets/getAssetBundle.php");
                        if (Debug.enabled)
                            System.out.println("[ABM-E] Waiting For Server Response.. timeout is " + timeout + "ms");
                        long time = PlatformService.getTimeMillis();
                        response = new PlatformService().httpRequest("https://bundles.example/RemoteAssets/getAssetBundle.php", dataE, timeout);
                        // A null reply leaves info null, which skips the download and uses up the
                        // try.
                        info = response != null ? new JsonReader().parse(response) : null;
                        if (Debug.enabled)
                            System.out.println("[ABM-E] " + id + " server Response timeTaken: " + (PlatformService.getTimeMillis() - time));
                        if (Debug.enabled)
                            System.out.println("[ABM-E] RESPONSE: " + response);
                    } else {
                        // Supplied info is reused on every retry without a new request.
                        info = val;
                    }

                    if (info != null) {
                        final String downloadUrl = info.getString("url");
                        String checksum = info.getString("checksum");
                        long size = info.getLong("filesize");
                        // preload dependencies first, if any
                        if (info.has("dependencies")) {
                            JsonValue array = info.get("dependencies");
                            for (int i = 0; i < array.size; i++) {
                                String dependency = array.getString(i);
                                if (!preloadBundle(dependency, silentMode, false)) {
                                    if (Debug.enabled)
                                        System.out.println("[ABM-E] Dependency not preloaded: " + dependency);
                                    // A failed dependency abandons every remaining try for this
                                    // bundle, without reporting. Its preloading entry is cleared
                                    // so that a later request can start it again.
                                    removePreloading(bundleName);
                                    break retry;
                                }
                            }
                        }
                        // On web this lets one download, checksum and unzip run at a time, with
                        // background callers waiting behind foreground ones; the finally below
                        // releases it on every path.
                        boolean gateAcquired = acquireDownloadGate(id, silentMode);
                        try {
                            // partCount 3 is set only for foreground downloads; background ones
                            // keep the 1 given to the constructor.
                            FileDownloader d = new FileDownloader(1);
                            if (!silentMode) {
                                d.partCount = 3;
                            }
                            downloaders.put(bundleName, d); // kept to be able to cancel the download
                            resetMemoryProbe("00.pre-download " + id, size);
                            final FileHandle fileHandle = Gdx.files.local("assets_bundles/" + id + ".zip");
                            d.downloadFile(id, downloadUrl, fileHandle, size, silentMode);
                            FileHandle zipFile = Gdx.files.local("assets_bundles/" + id + ".zip");
                            logMemoryProbe("04.download-returned", size);

                            // A checksum that cannot be computed counts as a mismatch.
                            boolean checksumMatched = false;
                            try {
                                String downloadedChecksum = computeChecksum(zipFile);
                                checksumMatched = downloadedChecksum != null && downloadedChecksum.equals(checksum);
                            } catch (GdxRuntimeException e) {
                                e.printStackTrace();
                            }

                            // A mismatch deletes the archive and clears the preloading flag, then
                            // falls through to the try accounting below, which on the last try
                            // reports reason 2.
                            if (!checksumMatched) {
                                if (Debug.enabled)
                                    System.out.println("[ABM-E] Incorrect bundle checksum: " + computeChecksum(zipFile) + " :" + id);
                                deleteFileAsync(zipFile);
                                removePreloading(bundleName);
                            } else if (zipFile.exists() || hasCachedBytes(zipFile.path())) {
                                if (Debug.enabled)
                                    System.out.println("[ABM-E] Asset bundle found in remote storage: " + id);
                                if (unzipBundle(zipFile, Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/", bundleName)) {
                                    onBundleExtracted(bundleName, checksum);
                                    notifyListeners(bundleName);
                                    // The archive is no longer needed once it has been extracted.
                                    deleteFileAsync(zipFile);
                                    // A successful unzip only counts as handled when a game view
                                    // was registered for the bundle; otherwise the reason stays
                                    // "noViewToSet", and a foreground caller that joined is
                                    // dropped so the failure path below is skipped.
                                    if (gameViewIds.get(bundleName) != null) {
                                        final int gameView = (Integer) gameViewIds.get(bundleName);
                                        // The view is switched for a foreground download, or for a
                                        // background one a foreground caller joined. The switch is
                                        // posted to the render thread, where the previous view is
                                        // deallocated and every downloader cancelled before
                                        // setGameView.
                                        if (gameView != -1 && (!silentMode || foregroundBundles.containsKey(bundleName))) {
                                            if (Debug.enabled)
                                                System.out.println("[ABM-E] Setting gameView:" + gameView);
                                            ExtensionGDX.clientInterface.prepareGameViewChange();
                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    GameViewInterface prevGameViewInterface = (GameViewInterface) gameViews.get(bundleName);
                                                    try {
                                                        if (prevGameViewInterface != null) {
                                                            prevGameViewInterface.deallocate();
                                                        }
                                                        gameViews.remove(bundleName);
                                                        cancelDownloaders("");
                                                        downloaders.remove(bundleName);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    ExtensionGDX.clientInterface.setGameView(gameView);
                                                }
                                            });
                                        }
                                        handled = true;
                                        foregroundBundles.remove(bundleName);
                                        gameViewIds.remove(bundleName);
                                        downloadFailedReason = "unzipSuccess";
                                        displayError = true;
                                    } else {
                                        downloadFailedReason = "noViewToSet";
                                        foregroundBundles.remove(bundleName);
                                    }
                                } else {
                                    // A failed unzip ends the tries at once: the archive is
                                    // deleted and, in the foreground, reason 1 is reported.
                                    handled = true;
                                    deleteFileAsync(zipFile);
                                    removePreloading(bundleName);
                                    if (Debug.enabled)
                                        System.out.println("[ABM-E] unzip failed.." + bundleName + " is On bg " + silentMode);
                                    if (!silentMode) {
                                        reportDownloadFailure(bundleName, 1, "");
                                    }
                                    downloaders.remove(bundleName);
                                    downloadFailedReason = "unzipFailed";
                                    displayError = true;
                                }
                                // Any unzip result ends the retry loop; only a missing archive or
                                // a failed checksum goes on to another try.
                                break retry;
                            }
                        } finally {
                            releaseDownloadGate(gateAcquired);
                        }
                    }
                    // A reply that did not lead to an unzip on the last try reports reason 2 with
                    // the raw reply text.
                    if (max <= 1) {
                        if (Debug.enabled)
                            System.out.println("[ABM-E] Max tries over..but internet is connected" + bundleName + " is On bg " + silentMode);
                        if (!silentMode) {
                            reportDownloadFailure(bundleName, 2, "serverResponse_" + response);
                        }
                        removePreloading(bundleName);
                        downloadFailedReason = "triesOver";
                        break;
                    }
                }
                if (Debug.enabled)
                    System.out.println("[ABM-E] Current Try " + max + " over.." + bundleName + " is On bg " + silentMode + " TID " + Thread.currentThread().getId());
                max--;
                PlatformService.sleepThread(3000);

            } catch (Exception e) {
                // Any exception ends every remaining try. Foreground callers get reason 4 here;
                // for background ones displayError keeps whether the outcome had already been
                // handled.
                removePreloading(bundleName);
                if (!silentMode) {
                    reportDownloadFailure(bundleName, 4, "");
                    displayError = true;
                } else {
                    displayError = handled;
                }
                e.printStackTrace();
                downloadFailedReason = "exception";
                break;
            }
        }

        // A caller still listed as foreground whose outcome did not set displayError has its
        // downloader cancelled and gets reason 4 carrying the last reason, such as 'triesOver',
        // 'noInternet' or 'noViewToSet'.
        if (foregroundBundles.containsKey(bundleName) && !displayError) {
            cancelDownloaders(bundleName);
            downloaders.remove(bundleName);
            foregroundBundles.remove(bundleName);
            reportDownloadFailure(bundleName, 4, downloadFailedReason);
        }
    }

    /**
     * Converts bytes to MB rounded to three decimals: 1572864 gives 1.5 and 1000000 gives 0.954.
     */
    public static float toMegabytes(long value) {
        return (float) (Math.round(value / 1048576.0 * 1000.0) / 1000.0);
    }

    public static void preloadChained(String id, boolean silentMode, boolean useThread) {
        preloadIfAbsent(id, silentMode, useThread, null);
    }

    /**
     * A preloaded bundle skips the call entirely; one still in progress reaches preloadBundle,
     * where a foreground caller joins it.
     */
    public static void preloadIfAbsent(String id, boolean silentMode, boolean useThread, JsonValue val) {
        if (!isPreloaded(id)) {
            preloadBundle(id, silentMode, useThread, val);
        }
    }

    /**
     * Cancels the downloaders (see cancelDownloaders), then lets at most one dialog be scheduled
     * at a time: errorDialogAllowed is cleared here and restored by showDownloadError. mockStore
     * bundles never show a dialog.
     */
    public static void reportDownloadFailure(String bundle, int reason, String details) {
        cancelDownloaders(bundle);
        if (!bundle.contains("mockStore") && errorDialogAllowed) {
            errorDialogAllowed = false;
            showDownloadError(bundle, reason, details);
        }
    }

    /**
     * Truncates to one decimal without rounding: 1572864 gives '1.5' and 1100000 gives '1.0';
     * negative values, such as an unknown reading, give 'n/a'.
     */
    public static String formatMb(long bytes) {
        if (bytes < 0L) {
            return "n/a";
        }
        long tenths = bytes * 10L / 1048576L;
        return tenths / 10L + "." + tenths % 10L;
    }

    public static boolean checkBundle(String fileName) {
        return checkBundle(fileName, null);
    }

    public static boolean checkBundle(String fileName, HashMap h) {
        return checkBundle(fileName, h, null);
    }

    /**
     * Returns true if the file is missing.
     */
    public static boolean checkBundle(String fileName, HashMap debugInfo, JsonValue val) {
        if (!isInitialized()) {
            initialize(false);
        }
        // Paths inside a bundle, unless ZipUtils excludes them, are answered by
        // ensureBundleAvailable, which also records the access and queues chain downloads.
        String bundleName = mapToBundleName(fileName);
        if (bundleName != null && !ZipUtils.isExcluded(fileName)) {
            return ensureBundleAvailable(bundleName, val);
        }

        FileHandle fileHandle = Gdx.files.internal(fileName);
        if (fileHandle.exists()) {
            synchronized (fileLock) {
                // The cache is cleared whole once it holds more than 150 paths, which bounds its
                // size without tracking age.
                if (fileExistsCache.size() > 150) {
                    fileExistsCache.clear();
                }
                fileExistsCache.put(fileHandle.path(), Boolean.TRUE);
            }
            return false;
        }
        if (Debug.enabled)
            System.out.println("[ABM-E] This file is missing from bundles please add it: " + fileName);
        if (debugInfo != null) {
            debugInfo.put("fileNotFound", "true");
        }
        return true;
    }

    /**
     * Picks where a file is read from. A preloaded bundle whose stored value differs from its
     * default-list checksum, or has none, is read from the extracted folder when that file exists.
     * Otherwise the internal file is used if checkBundle cached it as present or it exists now; on
     * web, a path in no bundle is also returned internally unchecked. The fallback is the
     * extracted path, even if that file is missing.
     */
    public static FileHandle resolveBundleFile(String filePath) {
        if (!isInitialized()) {
            initialize(false);
        }

        String id = mapToBundleName(filePath);
        if (id != null && isPreloaded(id)) {
            try {
                // Any exception in this comparison is treated like a changed checksum.
                if (!((String) preloadedBundles.get(id)).equals((String) expectedChecksums.get(id))) {
                    FileHandle extractedFile = Gdx.files.local("assets_bundles_extracted/" + filePath);
                    if (extractedFile.exists()) {
                        return extractedFile;
                    }
                }
            } catch (Exception e) {
                FileHandle extractedFile = Gdx.files.local("assets_bundles_extracted/" + filePath);
                if (extractedFile.exists()) {
                    return extractedFile;
                }
            }
        }

        FileHandle fileHandle = Gdx.files.internal(filePath);
        Boolean fileExists;
        synchronized (fileLock) {
            fileExists = fileExistsCache == null ? null : (Boolean) fileExistsCache.get(fileHandle.path());
        }
        if ((fileExists != null ? fileExists.booleanValue() : fileHandle.exists()) || (id == null && PlatformService.isWebGL())) {
            return fileHandle;
        }
        // reading fonts and text files from extracted folder
        return Gdx.files.local("assets_bundles_extracted/" + filePath);
    }

    /**
     * Rebuilds accessBuffer from the saved comma list, dropping duplicates and keeping order; an
     * empty value loads as one empty name.
     */
    public static void loadAccessBuffer() {
        try {
            accessBuffer = new ArrayList();
            String data = readPref("access_buffer", "");
            if (data != null) {
                String[] names = data.replace(" ", "").split(",");
                for (int i = 0; i < names.length; i++) {
                    if (!accessBuffer.contains(names[i])) {
                        accessBuffer.add(names[i]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when IAP is initialized. A new thread waits for initComplete, stopping if the
     * activity is gone, then seeds the first background preload; a non-null but empty chain map
     * skips all of this.
     */
    public static void startBackgroundPreload() {
        if (!IAP.isInitialized()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bundleChains == null || bundleChains.size() != 0) {
                    while (!initComplete && ExtensionManager.activity != null) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        seedAccessBufferFromDefaults();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Desktop reads the config store; other platforms read the non-cloud preferences file.
     */
    public static String readPref(String key, String defaultValue) {
        if (PlatformService.isDesktop()) {
            return ExtensionGDX.getConfigValue(key, defaultValue);
        }
        return Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", key, defaultValue);
    }

    /**
     * Rebuilds deleteBuffer from the saved comma list, dropping duplicates.
     */
    public static void loadDeleteBuffer() {
        try {
            deleteBuffer = new ArrayList();
            String data = readPref("delete_buffer", "");
            if (data != null) {
                String[] names = data.replace(" ", "").split(",");
                for (int i = 0; i < names.length; i++) {
                    if (!deleteBuffer.contains(names[i])) {
                        deleteBuffer.add(names[i]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only names that pass addToPendingQueue's remote-bundle filter are kept.
     */
    public static void loadPendingBundles() {
        try {
            String data = readPref(bundleHistoryKey, "");
            if (data != null) {
                String[] names = data.replace(" ", "").split(",");
                for (int i = 0; i < names.length; i++) {
                    addToPendingQueue(names[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always starts a fresh ledger; only web reads the saved 'key,bytes|...' text, skipping
     * entries that fail to parse.
     */
    public static void loadExtractedSizes() {
        extractedBundleSizes = new DictionaryKeyValueConcurrent();
        if (PlatformService.isWebGL()) {
            try {
                String data = readPref("extracted_bundle_sizes", "");
                if (data != null && !data.isEmpty()) {
                    String[] entries = GameManagerUtility.splitBy(data, "\\|");
                    for (int i = 0; i < entries.length; i++) {
                        String[] parts = GameManagerUtility.splitBy(entries[i], ",");
                        if (parts.length >= 2) {
                            try {
                                extractedBundleSizes.put(parts[0], Long.parseLong(parts[1].trim()));
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getPackageName() {
        return Utility.getPackageName();
    }

    public static boolean isInitializedFlag() {
        return initialized;
    }

    public static void setDownloadBufferLimit(int sizeInMb) {
        downloadBufferLimitMb = clampWebBudget(sizeInMb, "downloadBuffer");
    }

    public static void setDownloadBufferLimitSubscriber(int sizeInMb) {
        downloadBufferLimitSubscriberMb = clampWebBudget(sizeInMb, "downloadBufferSubscriber");
    }

    public static void setPlayedBufferLimit(int sizeInMb) {
        playedBufferLimitMb = clampWebBudget(sizeInMb, "playedBuffer");
    }

    public static void setPlayedBufferLimitSubscriber(int sizeInMb) {
        playedBufferLimitSubscriberMb = clampWebBudget(sizeInMb, "playedBufferSubscriber");
    }

    /**
     * On web these budgets measure heap, so values above 64 MB are cut to 64: 250 becomes 64.
     * Other platforms keep the value.
     */
    public static int clampWebBudget(int sizeInMb, String name) {
        if (PlatformService.isWebGL() && sizeInMb > 64) {
            Debug.log("[ABM-E] web budget clamp: " + name + " " + sizeInMb + "MB -> 64MB (this budget is HEAP on web, not disk)");
            return 64;
        }
        return sizeInMb;
    }

    /**
     * Start pre-loading assets in background
     */
    public static void startPreloading() {
        // Chains are built before any waiting, so ensureBundleAvailable can use them straight
        // away; buildBundleChains reads the name arrays, so initialize must have run.
        buildBundleChains(null);
        startBackgroundPreload();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList pendings = new ArrayList();
                try {
                    // wait for remote data to be updated
                    while (!ready || !isInitialized() || !RemoteConfigManager.isInitialized()) {
                        PlatformService.sleepThread(100);
                    }
                    ArrayList updated = new ArrayList();
                    // Bundles not seen in earlier sessions are fetched now. A bundle from the
                    // history is refetched only if it was played, not deleted, and is no longer
                    // preloaded, which is the state updateChecksums leaves after a checksum
                    // change.
                    for (int i = 0; i < remoteBundleNames.length; i++) {
                        String bundleName = remoteBundleNames[i].replace(".zip", "");
                        if (isNotPending(bundleName)) {
                            if (!preloadAndCheck(bundleName, true)) {
                                pendings.add(bundleName);
                            }
                        } else if (!deleteBuffer.contains(bundleName) && accessBuffer.contains(bundleName) && !isPreloaded(bundleName)) {
                            updated.add(bundleName);
                        }
                    }
                    if (updated.size() != 0) {
                        int cacnt;
                        try {
                            cacnt = Integer.parseInt(Storage.getString("checksum_changed_preload_count", "3"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            cacnt = 3;
                        }
                        // Looks at the most recent cacnt entries of the access buffer (3 unless
                        // storage holds another number) and refetches those that changed; the
                        // count is of entries examined, not of downloads.
                        for (int k = accessBuffer.size() - 1, y = 0; k >= 0 && y < cacnt; y++, k--) {
                            String bundle = (String) accessBuffer.get(k);
                            if (updated.contains((String) accessBuffer.get(k)) && !preloadAndCheck(bundle, true)) {
                                pendings.add(bundle);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Failed bundles are retried head first, one per timer tick, until all succeed or
                // maxTries (from remote config, default 9999) is used up; the loop spins between
                // ticks.
                if (pendings.size() > 0) {
                    Timer resetTimer = new Timer(1.0F);
                    resetTimer.start();
                    int maxTries = 9999;
                    try {
                        maxTries = Integer.parseInt(RemoteConfigManager.getValue("max_offline_preload_tries"));
                    } catch (Exception ex) {
                    }

                    while (pendings.size() > 0 && maxTries > 0) {
                        if (resetTimer.update()) {
                            maxTries--;
                            String bundle = (String) pendings.get(0);
                            if (preloadAndCheck(bundle, true)) {
                                pendings.remove(bundle);
                            }
                        }
                    }
                }
            }
        });
        t.start();
    }

    public static float getDownloadBufferLimit() {
        float ret;
        if (IAP.isInitialized()) {
            ret = downloadBufferLimitSubscriberMb;
        } else {
            ret = downloadBufferLimitMb;
        }
        return ret;
    }

    /**
     * Returns true when the bundle is missing and a download was arranged, false when it is
     * present or its chain is already in progress. The access is recorded first, and in both cases
     * a preload of the bundles after it is queued on chainExecutor.
     */
    public static boolean ensureBundleAvailable(final String bundleName, JsonValue value) {
        setAccessBuffer(bundleName);

        // Example: key 'Scene_Level_3' is looked for at 'Scene_Level/3', since '_' becomes '/' and
        // 'Scene/' is turned back into 'Scene_'.
        if (!(Gdx.files.local("assets_bundles_extracted/" + bundleName.replace("_", "/").replace("Scene/", "Scene_"))).exists() && isPreloaded(bundleName)) {
            // extracted files are missing: drop the preloaded entry unless the checksum is the expected one
            if (expectedChecksums.containsKey(bundleName)) {
                try {
                    if (!((String) preloadedBundles.get(bundleName)).equals((String) expectedChecksums.get(bundleName))) {
                        persistPreloadedState(bundleName);
                    }
                } catch (Exception e) {
                    persistPreloadedState(bundleName);
                }
            } else {
                persistPreloadedState(bundleName);
            }
        }
        if (!isPreloaded(bundleName)) {
            // A waiting game view id is attached to this first missing bundle, then cleared to -1
            // once the client has been told.
            if (pendingGameViewId != -1) {
                registerGameView(bundleName, pendingGameViewId, ExtensionGDX.clientInterface.getCurrentGameView(), true, value);
                pendingGameViewId = -1;
                ExtensionGDX.clientInterface.onPendingGameViewRegistered();
            } else {
                registerGameView(bundleName, -1, null, true, value);
            }
            // Checked here and again inside the task, since the task may run after another one for
            // the same bundle has started.
            if (chainingBundles.containsKey(bundleName)) {
                if (Debug.enabled) System.out.println("[ABM-E]-[DOUBLE_BUFFER] skipping chained download since its already in progress");
                return false;
            }
            // The chain starts after this bundle; the missing bundle itself is fetched by
            // registerGameView's threaded preload.
            chainExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (chainingBundles.containsKey(bundleName)) {
                            if (Debug.enabled) System.out.println("[ABM-E]-[DOUBLE_BUFFER] skipping chained download since its already in progress");
                            return;
                        }
                        chainingBundles.put(bundleName, "");
                        try {
                            preloadChain(bundleName);
                        } finally {
                            chainingBundles.remove(bundleName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        }
        if (chainingBundles.containsKey(bundleName)) {
            if (Debug.enabled)
                System.out.println("[ABM-E]-[DOUBLE_BUFFER] skipping chained download since its already in progress");
            return false;
        }
        chainExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (chainingBundles.containsKey(bundleName)) {
                        if (Debug.enabled) System.out.println("[ABM-E]-[DOUBLE_BUFFER] skipping chained download since its already in progress");
                        return;
                    }
                    chainingBundles.put(bundleName, "");
                    try {
                        preloadChain(bundleName);
                    } finally {
                        chainingBundles.remove(bundleName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return false;
    }

    /**
     * Orders secondary names first, then primary ones, and gives each name the next names as its
     * chain, up to maxChainLength. Example with 12 names and a limit of 10: the first gets 10, the
     * eighth gets 4, the last an empty array. A name containing excluded gets no chain of its own
     * but still appears in others'. Keys and entries are interned 'name.zip' strings with '/'
     * turned into '_'.
     */
    public static void buildBundleChains(String excluded) {
        String[] all = new String[primaryBundleNames.length + secondaryBundleNames.length];
        java.util.ArrayList list = new java.util.ArrayList();
        list.addAll(Arrays.asList(secondaryBundleNames));
        list.addAll(Arrays.asList(primaryBundleNames));
        String[] names = (String[]) list.toArray(all);
        for (int i = 0; i < names.length; i++) {
            String name = names[i].replace("/", "_");
            int chainLength = maxChainLength;
            if (names.length - i - 1 <= chainLength) {
                chainLength = names.length - i - 1;
            }
            // the chain of a bundle is the bundles that follow it
            String[] chain = new String[chainLength];
            for (int k = 1; k <= maxChainLength; k++) {
                if (i + k >= names.length) {
                    break;
                }
                try {
                    chain[k - 1] = (names[i + k].replace("/", "_") + ".zip").intern();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (excluded == null || !name.contains(excluded)) {
                bundleChains.put((name + ".zip").intern(), chain);
            }
        }
    }

    /**
     * Web sums the size ledger; other platforms measure the disk through ExtensionManager. Both
     * return MB.
     */
    public static float getTotalExtractedSize() {
        if (PlatformService.isWebGL()) {
            long sum = 0;
            if (extractedBundleSizes != null) {
                Object[] sizes = extractedBundleSizes.values();
                for (int a = 0; a < sizes.length; a++) {
                    Object v = sizes[a];
                    if (v != null) sum += (Long) v;
                }
            }
            return toMegabytes(sum);
        }
        return ExtensionManager.getAssetBundlesExtractedMb(ExtensionManager.getContext());
    }

    /**
     * Runs only while nothing has been saved under access_buffer. Preloads the last accessed
     * bundle, or the first primary one when none is stored, then walks its chain.
     */
    public static void seedAccessBufferFromDefaults() {
        if (!readPref("access_buffer", "").equals("")) {
            return;
        }
        if (Storage.getString("lastAccessBundle", "").equals("")) {
            preloadInBackground(primaryBundleNames[0].replace("/", "_"));
            preloadChain(primaryBundleNames[0].replace("/", "_"));
        } else {
            preloadInBackground(Storage.getString("lastAccessBundle", ""));
            preloadChain(Storage.getString("lastAccessBundle", ""));
        }
    }

    /**
     * Copies a config value into the non-cloud preferences when it is set and differs from
     * defaultValue, and tells the client about the key.
     */
    public static void migratePref(String key, String defaultValue) {
        String v = ExtensionGDX.getConfigValue(key, defaultValue);
        if (v != null && !v.equals(defaultValue)) {
            Utility.putPrefString("com.taltavik.non_cloud_prefs", key, v);
            ExtensionGDX.notifyClient(key);
        }
    }

    /**
     * Bytes of a file, or of every file under a directory, counted recursively; missing paths and
     * unreadable directories count as 0.
     */
    public static long computeFileSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            return size;
        }
        if (file.isFile()) {
            size = file.length();
        } else {
            File[] childfiles = file.listFiles();
            if (childfiles == null) {
                return size;
            }
            for (int i = 0; i < childfiles.length; i++) {
                size += computeFileSize(childfiles[i]);
            }
        }

        return size;
    }

    /**
     * Removes a bundle's extracted folder, retrying up to 10 times 5 ms apart while it still
     * exists. The preloaded entry is dropped unless its value equals the default-list checksum, in
     * which case it stays preloaded from internal assets. Saving the map and adding to the delete
     * buffer are posted to the render thread.
     */
    public static void deleteBundleFiles(final String bundleName) {
        try {
            long deleteStartTime = System.currentTimeMillis();
            final FileHandle extractedTemp = Gdx.files.local("assets_bundles_extracted/" + bundleName.replace("_", "/"));
            int count = 0;
            while (extractedTemp.exists() && count < 10) {
                count++;
                PlatformService.sleepThread(5);
                if (Debug.enabled)
                    System.out.println("[ABM-E] Deleting: " + bundleName);
                extractedTemp.deleteDirectory();
            }
            long deleteEndTime = System.currentTimeMillis();
            if (Debug.enabled)
                System.out.println("[ABM-E] Deletion: Took " + (deleteEndTime - deleteStartTime) + " For Bundle " + bundleName);

            try {
                String downloadChecksum = (String) preloadedBundles.get(bundleName);
                String expectedChecksum = (String) expectedChecksums.get(bundleName);
                if (downloadChecksum == null || !downloadChecksum.equals(expectedChecksum)) {
                    removePreloadedEntry(bundleName);
                }
            } catch (Exception e) {
                removePreloadedEntry(bundleName);
            }

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    persistPreloadedMap();
                    addToDelete(bundleName);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Web only: removes ledger entries for bundles that are no longer preloaded and saves once if
     * any was removed.
     */
    public static void dropStaleSizes() {
        if (!PlatformService.isWebGL() || extractedBundleSizes == null) return;
        try {
            Object[] keys = extractedBundleSizes.keys();
            boolean changed = false;
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                if (preloadedBundles.containsKey(key)) continue;
                extractedBundleSizes.remove(key);
                if (Debug.enabled) System.out.println("[ABM-E] size ledger: dropped stale entry " + key);
                changed = true;
            }
            if (changed) persistExtractedSizes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the ledger after every update so it survives a reload.
     */
    public static void recordExtractedSize(String bundle, long size) {
        if (PlatformService.isWebGL() && bundle != null && extractedBundleSizes != null) {
            extractedBundleSizes.put(bundle, size);
            persistExtractedSizes();
        }
    }

    /**
     * Saves only when an entry was actually removed.
     */
    public static void removeSizeEntry(String bundle) {
        if (PlatformService.isWebGL() && bundle != null && extractedBundleSizes != null && extractedBundleSizes.remove(bundle) != null) {
            persistExtractedSizes();
        }
    }

    /**
     * Asks the client to prepare a view change; then, on the render thread, tells it the download
     * failed, shows a dialog and logs a downloadFailed event with reason, bundle and details.
     * Details 'exception' show the general error dialog; anything else shows the connection
     * dialog.
     */
    public static void showDownloadError(final String bundle, final int reason, final String details) {
        if (Debug.enabled)
            System.out.println("[ABM-E] Setting gameView:Menu View");
        ExtensionGDX.clientInterface.prepareGameViewChange();
        GameViewInterface currentView = ExtensionGDX.clientInterface.getCurrentGameView();
        int menuView = ExtensionGDX.clientInterface.getMenuGameViewId();
        // Nothing is shown when the menu view is already current, and errorDialogAllowed is
        // restored so a later failure can still show a dialog.
        if (currentView != null && currentView.getViewType() == menuView) {
            errorDialogAllowed = true;
            return;
        }
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ExtensionGDX.clientInterface.onBundleDownloadFailed();
                errorDialogAllowed = true;
                if (details.equals("exception")) {
                    ExtensionGDX.clientInterface.showDialogBox("Error",
                            "You seem to have encountered an error, please contact us at support@studio.example",
                            true, new DialogBoxButtonInfo("Ok"));
                } else {
                    ExtensionGDX.clientInterface.showDialogBox("No Internet Connection",
                            "Please check your internet connection and try again later. ", true,
                            new DialogBoxButtonInfo("Ok"));
                }
                DictionaryKeyValue value = new DictionaryKeyValue();
                value.put("reason", reason);
                value.put("bundle", bundle);
                value.put("details", details);
                AnalyticsManager.logEvent("downloadFailed", value, false);
            }
        });
    }

    /**
     * Null listeners are ignored; the list is created on first use.
     */
    public static void addListener(AssetBundleManagerListner listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(listener);
    }

    public static void removeListener(AssetBundleManagerListner listener) {
        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Starts preloading at once if initialize has finished; otherwise a named thread polls every
     * 100 ms and gives up after 60000 ms (600 polls), leaving chaining off.
     */
    public static void startDelayedPreloading() {
        if (initComplete) {
            startPreloading();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long slept = 0;
                while (!initComplete) {
                    if (slept >= 60000L) {
                        Debug.log("[ABM-E]-[DOUBLE_BUFFER][CHAINING] gave up waiting for ABM init after " + slept + "ms, makeChain() skipped, chaining is off for this session");
                        return;
                    }
                    PlatformService.sleepThread(100);
                    slept += 100;
                }
                startPreloading();
            }
        }, "abm-delayedPreloading").start();
    }

    public static void preloadInBackground(final String bundle) {
        // Only one preload thread runs at a time: when it is done it posts back to the main
        // thread, which removes it from pendingQueue and starts the next queued one.
        final Runnable preloadRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isPreloaded(bundle)) {
                        preloadAndCheck(bundle, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Exceptions are caught above, so this post always happens and the queue keeps
                // moving after a failed preload.
                final Runnable finished = this;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        pendingQueue.remove(finished);
                        if (pendingQueue.size() > 0) {
                            new Thread((Runnable) pendingQueue.get(0)).start();
                        }
                    }
                });
            }
        };
        // An empty queue means no preload is running, so this one starts at once; otherwise it
        // waits its turn.
        pendingQueue.add(preloadRunnable);
        if (pendingQueue.size() == 1) {
            new Thread(preloadRunnable).start();
        }
    }

    /**
     * Called when a bundle is extracted again, so it is no longer treated as deleted.
     */
    public static void removeFromDeleteBuffer(String bundle) {
        try {
            deleteBuffer.remove(bundle);
            savePreference("delete_buffer", deleteBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void evictBundles() {
        evictBundlesAsync();
    }

    /**
     * Drops the entry and its web size; a '-999' marker is kept so the bundle is still pinned if
     * it comes back.
     */
    public static void removePreloadedEntry(String bundle) {
        preloadedBundles.remove(bundle);
        removeSizeEntry(bundle);
        if (!"-999".equals((String) preloadMarkers.get(bundle))) preloadMarkers.remove(bundle);
    }

    public static void removePreloading(String bundle) {
        preloadingBundles.remove(bundle);
    }

    /**
     * Cached bytes are dropped at once. The file is deleted on deleteExecutor, which sleeps 3 s
     * before each attempt and tries up to 10 times while the file exists, so an existing file
     * lingers for at least 3 s.
     */
    public static void deleteFileAsync(final FileHandle file) {
        dropCachedBytes(file.path());
        deleteExecutor.submit(new Runnable() {
            @Override
            public void run() {
                int tries = 0;
                while (file.exists() && tries < 10) {
                    tries++;
                    PlatformService.sleepThread(3000);
                    file.delete();
                }
                if (Debug.enabled)
                    System.out.println("[ABM-E] MAX TRIES = " + tries + " " + file.path());
            }
        });
    }

    /**
     * Drops the bundle, then saves the map in the same format as saveDoubleBuffer; used when a
     * bundle's extracted files are found missing.
     */
    public static void persistPreloadedState(String bundle) {
        removePreloadedEntry(bundle);
        Object[] nameObjs = preloadedBundles.keys();
        Object[] valueObjs = preloadedBundles.values();
        String data = "";
        for (int i = 0; i < nameObjs.length; i++) {
            String value = "";
            if (i < valueObjs.length) {
                value = valueObjs[i].toString();
            }
            String marker = (String) preloadMarkers.getOrDefault(nameObjs[i].toString(), "0");
            data += nameObjs[i] + "," + value + "," + marker + "|";
        }
        if (data.length() == 0) {
            savePreference(doubleBufferKey, "");
            return;
        }
        data = data.substring(0, data.length() - 1);
        savePreference(doubleBufferKey, data);
    }

    // Removes least recently accessed bundles until the access buffer fits the played-buffer limit.
    public static void evictBundlesAsync() {
        bufferExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (Debug.enabled) {
                    System.out.println("[ABM-E]-[DOUBLE_BUFFER][DELETE] Delete Operation - Access Buffer " + accessBuffer);
                    try {
                        Object[] nameObjs = preloadedBundles.keys();
                        ArrayList downloadBuffer = new ArrayList();
                        for (int i = 0; i < nameObjs.length; i++) {
                            downloadBuffer.add((String) nameObjs[i]);
                        }
                        downloadBuffer.items.removeAll(accessBuffer.items);
                        System.out.println("[ABM-E]-[DOUBLE_BUFFER][DELETE] Delete Operation - Download Buffer " + downloadBuffer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                DictionaryKeyValue sizes = new DictionaryKeyValue();
                float accessSize = computeAccessBufferSize(accessBuffer, sizes);
                float extractedSize = getTotalExtractedSize();
                float downloadSize = extractedSize - accessSize;
                if (Debug.enabled) {
                    System.out.println("[ABM-E]-[DOUBLE_BUFFER][DELETE] access_buffer_size = " + accessSize
                            + ", download_buffer_size = " + downloadSize + " ,assets_bundles_extracted_size = " + extractedSize);
                }
                // Deletes from the front, the least recently played, while the played size exceeds
                // the limit, and never the last entry, the bundle in use. Example: limit 150 with
                // A 80, B 60 and C 40 (180 MB) deletes A and stops at 100 MB.
                float limit = getPlayedLimitForPlan();
                ArrayList deleted = new ArrayList();
                ArrayList remaining = new ArrayList(accessBuffer);
                for (int i = 0; i < accessBuffer.size() && accessSize > limit; i++) {
                    if (i == accessBuffer.size() - 1) {
                        System.out.println("[ABM-E] LRU: refusing to evict in-use bundle "
                                + (String) accessBuffer.get(i) + " \u2014 it alone is " + accessSize + "MB against a "
                                + limit + "MB budget. Cache left over budget.");
                        break;
                    }
                    String bundle = (String) accessBuffer.get(i);
                    if (!protectedBundles.containsKey(bundle) && !bundle.equals("")) {
                        if (Debug.enabled) {
                            System.out.println("[ABM-E] Proceed To delete " + bundle + " ,currentSize =" + accessSize + " max size " + limit);
                        }
                        if (!bundle.isEmpty() && !protectedBundles.containsKey(bundle)) {
                            deleteBundleFiles(bundle);
                            // A bundle that deleteBundleFiles left preloaded, because of its
                            // default-list checksum, is not counted as deleted and stays in the
                            // buffer.
                            if (!isPreloaded(bundle)) {
                                deleted.add(bundle);
                                remaining.remove(bundle);
                            } else {
                                bundle = null;
                            }
                        } else {
                            bundle = null;
                        }
                        // Recomputed from the byte sizes measured above, so no disk scan is
                        // repeated.
                        accessSize = sumBufferSize(remaining, sizes);
                        if (bundle != null) {
                            try {
                                DictionaryKeyValue event = new DictionaryKeyValue();
                                event.put("bundleName", "" + bundle);
                                event.put("BUNDLE_ACCESSED_BUFFER_SIZE_MB", "" + accessSize);
                                event.put("BUNDLE_DOWNLOAD_BUFFER_SIZE_MB", "" + downloadSize);
                                event.put("ASSETS_BUNDLES_EXTRACTED_SIZE_IN_MB", "" + extractedSize);
                                AnalyticsManager.logEvent("assetsBundleManager_bundleDeleted", event, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Entries leave the buffer only after the loop, since the loop indexes into it.
                accessBuffer.items.removeAll(deleted.items);
                System.out.println("[ABM-E]-Delete Access Buffer Updated = " + deleted);
                savePreference("access_buffer", accessBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
            }
        });
    }

    /**
     * Null values are ignored, so callers can pass a read that found nothing.
     */
    public static void savePreference(String key, String value) {
        if (value == null) {
            return;
        }
        if (PlatformService.isDesktop()) {
            ExtensionGDX.setConfigValue(key, value);
            return;
        }
        Utility.putPrefString("com.taltavik.non_cloud_prefs", key, value);
    }

    /**
     * Nothing is cleared here: every preloaded remote bundle is added to the history list, which
     * is then saved.
     */
    public static void clearPreloadedAndSave() {
        Object[] keys = preloadedBundles.keys();
        for (int i = 0; i < keys.length; i++) {
            addToPendingQueue((String) keys[i]);
        }
        savePreference(bundleHistoryKey, pendingBundles.toString().replace("[", "").replace("]", "").replace(" ", ""));
    }

    /**
     * Returns the bundle key for a file path, or null if the path belongs to no bundle.
     */
    public static String mapToBundleName(String filePath) {
        // Normalizes separators and strips one leading and one trailing slash, so
        // '\levels\forest\' becomes 'levels/forest'.
        String path = filePath.replace('\\', '/');
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        // Paths already under the extracted folder are not mapped again.
        if (path.contains("assets_bundles_extracted")) {
            return null;
        }
        // Primary names are tried first, then secondary, then extra; the first match wins.
        for (int i = 0; i < primaryBundleNames.length; i++) {
            if (path.contains(primaryBundleNames[i])) {
                int end = path.indexOf(primaryBundleNames[i]) + primaryBundleNames[i].length();
                // A name matches only when followed by the end, a space or '/': with name
                // 'level1', 'level1/a.png' maps to 'level1' but 'level10/a.png' does not.
                if (end == path.length() || path.charAt(end) == ' ' || path.charAt(end) == '/') {
                    if (primaryBundleNames[i].endsWith("/")) {
                        return (primaryBundleNames[i] + path.substring(path.lastIndexOf("/") + 1)).replace("/", "_");
                    }
                    return primaryBundleNames[i].replace("/", "_");
                }
            }
        }
        for (int i = 0; i < secondaryBundleNames.length; i++) {
            if (path.contains(secondaryBundleNames[i])) {
                int end = path.indexOf(secondaryBundleNames[i]) + secondaryBundleNames[i].length();
                if (end == path.length() || path.charAt(end) == ' ' || path.charAt(end) == '/') {
                    if (secondaryBundleNames[i].endsWith("/")) {
                        return (secondaryBundleNames[i] + path.substring(path.lastIndexOf("/") + 1)).replace("/", "_");
                    }
                    return secondaryBundleNames[i].replace("/", "_");
                }
            }
        }
        for (int i = 0; i < extraBundles.size(); i++) {
            String extra = (String) extraBundles.get(i);
            if (path.contains(extra)) {
                int end = path.indexOf(extra) + extra.length();
                if (end == path.length() || path.charAt(end) == ' ' || path.charAt(end) == '/') {
                    if (extra.endsWith("/")) {
                        return (extra + path.substring(path.lastIndexOf("/") + 1)).replace("/", "_");
                    }
                    return extra.replace("/", "_");
                }
            }
        }
        return null;
    }

    /**
     * Writes the ledger as 'key,bytes' pairs joined by '|', the format loadExtractedSizes reads
     * back; entries with no value are skipped.
     */
    public static void persistExtractedSizes() {
        try {
            Object[] keys = extractedBundleSizes.keys();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                Long size = (Long) extractedBundleSizes.get(key);
                if (size != null) {
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append(key);
                    sb.append(",");
                    sb.append(size);
                }
            }
            savePreference("extracted_bundle_sizes", sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels every registered downloader, whatever bundle is given; only the given bundle's entry
     * is then removed from the map.
     */
    public static void cancelDownloaders(String bundle) {
        DictionaryKeyValueTyped current = downloaders;
        if (current != null) {
            for (Object key : current.keys()) {
                FileDownloader downloader = (FileDownloader) downloaders.get((String) key);
                if (downloader != null) {
                    downloader.cancel(false);
                }
            }
            downloaders.remove(bundle);
        }
    }

    /**
     * MD5 of the archive as 32 lowercase hex digits. BigInteger drops leading zero digits, so the
     * string is padded back: a digest starting with byte 0x0a prints as 'a...' and is padded to
     * '0a...'. Web hashes through computeChecksumFromBuffer, and read errors give an empty string.
     */
    public static String computeChecksum(FileHandle zip) {
        if (PlatformService.isWebGL()) {
            return computeChecksumFromBuffer(zip);
        }
        try {
            byte[] buffer = new byte[16384];
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream stream = zip.read();
            while (true) {
                int read = stream.read(buffer);
                if (read <= 0) {
                    break;
                }
                md.update(buffer, 0, read);
            }
            byte[] digest = md.digest();
            String checksum = new BigInteger(1, digest).toString(16);
            while (checksum.length() < 32) {
                checksum = "0" + checksum;
            }
            stream.close();
            return checksum;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same record format as saveDoubleBuffer, but each value is read back by key and null values
     * are skipped.
     */
    public static void persistPreloadedMap() {
        Object[] keys = preloadedBundles.keys();
        String data = "";
        for (int i = 0; i < keys.length; i++) {
            if (preloadedBundles.getOrDefault((String) keys[i], null) != null) {
                String marker = (String) preloadMarkers.getOrDefault((String) keys[i], "0");
                data += (String) keys[i] + "," + (String) preloadedBundles.get((String) keys[i]) + "," + marker;
                if (i != keys.length - 1) {
                    data += "|";
                }
            }
        }
        savePreference(doubleBufferKey, data);
    }

    // Digests the in-memory bytes when present, else reads the file; yields between chunks.
    public static String computeChecksumFromBuffer(FileHandle zip) {
        runMd5Benchmark();
        try {
            byte[] staged = getCachedBytes(zip.path());
            byte[] bytes = staged != null ? staged : zip.readBytes();
            logMemoryProbe(staged != null ? "05.checksum-frombuffer" : "05.checksum-readbytes", bytes.length);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashes 128 KiB at a time and yields between chunks so a large archive does not hold
            // the thread the whole time; the hex output matches computeChecksum's format.
            int chunk = 128 * 1024;
            int cursor = 0;
            while (cursor < bytes.length) {
                int n = Math.min(chunk, bytes.length - cursor);
                md.update(bytes, cursor, n);
                cursor += n;
                yieldIfBusy();
            }
            byte[] rawBuffer = md.digest();
            logMemoryProbe("06.checksum-done", -1);
            StringBuilder sb = new StringBuilder(32);
            for (int i = 0; i < rawBuffer.length; i++) {
                sb.append(Character.forDigit((rawBuffer[i] >> 4) & 0xf, 16));
                sb.append(Character.forDigit(rawBuffer[i] & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Adds the byte sizes recorded for the listed bundles, counting missing ones as 0, and returns
     * MB.
     */
    public static float sumBufferSize(ArrayList buffer, DictionaryKeyValue bundleSizes) {
        long sum = 0;

        for (int i = 0; i < buffer.size(); i++) {
            sum += (Long) bundleSizes.getOrDefault((String) buffer.get(i), 0L);
        }
        return toMegabytes(sum);
    }

    /**
     * Example: keys a and b give names [a, b] and the list 'a.zip|b.zip'.
     */
    public static BundlesMetaData getPreloadedBundlesMetaData() {
        Object[] keys = preloadedBundles.keys();
        String[] names = new String[keys.length];
        String bundleList = "";
        for (int i = 0; i < keys.length; i++) {
            if (i != keys.length - 1) {
                bundleList = bundleList + keys[i] + ".zip|";
            } else {
                bundleList = bundleList + keys[i] + ".zip";
            }
            names[i] = (String) keys[i];
        }
        return new BundlesMetaData(names, bundleList);
    }

    /**
     * Extracts the archive under destination and returns true if at least one file was written, so
     * an archive of directories only gives false. Each entry's canonical path must stay under the
     * destination, or extraction stops with false. Web goes through unzipBundleWeb.
     */
    public static boolean unzipBundle(FileHandle zipFile, String destination, String bundle) {
        if (PlatformService.isWebGL()) {
            return unzipBundleWeb(zipFile, destination, bundle);
        }
        File dir = new File(destination);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        byte[] buffer = new byte[1024];
        boolean extracted = false;
        try {
            String rootPath = dir.getCanonicalPath() + File.separator;
            ZipInputStream zis = new ZipInputStream(zipFile.read());
            ZipEntry entry = zis.getNextEntry();
            while (entry != null) {
                File target = new File(destination, entry.getName().replace("\\", "/"));
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    zis.close();
                    return false;
                }
                File targetDir = entry.isDirectory() ? target : target.getParentFile();
                if (!targetDir.isDirectory() && !targetDir.mkdirs()) {
                    return false;
                }
                if (entry.isDirectory()) {
                    zis.closeEntry();
                    entry = zis.getNextEntry();
                    continue;
                }
                FileOutputStream out = new FileOutputStream(target);
                while (true) {
                    int read = zis.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
                out.close();
                extracted = true;
                zis.closeEntry();
                entry = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
            zipFile.read().close();
            return extracted;
        } catch (IOException e) {
            e.printStackTrace();
            return extracted;
        }
    }

    /**
     * Web only: prints one line with the label, optional payload, heap in MB, change since the
     * last probe, elapsed ms and stored bytes; missing provider readings print 'n/a'. Every error
     * is swallowed, so probing cannot break a download.
     */
    public static void logMemoryProbe(String label, long payloadBytes) {
        if (PlatformService.isWebGL()) {
            try {
                PlatformInfoProvider provider = ExtensionManager.platformInfoProvider;
                long storedBytes = -1L;
                long heap;
                if (provider == null) {
                    heap = -1L;
                } else {
                    heap = provider.getHeapUsedBytes();
                }
                PlatformInfoProvider provider2 = ExtensionManager.platformInfoProvider;
                if (provider2 != null) {
                    storedBytes = provider2.getStoredBytes();
                }
                long now = PlatformService.getTimeMillis();
                StringBuilder sb = new StringBuilder(160);
                sb.append("[MEM-PROBE][");
                sb.append("b7-bypass");
                sb.append("] ");
                sb.append(label);
                if (payloadBytes >= 0L) {
                    sb.append(" payload=");
                    sb.append(formatMb(payloadBytes));
                    sb.append("MB");
                }
                sb.append(" heap=");
                sb.append(formatMb(heap));
                sb.append("MB");
                if (lastProbeHeap >= 0L && heap >= 0L) {
                    long delta = heap - lastProbeHeap;
                    sb.append(delta < 0L ? " delta=-" : " delta=+");
                    sb.append(formatMb(delta < 0L ? -delta : delta));
                    sb.append("MB");
                }
                if (lastProbeTime > 0L) {
                    sb.append(" +");
                    sb.append(now - lastProbeTime);
                    sb.append("ms");
                }
                sb.append(" idb=").append(formatMb(storedBytes)).append("MB");
                System.out.println(sb.toString());
                lastProbeHeap = heap;
                lastProbeTime = now;
            } catch (Throwable e) {
            }
        }
    }

    // Web unzip: the archive is read into memory and each entry is written to local storage.
    public static boolean unzipBundleWeb(FileHandle zipFile, String destination, String bundle) {
        // The destination is made relative to local storage: with local root '/data/app/' and
        // destination '/data/app/assets_bundles_extracted/', relRoot becomes
        // 'assets_bundles_extracted'.
        String relRoot = destination.replace('\\', '/');
        String localRoot = Gdx.files.getLocalStoragePath().replace('\\', '/');
        if (relRoot.startsWith(localRoot)) {
            relRoot = relRoot.substring(localRoot.length());
        }
        while (relRoot.startsWith("/")) {
            relRoot = relRoot.substring(1);
        }
        while (relRoot.endsWith("/")) {
            relRoot = relRoot.substring(0, relRoot.length() - 1);
        }
        ZipInputStream zis = null;
        boolean success = false;
        try {
            byte[] cached = getCachedBytes(zipFile.path());
            byte[] bytes = cached != null ? cached : zipFile.readBytes();
            logMemoryProbe(cached != null ? "07.unzip-frombuffer" : "07.unzip-readbytes", bytes.length);
            StringBuilder header = new StringBuilder();
            for (int i = 0; i < Math.min(4, bytes.length); i++) {
                header.append(Integer.toHexString(bytes[i] & 0xff));
                header.append(' ');
            }
            System.out.println("[UNZIP-WEB] read len=" + bytes.length + " hdr=" + header + " relRoot=" + relRoot);
            // The cached copy or stored file is released before inflating; from here on, a failed
            // unzip has no archive left to retry from.
            if (cached != null) {
                dropCachedBytes(zipFile.path());
            } else {
                zipFile.delete();
            }
            logMemoryProbe("08.unzip-archive-dropped", -1L);
            zis = new ZipInputStream(new ByteArrayInputStream(bytes));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            long total = 0L;
            int entries = 0;
            int written = 0;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                entries++;
                if (entry.isDirectory()) {
                    zis.closeEntry();
                    continue;
                }
                String name = entry.getName().replace('\\', '/');
                // A name that could leave the destination stops extraction and makes the result
                // false, even if earlier files were written.
                if (!isRelativeEntryName(name)) {
                    success = false;
                    break;
                }
                // Each entry is buffered whole in memory, then written in one call.
                out.reset();
                int read;
                while ((read = zis.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                zis.closeEntry();
                if (relRoot.length() != 0) {
                    name = relRoot + "/" + name;
                }
                byte[] data = out.toByteArray();
                Gdx.files.local(name).writeBytes(data, false);
                total += (long) data.length;
                written++;
                success = true;
                if (written % 50 == 0) {
                    logMemoryProbe("09.unzip-progress entries=" + written, total);
                }
                yieldIfBusy();
            }
            // Only a successful unzip records its total uncompressed bytes in the size ledger.
            if (success) {
                recordExtractedSize(bundle, total);
            }
            logMemoryProbe("10.unzip-done extracted=" + written + " entries", total);
            System.out.println("[UNZIP-WEB] entries=" + entries + " written=" + written + " success="
                    + success + " bytes=" + total + " bundle=" + bundle);
        } catch (Exception e) {
            System.out.println("[UNZIP-WEB] EXCEPTION: " + e);
            e.printStackTrace();
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {
                }
            }
        }
        return success;
    }

    /**
     * Rejects absolute names, names with ':' and any '..' segment: 'a/b.png' passes, while '/a',
     * 'c:x' and 'a/../b' fail.
     */
    private static boolean isRelativeEntryName(String name) {
        if (name.startsWith("/") || name.contains(":")) {
            return false;
        }
        String[] parts = name.split("/");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the baseline so the next line prints no delta and no elapsed time.
     */
    public static void resetMemoryProbe(String label, long payloadBytes) {
        lastProbeHeap = -1L;
        lastProbeTime = 0L;
        logMemoryProbe(label, payloadBytes);
    }

    /**
     * Compares each listed preloaded bundle's stored value with the service checksum in obj, read
     * from obj['name.zip'].checksum or else obj['name.zip'] as a string; mismatches are dropped so
     * startPreloading refetches them, then the map and history are saved and ready is set. This
     * runs on the render thread, and with waitForSync the caller sleeps in 16 ms steps until it is
     * done, so such a caller must not be the render thread.
     */
    public static void updateChecksums(final String[] bundleNames, final JSONObject obj, boolean waitForSync) {
        try {
            if (obj == null) {
                ready = true;
                return;
            }
            lastServerResponse = obj.toString();

            if (bundleNames.length > 0) {
                final boolean[] done = {false};
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (int i = 0; i < bundleNames.length; i++) {
                                if (preloadedBundles.containsKey(bundleNames[i])) {
                                    String checksum = (String) preloadedBundles.get(bundleNames[i]);
                                    String remoteChecksum;
                                    try {
                                        remoteChecksum = obj.getJSONObject(bundleNames[i] + ".zip").getString("checksum");
                                    } catch (Exception e) {
                                        try {
                                            remoteChecksum = obj.getString(bundleNames[i] + ".zip");
                                        } catch (JSONException e1) {
                                            // bundle may not be available on the service
                                            e1.printStackTrace();
                                            continue;
                                        }
                                    }
                                    try {
                                        // A default-list bundle the service does not know is kept,
                                        // and mockstore bundles are never compared.
                                        if (expectedChecksums.containsKey(bundleNames[i]) && remoteChecksum.toLowerCase().contains("bundle not found")) {
                                            continue;
                                        }
                                        if (bundleNames[i].toLowerCase().contains("mockstore")) {
                                            continue;
                                        }
                                    } catch (Exception e) {
                                    }
                                    if (!checksum.equals(remoteChecksum)) {
                                        removePreloadedEntry(bundleNames[i]);
                                    }
                                }
                            }
                            persistPreloadedMap();
                            clearPreloadedAndSave();
                            ready = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        done[0] = true;
                    }
                });

                if (waitForSync) {
                    while (!done[0]) {
                        PlatformService.sleepThread(16);
                    }
                }
            } else {
                // With nothing to compare, preloading may start at once.
                ready = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dropCachedBytes(String path) {
        if (PlatformService.isWebGL() && path != null) {
            bundleBytes.remove(path);
        }
    }

    // Remembers the furthest bundle played and ages the markers of bundles outside the current chain.
    public static void updateLastAccessed(String bundle) {
        Integer zero = 0;
        // lastAccessBundle only moves forward: for primary bundles to a later index in
        // primaryBundleNames, for others to a later index in extraBundles; returning to an earlier
        // bundle leaves it unchanged.
        String lastAccessed = Storage.getString("lastAccessBundle", "");
        if (lastAccessed.equals("")) {
            Storage.putString("lastAccessBundle", bundle);
        } else {
            int lastIndex = indexOf(primaryBundleNames, lastAccessed.replace("_", "/"));
            int index = indexOf(primaryBundleNames, bundle.replace("_", "/"));
            if (lastIndex == -1) {
                int lastExtraIndex = extraBundles.indexOf(lastAccessed);
                if (index == -1 && lastExtraIndex < extraBundles.indexOf(bundle)) {
                    Storage.putString("lastAccessBundle", bundle);
                }
            } else if (index != -1 && lastIndex < index) {
                Storage.putString("lastAccessBundle", bundle);
            }
        }
        // Needs the size table and a network. Builds the chain of primary bundles after this one,
        // adding sizes from bundleSizes while the total stays within the download limit in bytes,
        // so the bundle that crosses it is still included. Example: a limit of 250 MB is 262144000
        // bytes.
        if (bundleSizes.size() != 0 && Utility.isNetworkConnected()) {
            float limit = getDownloadBufferLimit() * 1024.0F * 1024.0F;
            int i = indexOf(primaryBundleNames, bundle.replace(".zip", "").replace("_", "/")) + 1;
            ArrayList chain = new ArrayList();
            float chainSize = 0.0F;
            if (i != 0) {
                while (chainSize <= limit && i < primaryBundleNames.length) {
                    String name = primaryBundleNames[i].replace("/", "_");
                    chain.add(name);
                    chainSize += (float) ((Integer) bundleSizes.getOrDefault(name + ".zip", zero)).intValue();
                    i++;
                }
            }
            int extraIndex;
            if (i == -1) {
                extraIndex = 0;
            } else {
                extraIndex = extraBundles.indexOf(bundle.replace(".zip", "").replace("_", "/"));
            }
            extraIndex++;
            // The chain continues into extraBundles after this bundle's position there, while the
            // budget allows.
            if (chainSize <= limit && extraBundles != null && extraBundles.size() != 0) {
                while (chainSize <= limit && extraIndex < extraBundles.size()) {
                    String name = ((String) extraBundles.get(extraIndex)).replace("/", "_");
                    chain.add(name);
                    chainSize += (float) ((Integer) bundleSizes.getOrDefault(name + ".zip", zero)).intValue();
                    extraIndex++;
                }
            }
            System.out.println("[ABM-E]-[DOUBLE_BUFFER][marker] bundles in chain: " + chain.toString());
            Object[] keys = preloadedBundles.keys();
            String deleted = "";
            // Every preloaded bundle other than this one that is outside the chain and not played
            // is aged by one; '-999' stays as is, and a missing marker reads as -1 and becomes 0.
            // Reaching markerDeleteThreshold deletes its files: with the default of 3, a marker of
            // '2' becomes 3 and the bundle is deleted.
            for (int k = 0; k < keys.length; k++) {
                if (!keys[k].toString().equals(bundle) && !chain.contains(keys[k].toString()) && !accessBuffer.contains((String) keys[k])) {
                    String name = (String) keys[k];
                    String markerValue = (String) preloadMarkers.getOrDefault(name, "-1");
                    int marker = Integer.parseInt(markerValue);
                    if (!markerValue.equals("-999")) {
                        marker++;
                    }
                    preloadMarkers.put(name, "" + marker);
                    if (marker >= markerDeleteThreshold && !bundle.replace(".zip", "").equals(keys[k].toString().replace(".zip", ""))) {
                        deleted = deleted + keys[k].toString() + ",";
                        System.out.println("[ABM-E]-[DOUBLE_BUFFER][marker]Deleting: " + keys[k] + " with marker: " + marker);
                        deleteBundleFiles((String) keys[k]);
                    }
                }
            }
            Object[] markerKeys = preloadMarkers.keys();
            for (int k = 0; k < markerKeys.length; k++) {
                if (!accessBuffer.contains(markerKeys[k].toString()) && !((String) preloadMarkers.get((String) markerKeys[k])).equals("-999")) {
                    System.out.println("[ABM-E]-[DOUBLE_BUFFER][marker] " + markerKeys[k] + " : "
                            + (String) preloadMarkers.getOrDefault((String) markerKeys[k], "0"));
                }
            }
            // One analytics event lists every bundle this call deleted by aging.
            if (!deleted.equals("")) {
                DictionaryKeyValue value = new DictionaryKeyValue();
                value.put("bundlesDeleted", deleted);
                AnalyticsManager.logEvent("levelsDeletedFromDownloadBuffer", value, false);
            }
        }
    }

    /**
     * Off web this always returns null, so callers fall back to reading files.
     */
    public static byte[] getCachedBytes(String path) {
        if (PlatformService.isWebGL() && path != null) {
            return (byte[]) bundleBytes.get(path);
        }
        return null;
    }

    /**
     * Linear search by equals, where a null value matches a null slot; a null or empty array gives
     * -1.
     */
    public static int indexOf(String[] array, String value) {
        if (array != null && array.length != 0) {
            if (value == null) {
                for (int i = 0; i < array.length; i++) {
                    if (array[i] == null) {
                        return i;
                    }
                }
                return -1;
            }
            for (int i = 0; i < array.length; i++) {
                if (value.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean hasCachedBytes(String path) {
        return getCachedBytes(path) != null;
    }
}
