/*
 * Manages promo animation spots, from fetching their server configs to showing the current one on
 * screen. startRefreshThread runs the load on a new thread: prepareCache waits for remote config,
 * clears the on-disk promo folder, waits for consent init, then builds twelve fixed spots and
 * fetches all their configs with one batch request. If that request fails, each spot is requested
 * on its own, and each spot can fall back to the last valid response saved in shared prefs.
 * Responses may be an array, a single object or an object keyed by spot name; they are validated
 * and saved under a per-spot prefs key. Each frame, updateSpot reads the game's current spot
 * index, sends expired other spots to a single background refetch worker, and shows, hides or
 * dismisses the PromoWidget singleton. Static fields hold the state read by the frame loop and
 * written by the worker threads.
 */
package com.taltavik.riextensions.admanager.promoanims;

import android.content.Context;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.PromoAdEventListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdCacheManager;
import com.taltavik.riextensions.admanager.implementations.ServerSideRequestTrace;
import com.taltavik.riextensions.admanager.implementations.ServerSideResponseUtils;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the PromoAdEventListener passed to showPromo from updateSpot, so the widget's load
 * callback lands in onPromoLoaded.
 */
public class PromoAnimationManager implements PromoAdEventListener
{
    /**
     * Replaced by resetState, which also registers the new object as adListener.
     */
    public static PromoAnimationManager instance;
    /**
     * Null until initSpots runs and again after resetState, so most readers check for null first.
     */
    public static PromoSpot[] spots;                 // all spot objects (indexed by spot index)
    /**
     * Set only by selectSpot; hideSpotOnMainThread compares it by identity.
     */
    public static PromoSpot currentSpot;             // the spot currently showing or idle-waiting
    public static PromoAdEventListener adListener;
    /**
     * Replaced on every startRefreshThread call; a still-running earlier thread is interrupted but
     * not waited for.
     */
    public static Thread refreshThread;
    /**
     * While true, updateSpot does nothing except dismiss a showing widget.
     */
    public static boolean isSuppressed;
    /**
     * When true, isPromoBlocked returns true, so updateSpot hides the widget for an applied spot.
     */
    public static boolean forceShow;

    public static String promoDirPath;
    /**
     * At most one refetch worker; refetchSpotsAsync skips its request while this thread is alive.
     */
    public static Thread batchFetchThread;
    /**
     * Volatile because both the refresh thread and the refetch worker read and write it through
     * fetchSpotBatch; once true, batch requests are not tried again while the process runs.
     */
    public static volatile boolean batchUnsupported;
    public static String pendingKey;
    /**
     * Starts at -1 and changes only when updateSpot sees a new index, so the refetch sweep runs
     * once per spot change, not once per frame.
     */
    public static int previousSpotIndex = -1;
    /**
     * Index last passed to selectSpot; updateSpot sets it to -1 to force the spot to be selected
     * again on a later frame.
     */
    public static int lastSpotIndex;
    /**
     * Both scales multiply the spot's position and size in onPromoLoaded.
     */
    public static float scaleX = 1;
    public static float scaleY = 1;
    /**
     * -1 means no spot: either a view is open or the game reports none.
     */
    public static int currentSpotIndex;

    public boolean wearOs;

    public GUIObject guiObject;

    public PromoAnimationManager()
    {
        if (Utility.getBuildType().equals("wearos"))
        {
            wearOs = true;
        }
    }

    /**
     * The order matters: remote config is awaited before the cache event is logged, old files are
     * deleted before new ones arrive, and consent init is awaited before initSpots reads
     * userConsented. Any exception stops the remaining steps, but it is caught and printed here.
     */
    public static void prepareCache()
    {
        try
        {
            promoDirPath = getCacheDir("promoAnim");
            ServerSideAdCacheManager.cleanupLegacySyncedResponseCaches();

            // The wait is bounded: after 10 s the steps go on even if remote config never
            // initialized.
            waitForRemoteConfig(10000);
            ServerSideAdCacheManager.logCacheInitializedEvent("PROMO", promoDirPath, "buffer_size_promo_MB", 20);

            // Flush whatever is on disk from the previous session.
            deleteCachedFiles();

            // After the timeout, initSpots runs with whatever consent value is set at that moment.
            waitForExtensionReady(10000);
            // One batch fetch for the whole catalog.
            initSpots();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 100 ms and counts only sleep time, so the real wait can run a little past
     * timeoutMs; a timeout of 0 or less returns at once. For 10000, at most 100 polls.
     */
    public static void waitForExtensionReady(long timeoutMs)
    {
        long waited = 0;
        while (!ExtensionManager.consentInitialized && waited < timeoutMs)
        {
            Utility.sleepMillis(100);
            waited += 100;
        }
    }

    /**
     * Same bounded 100 ms polling as waitForExtensionReady, but waits on RemoteConfigManager.
     */
    public static void waitForRemoteConfig(long timeoutMs)
    {
        long waited = 0;
        while (!RemoteConfigManager.isInitialized() && waited < timeoutMs)
        {
            Utility.sleepMillis(100);
            waited += 100;
        }
    }

    /**
     * The interrupt is only a request; the new thread starts right away without waiting for the
     * old one to end.
     */
    public static void startRefreshThread()
    {
        try
        {
            if (refreshThread != null && refreshThread.isAlive())
            {
                refreshThread.interrupt();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        refreshThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    runRefresh();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        refreshThread.start();
    }

    public static void runRefresh()
    {
        fetchFromServer();
    }

    /**
     * Writes to the same key that readCachedResponse reads. A failed write is only printed, so the
     * caller still puts the response into its results.
     */
    public static void saveResponse(String name, String json)
    {
        try
        {
            Utility.putPrefString("com.taltavik.non_cloud_prefs", getPrefsKey(name), json);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only plain files directly inside the promo folder; subfolders are kept. listFiles
     * returns null for a missing or unreadable folder. Each delete result is ignored.
     */
    public static void deleteCachedFiles()
    {
        try
        {
            File dir = new File(getCacheDir("promoAnim"));
            File[] files = dir.listFiles();
            if (files == null) return;
            for (File f : files)
            {
                if (f.isFile()) f.delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A response is valid only if its name equals the requested name, config_id is present and not
     * blank after trimming, and files is present and not JSON null. For example, name "menu" with
     * config_id "  " is rejected. A null requested name throws inside the try and yields false.
     */
    public static boolean isValidSpotResponse(String name, JSONObject response)
    {
        if (response == null) return false;

        try
        {
            if (!response.has("name") || response.isNull("name")) return false;
            if (!name.equals(response.getString("name"))) return false;

            if (!response.has("config_id") || response.isNull("config_id") || response.getString("config_id").trim().length() == 0) return false;

            return response.has("files") && !response.isNull("files");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Changes the response in place: a missing name is filled from the key it was found under, and
     * a missing event_url is filled from the top level, before validation. For example,
     * {"menu":{"config_id":"a","files":[]}} passes once name "menu" is added. Returns 1 or 0 so
     * callers can add up how many spots resolved.
     */
    public static int storeSpotResponse(JSONObject response, String name, String eventUrl, DictionaryKeyValue results, String rawJson, boolean testerLog)
    {
        try
        {
            if (!response.has("name") || response.isNull("name")) response.put("name", name);
            if (eventUrl != null && (!response.has("event_url") || response.isNull("event_url"))) response.put("event_url", eventUrl);
            if (!isValidSpotResponse(name, response)) return 0;

            ServerSideResponseUtils.warnOnSpotNameMismatch("PROMO", name, response);
            ServerSideResponseUtils.storeResponseData("PROMO", name, response, rawJson);
            ServerSideResponseUtils.logResponseData("PROMO", name, response);

            String json = response.toString();
            saveResponse(name, json);
            // testerLog is false on the single-spot path because fetchSpotResponse writes its own
            // log for the outcome.
            if (testerLog) ServerSideAdCacheManager.logResponseForTester("PROMO", name, "live", "batch", "entry", json, response);
            results.put(name, response);
            return 1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Skips items that are not objects, have no name, or were not requested. Each item has its own
     * try, so one bad item does not drop the rest. A name that appears twice is stored twice, and
     * the later entry replaces the earlier one in results.
     */
    public static int parseSpotArray(JSONArray entries, ArrayList spotNames, String eventUrl, DictionaryKeyValue results, String rawJson, boolean testerLog)
    {
        int resolved = 0;

        for (int i = 0; i < entries.length(); i++)
        {
            try
            {
                Object entry = entries.get(i);
                if (!(entry instanceof JSONObject)) continue;
                JSONObject diction = (JSONObject) entry;
                if (!diction.has("name") || diction.isNull("name")) continue;
                String entryName = diction.getString("name");
                if (!spotNames.contains(entryName)) continue;

                resolved += storeSpotResponse(diction, entryName, eventUrl, results, rawJson, testerLog);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return resolved;
    }

    /**
     * Checks three payload shapes in order: a top-level array; one object whose own name is a
     * requested spot; an object keyed by spot name whose values are objects or arrays. If the
     * direct match fails validation, the keyed scan still runs. A null or unparsable payload is
     * caught and returns 0.
     */
    public static int parseResponse(String response, ArrayList spotNames, DictionaryKeyValue results, boolean testerLog)
    {
        try
        {
            String trimmed = response.trim();

            if (trimmed.startsWith("["))
            {
                return parseSpotArray(new JSONArray(trimmed), spotNames, null, results, trimmed, testerLog);
            }

            JSONObject dic = new JSONObject(trimmed);
            int resolved = 0;
            // The name may not be a String, so it is read as Object and checked with instanceof
            // before use.
            Object directName = dic.has("name") && !dic.isNull("name") ? dic.get("name") : null;
            if (directName instanceof String && spotNames.contains(directName))
            {
                int added = storeSpotResponse(dic, (String) directName, null, results, trimmed, testerLog);
                if (added > 0) return added;
            }

            // The payload can be one entry per spot or a full catalog. We only pull out the
            // spots we asked for, we never store anything else.
            String defaultEventUrl = dic.has("event_url") && !dic.isNull("event_url") ? dic.getString("event_url") : null;
            // For a payload with keys "event_url", "menu" and "shop", "event_url" is skipped below
            // because its value is a String, not an object or array.
            ArrayList<String> keys = ServerSideResponseUtils.orderKeysAsInResponse(trimmed, dic);
            for (int i = 0; i < keys.size(); i++)
            {
                String spotName = keys.get(i);
                Object value = dic.get(spotName);
                // An array is scanned whatever key it sits under; its items are matched by their
                // own name field, not by the key.
                if (value instanceof JSONArray)
                {
                    resolved += parseSpotArray((JSONArray) value, spotNames, defaultEventUrl, results, trimmed, testerLog);
                    continue;
                }
                if (!(value instanceof JSONObject)) continue;
                if (!spotNames.contains(spotName)) continue;
                resolved += storeSpotResponse((JSONObject) value, spotName, defaultEventUrl, results, trimmed, testerLog);
            }

            return resolved;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns a map from spot name to response JSONObject; null or empty input gives an empty map.
     * A single name never uses the batch request.
     */
    public static DictionaryKeyValue fetchSpotBatch(ArrayList spotNames)
    {
        DictionaryKeyValue results = new DictionaryKeyValue();
        if (spotNames == null || spotNames.isEmpty()) return results;

        // One call for the whole catalog. If the server turns out not to honor the batch
        // parameter we say so once, and never call it again this session.
        if (spotNames.size() > 1 && !batchUnsupported)
        {
            {
                // If the batch resolves at least one spot, the spots it missed are filled from
                // prefs and no per-spot requests are made.
                if (fetchBatchFromServer(spotNames, results))
                {
                    fillFromCache(spotNames, results);
                    return results;
                }

                // Any false result sets the flag, including an empty body or an exception.
                batchUnsupported = true;
                ServerSideAdCacheManager.logResponseForTester("PROMO", joinNames(spotNames), "none", "server", "batch_unsupported_using_per_spot", null, null);
            }
        }

        // Per-spot path: one request per name. Names with neither a live nor a cached response are
        // left out of results.
        for (int i = 0; i < spotNames.size(); i++)
        {
            String spotName = (String) spotNames.get(i);
            JSONObject response = fetchSpotResponse(spotName);
            if (response != null) results.put(spotName, response);
        }

        return results;
    }

    /**
     * Sends the common params plus this spot name. A body shorter than 2 characters counts as
     * empty. A live response that parses but has no valid entry for this spot, such as "{}", falls
     * back to prefs with reason invalid_live_response.
     */
    public static JSONObject fetchSpotResponse(String spotName)
    {
        String url = getServerUrl();
        String raw = null;
        try
        {
            DictionaryKeyValue params = Utility.getParams(true);
            params.put("spot", spotName);
            String bodyString = Utility.buildQueryString(params);
            ServerSideAdCacheManager.logRequestForTester("PROMO", spotName, url);
            ServerSideRequestTrace.traceRequest("PROMO", url, spotName, bodyString);
            raw = Utility.postAndGetBody(url, bodyString, "POST");
            ServerSideRequestTrace.traceResponse("PROMO", spotName, raw);

            if (raw != null && raw.length() >= 2)
            {
                ArrayList names = new ArrayList();
                names.add(spotName);
                DictionaryKeyValue parsed = new DictionaryKeyValue();
                parseResponse(raw, names, parsed, false);
                JSONObject response = (JSONObject) parsed.get(spotName);
                if (response != null)
                {
                    ServerSideAdCacheManager.logResponseForTester("PROMO", spotName, "live", "server", "ok", raw, response);
                    return response;
                }

                return loadCachedResponse(spotName, "invalid_live_response");
            }

            ServerSideAdCacheManager.logResponseForTester("PROMO", spotName, "none", "server", "empty_response", raw, null);
            return loadCachedResponse(spotName, "empty_response");
        }
        catch (Exception e)
        {
            ServerSideAdCacheManager.logResponseForTester("PROMO", spotName, "none", "server", "fetch_exception", null, null);
            e.printStackTrace();
        }

        // Reached only after an exception, since every other path returns earlier.
        return loadCachedResponse(spotName, "fetch_exception");
    }

    // Returns true if the batch request resolved at least one spot, false if the caller
    // should fall back to one spot per call.
    public static boolean fetchBatchFromServer(ArrayList spotNames, DictionaryKeyValue results)
    {
        String spotsField = joinNames(spotNames);
        try
        {
            DictionaryKeyValue params = Utility.getParams(true);
            params.put("spot", spotsField);
            String bodyString = Utility.buildQueryString(params);
            String url = getServerUrl();
            ServerSideAdCacheManager.logRequestForTester("PROMO", spotsField, url);
            ServerSideRequestTrace.traceRequest("PROMO", url, spotsField, bodyString);
            String raw = Utility.postAndGetBody(url, bodyString, "POST");
            ServerSideRequestTrace.traceResponse("PROMO", spotsField, raw);

            if (raw != null && raw.length() >= 2)
            {
                int resolved = parseResponse(raw, spotNames, results, true);
                // The status text carries the counts, for example resolved_10_of_12.
                ServerSideAdCacheManager.logResponseForTester("PROMO", spotsField, "live", "server", "resolved_" + resolved + "_of_" + spotNames.size(), raw, null);
                return resolved > 0;
            }

            ServerSideAdCacheManager.logResponseForTester("PROMO", spotsField, "none", "server", "empty_response", raw, null);
        }
        catch (Exception e)
        {
            ServerSideAdCacheManager.logResponseForTester("PROMO", spotsField, "none", "server", "fetch_exception", null, null);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * For ["menu","shop"] this gives "menu,shop"; an empty list gives "". Each item is cast to
     * String.
     */
    public static String joinNames(ArrayList names)
    {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < names.size(); i++)
        {
            if (i > 0) out.append(",");
            out.append((String) names.get(i));
        }
        return out.toString();
    }

    // Spots missing from the batch response fall back to the response cached in prefs.
    public static int fillFromCache(ArrayList spotNames, DictionaryKeyValue results)
    {
        ArrayList replacedByCache = new ArrayList();

        for (int i = 0; i < spotNames.size(); i++)
        {
            String spotName = (String) spotNames.get(i);
            if (results.containsKey(spotName) == true) continue;

            JSONObject cached = readCachedResponse(spotName, "absent_from_batch", false);
            if (cached == null) continue;
            results.put(spotName, cached);
            replacedByCache.add(spotName);
        }

        if (!replacedByCache.isEmpty())
        {
            ServerSideAdCacheManager.logResponseForTester("PROMO", joinNames(replacedByCache), "cached", "prefs", "absent_from_batch_" + replacedByCache.size() + "_of_" + spotNames.size(), null, null);
        }

        return replacedByCache.size();
    }

    /**
     * Same as readCachedResponse, with tester logging on.
     */
    public static JSONObject loadCachedResponse(String spotName, String reason)
    {
        return readCachedResponse(spotName, reason, true);
    }

    /**
     * Validates the stored JSON again against the requested name, so a saved entry whose name or
     * fields no longer match is ignored. Unparsable JSON throws and returns null.
     */
    public static JSONObject readCachedResponse(String spotName, String reason, boolean testerLog)
    {
        try
        {
            String source = "prefs:" + getPrefsKey(spotName);
            String cached = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", getPrefsKey(spotName), null);
            if (cached == null || cached.length() < 2)
            {
                if (testerLog) ServerSideAdCacheManager.logResponseForTester("PROMO", spotName, "none", source, reason + "_no_cache", cached, null);
                return null;
            }

            JSONObject response = new JSONObject(cached);
            if (!isValidSpotResponse(spotName, response))
            {
                if (testerLog) ServerSideAdCacheManager.logResponseForTester("PROMO", spotName, "none", source, reason + "_invalid_cache", cached, response);
                return null;
            }

            if (testerLog) ServerSideAdCacheManager.logResponseForTester("PROMO", spotName, "cached", source, reason, cached, response);
            return response;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On WebGL the bare name is used as a path. On Android, Context.getDir returns an app-private
     * folder and creates it if needed.
     */
    public static String getCacheDir(String name)
    {
        if (PlatformService.isWebGL()) return name;
        return ((Context) ExtensionManager.activity).getDir(name, Context.MODE_PRIVATE).getPath();
    }

    /**
     * Reads seconds as a float from remote config, defaulting to "30". "2.5" gives 2500 ms; a
     * negative or unparsable value gives 30000 ms.
     */
    public static long getFetchIntervalMs()
    {
        try
        {
            float value = Float.parseFloat(RemoteConfigManager.getValueOrDefault("promo_fetch_interval_secs", String.valueOf(30L)));
            if (value >= 0)
            {
                return (long) (value * 1000);
            }
        }
        catch (Exception e)
        {
            Debug.logException("PromoAnimationManager->getExpiryWindowMs", e);
        }
        return 30000L;
    }

    public static String getServerUrl()
    {
        return "https://ads.example/adManager/serverside/promo.php";
    }

    /**
     * Requires spots to be set; returns null when no spotId matches.
     */
    public static PromoSpot findSpotByName(String name)
    {
        for (int i = 0; i < spots.length; i++)
        {
            if (spots[i].spotId.equals(name)) return spots[i];
        }
        return null;
    }

    /**
     * For example "menu" gives promo_spot_response_menu.
     */
    public static String getPrefsKey(String name)
    {
        return "promo_spot_response_" + name;
    }

    /**
     * Returns null for -1, for any other out-of-range index, and before initSpots has run.
     */
    public static PromoSpot getSpotAt(int spotIndex)
    {
        if (spots == null) return null;
        if (spotIndex < 0 || spotIndex >= spots.length) return null;
        return spots[spotIndex];
    }

    /**
     * Collects the cache paths, not the spot ids, of spots in their unshown window; the set drops
     * duplicates.
     */
    public static HashSet getActiveSpotNames()
    {
        HashSet names = new HashSet();
        if (spots == null) return names;
        for (int i = 0; i < spots.length; i++)
        {
            PromoSpot spot = spots[i];
            if (spot == null || !spot.isInUnshownWindow()) continue;
            String cachePath = spot.getCachePath();
            if (cachePath != null) names.add(cachePath);
        }
        return names;
    }

    /**
     * A spot's position in this array is its index for getSpotAt and updateSpot. Each spot gets
     * its response, or null, through applyConfigIfIdle.
     */
    public static void initSpots()
    {
        spots = new PromoSpot[]{
            new PromoSpot("menu", 0, 0),
            new PromoSpot("level_select", 0, 0),
            new PromoSpot("character_select", 0, 0),
            new PromoSpot("level_loading", 0, 0),
            new PromoSpot("level_pause", 0, 0),
            new PromoSpot("level_complete", 0, 0),
            new PromoSpot("level_over", 0, 0),
            new PromoSpot("help", 0, 0),
            new PromoSpot("credits", 0, 0),
            new PromoSpot("gameplay", 0, 0),
            new PromoSpot("shop", 0, 0),
            new PromoSpot("save_me", 0, 0)
        };

        // One call for the whole catalog.
        ArrayList names = new ArrayList();
        for (int i = 0; i < spots.length; i++) names.add(spots[i].spotId);
        // Read before the network call, so every spot uses the same consent value even if consent
        // changes during the fetch.
        boolean notConsented = !ExtensionManager.userConsented;
        DictionaryKeyValue responses = fetchSpotBatch(names);

        for (int i = 0; i < spots.length; i++)
        {
            try
            {
                // Each spot has its own try, so one failing spot does not stop the rest.
                spots[i].applyConfigIfIdle((JSONObject) responses.get(spots[i].spotId), notConsented);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * All indices return to -1, so updateSpot sees no spot change until the game reports a real
     * index. It also builds a fresh listener and reinitializes the widget.
     */
    public static void resetState()
    {
        spots = null;
        currentSpot = null;
        previousSpotIndex = -1;
        lastSpotIndex = -1;
        currentSpotIndex = -1;

        instance = new PromoAnimationManager();
        setAdListener(instance);
        PromoWidget.initialize();
    }

    public static void setAdListener(PromoAdEventListener listener)
    {
        adListener = listener;
    }

    /**
     * The listener is set even when no widget exists. onPromoLoaded is called here only if
     * loadSpot leaves the widget LOADED.
     */
    public static void showPromo(String reason, PromoAdEventListener listener)
    {
        setAdListener(listener);
        if (PromoWidget.instance == null) return;
        PromoWidget.instance.loadSpot(reason);
        if (PromoWidget.instance.state == PromoWidget.State.LOADED && adListener != null)
        {
            adListener.onPromoLoaded();
        }
    }

    /**
     * Only dismisses; for an applied, unblocked spot, updateSpot then sees DISMISSED and calls
     * showPromo again.
     */
    public static void reloadWebViewAd()
    {
        if (currentSpot == null) return;
        if (currentSpot.adType == PromoSpot.AdType.TRANSPARENT_WEB_VIEW || currentSpot.adType == PromoSpot.AdType.SCROLLABLE)
        {
            stopWidget();
        }
    }

    /**
     * The spot and widget are checked again inside the posted runnable, because currentSpot can
     * change before the render thread runs it.
     */
    public static void hideSpotOnMainThread(final PromoSpot spot)
    {
        if (spot == null || currentSpot != spot || PromoWidget.instance == null) return;
        Application app = Gdx.app;
        if (app == null) return;

        app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                if (currentSpot != spot || PromoWidget.instance == null) return;
                PromoWidget.instance.dismiss();
            }
        });
    }

    /**
     * lastSpotIndex records even an out-of-range index, but stays unchanged when spots is null.
     */
    public static void selectSpot(int spotIndex)
    {
        if (spots == null)
        {
            currentSpot = null;
            return;
        }

        if (spotIndex >= 0 && spotIndex < spots.length)
        {
            currentSpot = spots[spotIndex];
        }
        else
        {
            currentSpot = null;
        }

        lastSpotIndex = spotIndex;
    }

    public static void stopWidget()
    {
        try
        {
            if (PromoWidget.instance == null) return;
            PromoWidget.instance.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on a spot that has an applied config.
     */
    public static void resetCurrentSpot()
    {
        if (currentSpot == null) return;
        if (!currentSpot.applied) return;
        currentSpot.refetchIfAppInstalled();
    }

    /**
     * The group name is trimmed and compared with each applied spot's package name. The result is
     * 0 when nothing matches or when the refetch worker is busy, because the count depends on the
     * refetch starting.
     */
    public static int countSpotsForGroup(String groupName)
    {
        String packageName = groupName;
        if (packageName == null || packageName.trim().length() == 0) return 0;
        if (spots == null) return 0;

        packageName = packageName.trim();
        ArrayList matches = new ArrayList();
        for (int i = 0; i < spots.length; i++)
        {
            PromoSpot spot = spots[i];
            if (spot == null || !spot.applied) continue;
            if (!packageName.equals(spot.getPackageName())) continue;
            matches.add(spot);
        }

        // The matches only count if their refetch could be started.
        if (!refetchSpotsAsync(matches, "app_installed")) return 0;
        return matches.size();
    }

    // Once the user has consented, refetches the spots still pending apply.
    public static void refetchIdentitySpots()
    {
        // Called every frame from updateSpot; nothing happens without consent.
        if (!ExtensionManager.userConsented) return;

        if (spots == null)
        {
            return;
        }

        ArrayList pending = new ArrayList();
        for (int i = 0; i < spots.length; i++)
        {
            PromoSpot spot = spots[i];
            if (spot == null || !spot.isPendingApply()) continue;
            pending.add(spot);
        }

        // Pending flags are cleared only if the worker started. If it was busy, the same spots are
        // tried again next frame. Flags are cleared on this thread right away, before the fetch
        // ends.
        if (refetchSpotsAsync(pending, "identity_available"))
        {
            for (int i = 0, n = pending.size(); i < n; i++) ((PromoSpot) pending.get(i)).clearPendingApply();
        }
    }

    // Only one refetch runs at a time; a call made while one is running is logged and skipped.
    public static boolean refetchSpotsAsync(ArrayList spotList, String source)
    {
        // Names are built before the busy check so the skip log can list the target spots.
        if (spotList == null || spotList.isEmpty()) return false;

        final ArrayList spotNames = new ArrayList();
        for (int i = 0, n = spotList.size(); i < n; i++) spotNames.add(((PromoSpot) spotList.get(i)).spotId);
        final String targetNames = joinNames(spotNames);
        if (batchFetchThread != null && batchFetchThread.isAlive())
        {
            ServerSideAdCacheManager.logRefetchWorkerForTester(source, targetNames, "busy_skipped", -1);
            return false;
        }

        final ArrayList spotsToRefetch = spotList;
        final String refetchSource = source;

        batchFetchThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                long startedAt = System.currentTimeMillis();
                try
                {
                    // Consent is read on the worker when it starts, not when it is queued.
                    boolean notConsented = !ExtensionManager.userConsented;
                    DictionaryKeyValue responses = fetchSpotBatch(spotNames);

                    for (int i = 0, n = spotsToRefetch.size(); i < n; i++)
                    {
                        PromoSpot spot = (PromoSpot) spotsToRefetch.get(i);
                        try
                        {
                            spot.applyRefetchedConfig(refetchSource, (JSONObject) responses.get(spot.spotId), notConsented);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Runs even when the fetch throws, so the duration is always logged.
                    ServerSideAdCacheManager.logRefetchWorkerForTester(refetchSource, targetNames, "finished", System.currentTimeMillis() - startedAt);
                }
            }
        });
        batchFetchThread.start();
        return true;
    }

    // Refetches every spot other than the given one whose response is older than the fetch interval.
    public static void refetchOtherSpots(PromoSpot current, String source)
    {
        if (spots == null) return;

        long windowMs = getFetchIntervalMs();
        boolean testerLogs = ServerSideAdCacheManager.areTesterLogsEnabled();
        StringBuilder estimates = new StringBuilder();
        int unknown = 0;
        ArrayList due = new ArrayList();
        for (int i = 0; i < spots.length; i++)
        {
            PromoSpot spot = spots[i];
            if (spot == null || spot == current) continue;
            if (testerLogs)
            {
                String estimate = spot.getStatus(windowMs);
                if (estimate == null)
                {
                    unknown++;
                }
                else
                {
                    if (estimates.length() > 0) estimates.append(" ");
                    estimates.append(estimate);
                }
            }
            if (spot.isExpired(windowMs)) due.add(spot);
        }
        // For the default 30000 ms window, the logged window is 30.0 seconds.
        ServerSideAdCacheManager.logSweepForTester(source, windowMs / 1000f, due.size(), unknown, estimates.toString());
        refetchSpotsAsync(due, source);
    }

    /**
     * Reports start and completion to InitTracker under the module key it passes in. prepareCache
     * catches its own exceptions, so its failures still report success.
     */
    public static void fetchFromServer()
    {
        InitTracker.onModuleStart("getNotifFromServer");
        try
        {
            prepareCache();
            InitTracker.onModuleComplete("getNotifFromServer", InitTracker.status.success);
        }
        catch (Exception e)
        {
            InitTracker.onModuleComplete("getNotifFromServer", InitTracker.status.failed);
            e.printStackTrace();
        }
    }

    /**
     * Draws only for an applied current spot. Exceptions are caught so the render loop keeps
     * going.
     */
    public void drawWidget(PolygonSpriteBatch sb)
    {
        if (currentSpot == null) return;
        if (!currentSpot.applied) return;
        if (PromoWidget.instance == null) return;

        try
        {
            PromoWidget.instance.draw(sb);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void updateSpot()
    {
        // The main body runs only when mock mode is on or a context exists, and no view is active;
        // otherwise the widget is dismissed.
        if (!((!PlatformService.isMockMode() && ExtensionGDX.clientInterface.getContext() == null) || ExtensionGDX.isViewActive()))
        {
            if (isSuppressed)
            {
                if (PromoWidget.instance == null) return;
                PromoWidget.instance.dismissIfShowing();
                return;
            }

            try
            {
                // Runs every frame so pending spots are refetched as soon as consent is given.
                refetchIdentitySpots();

                if (ExtensionGDX.currentView != null)
                {
                    // An open view takes priority over the game's spot index.
                    currentSpotIndex = -1;
                }
                else
                {
                    currentSpotIndex = ExtensionGDX.clientInterface.getPromoSpotIndex();

                }

                // Sweep the other spots whenever the game moves to another spot.
                if (currentSpotIndex != previousSpotIndex)
                {
                    PromoSpot current = getSpotAt(currentSpotIndex);
                    // Example source labels: index 3 gives spot_changed_to_level_loading, -1 gives
                    // spot_changed_to_no_spot, 20 gives spot_changed_to_unknown_20.
                    refetchOtherSpots(current, "spot_changed_to_" + (currentSpotIndex == -1 ? "no_spot" : (current == null ? "unknown_" + currentSpotIndex : current.spotId)));
                    if (current != null) current.retryDeferredInit("spot_entered");
                    previousSpotIndex = currentSpotIndex;
                }

                if (currentSpotIndex == -1)
                {
                    // Resetting here means returning to the same spot later selects it again.
                    lastSpotIndex = currentSpotIndex;
                    if (PromoWidget.instance == null) return;
                    PromoWidget.instance.dismissIfShowing();
                    return;
                }

                // On a spot change the old widget is dismissed first. An applied spot is refreshed
                // and shown at once. An unapplied one sets lastSpotIndex back to -1, so selection
                // is retried each frame until a config applies.
                if (currentSpotIndex != lastSpotIndex)
                {
                    if (PromoWidget.instance != null) PromoWidget.instance.dismissIfShowing();
                    selectSpot(currentSpotIndex);
                    if (currentSpotIndex == -1 || currentSpot == null) return;

                    if (currentSpot.applied)
                    {
                        resetCurrentSpot();
                        showPromo(currentSpot.spotId, this);
                    }
                    else
                    {
                        lastSpotIndex = -1;
                    }
                }

                if (currentSpot != null && currentSpot.applied && PromoWidget.instance != null)
                {
                    // Blocked spots are hidden but not dismissed. A dismissed widget has its cache
                    // folder touched and is reloaded; any other state is only made visible again.
                    // update runs in all three cases.
                    if (isPromoBlocked())
                    {
                        PromoWidget.instance.hideIfShowing();
                    }
                    else if (PromoWidget.instance.state == PromoWidget.State.DISMISSED)
                    {
                        currentSpot.touchCacheDirectory();
                        showPromo(currentSpot.spotId, this);
                    }
                    else
                    {
                        PromoWidget.instance.showIfHidden();
                    }

                    PromoWidget.instance.update();
                }

                if (currentSpot == null)
                {
                    // With no spot selected, the next frame tries selection again.
                    lastSpotIndex = -1;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            if (PromoWidget.instance == null) return;
            PromoWidget.instance.dismissIfShowing();
        }
    }

    @Override
    public void onWebViewAction(PromoWebViewAction action, Object data)
    {

    }

    /**
     * Scales the spot rectangle by scaleX and scaleY: positionX 100, width 50 and scaleX 2 give
     * rectX 200 and rectW 100. The GUI object is centered at rectX plus half of rectW, which is
     * 250. It is created even when no widget exists.
     */
    @Override
    public void onPromoLoaded()
    {
        if (currentSpot == null) return;

        float rectX = currentSpot.positionX * scaleX;
        float rectY = currentSpot.positionY * scaleY;
        float rectW = currentSpot.width * scaleX;
        float rectH = currentSpot.height * scaleY;

        if (PromoWidget.instance != null)
        {
            PromoWidget.instance.show(rectX, rectY, rectW, rectH, currentSpot.normalizedWidth, currentSpot.normalizedHeight);
        }

        guiObject = GUIObject.createBlank(1000, (int) (rectX + rectW / 2), (int) (rectY + rectH / 2), rectW, rectH);
        guiObject.visible = true;
    }

    /**
     * True when view 14 is open, when the client asks to hide the promo, or when forceShow is set.
     */
    public final boolean isPromoBlocked()
    {
        return (ExtensionGDX.currentView != null && ExtensionGDX.currentView.viewId == 14)
                || ExtensionGDX.clientInterface.shouldHidePromo()
                || forceShow;
    }

    public enum PromoWebViewAction
    {
        LEFT_PRESSED,
        RIGHT_PRESSED,
        CLICKED;

        /**
         * Returns a new array each call, in declaration order.
         */
        public static PromoWebViewAction[] all()
        {
            return new PromoWebViewAction[]{LEFT_PRESSED, RIGHT_PRESSED, CLICKED};
        }
    }

}
