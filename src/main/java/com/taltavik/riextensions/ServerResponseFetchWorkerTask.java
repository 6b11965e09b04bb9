/*
 * Fetches the app-initialize config and the backend manager response in the background through
 * WorkManager, so the requests can run while no activity is present. enqueueFetch schedules one
 * unique run that needs a network connection. doWork defers itself with retry while an activity
 * exists, then joins the enqueued params with those gathered by collectRequestParams and posts the
 * same body to two endpoints. Each JSON reply is stamped and cached in the non-cloud preference
 * bucket, and the run succeeds only when the backend reply arrives. A static exclude list, rebuilt
 * on each construction and extended from a cached config, decides which stored preference keys are
 * left out of the body.
 */
package com.taltavik.riextensions;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * ServerResponseFetchWorkerTask fetches backend manager response
 * and app initialize response in background
 * It sends request in background and helps backend requests
 * to be fired even if app is not open
 ***================================================================================================*/
public class ServerResponseFetchWorkerTask extends Worker
{
    /**
     * Static list shared by all workers. Each construction replaces it with the five fixed names,
     * and loadExcludeList then appends more.
     */
    public static ArrayList excludedKeys;
    public Context m_context;
    public ServerResponseFetchWorkerTask(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
        m_context = context;

        excludedKeys = new ArrayList();

        //Keys that are never sent with the backend request
        excludedKeys.add("appInitializeJson");
        excludedKeys.add("iap_dynamic_config");
        excludedKeys.add("DynamicNotificationPayload");
        excludedKeys.add("ServerResponse");
        excludedKeys.add("RI_UUID");
    }

    //region static methods
    public static void cancelWork(Context context)
    {
        try
        {
            WorkManager.getInstance(context).cancelUniqueWork("server_response_fetch_worker");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static ArrayList getExcludedKeys() {
        return excludedKeys;
    }

    public static boolean isExcludedKey(String key)
    {
        // Null keys count as excluded, as do the listed names and any key starting with the
        // promo-spot or house-ad response prefixes.
        if(key == null)
        {
            return true;
        }

        if(getExcludedKeys().contains(key))
        {
            return true;
        }

        if (key.startsWith("promo_spot_response_") || key.startsWith("house_ad_response_"))
        {
            return true;
        }
        return false;
    }

    public static void enqueueFetch(Context context, String requestParams)
    {
        try
        {
            // While focus changes are paused nothing is queued.
            if(ExtensionManager.focusChangesPaused)
            {
                return;
            }

            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ServerResponseFetchWorkerTask.class);

            builder.setInputData(
                    new Data.Builder()
                            .putString("REQUEST_PARAMS", requestParams)
                            .putString("appName", Utility.getAppName())
                            .build()
            );

            // The run waits for a network connection, and each Result.retry from doWork is
            // rescheduled with a linear backoff starting at 10 seconds.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            OneTimeWorkRequest request = builder
                    .setConstraints(constraints)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
                    .build();

            // REPLACE cancels a pending or running run under the same unique name, so only the
            // latest request params are sent.
            WorkManager.getInstance(context).enqueueUniqueWork("server_response_fetch_worker", ExistingWorkPolicy.REPLACE, request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    //endregion

    public final void loadExcludeList()
    {
        try
        {
            // Read from the extension prefs bucket. A missing or unparsable cache adds nothing.
            JSONObject appInitJson = getCachedAppInitJson();

            if(appInitJson != null && appInitJson.has("paramExcludeList"))
            {
                // Names are split on commas and added without trimming, so "a, b" adds " b".
                String[] exludeList = appInitJson.getString("paramExcludeList").split(",");
                for(int i = 0; i < exludeList.length; i++)
                {
                    excludedKeys.add(exludeList[i]);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final String getAppLabel()
    {
        // Resolves the application label through its string resource id.
        int stringId = m_context.getApplicationInfo().labelRes;

        return m_context.getString(stringId);
    }

    public String getVersionName()
    {
        String version = "";
        try
        {
            PackageManager manager = m_context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(m_context.getPackageName(), 0);
            version = info.versionName;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Concatenation turns a null versionName into "null", and a lookup failure returns "".
        return version + "";
    }

    @NonNull
    @Override
    public Result doWork()
    {
        // While an activity exists the work is deferred through retry, so the fetch runs only with
        // no activity attached.
        if(ExtensionManager.activity != null)
        {
            return Result.retry();
        }

        try
        {
            String params = getInputData().getString("REQUEST_PARAMS");
            // The built string starts with "&", so it joins directly onto the enqueued params.
            params += buildQueryString(collectRequestParams());

            params = params + "&requestSource=server_response_fetch_worker";

            // The app-initialize config is fetched first. Its failure or bad JSON does not stop
            // the backend request below.
            String response = sendRequest("https://config-server.example/DynamicConfiguration/AppInitializeConfig/", 30000, 30000, params, "POST");
            if(response != null)
            {
                try
                {
                    JSONObject json = new JSONObject(response);

                    // The cached copy gets a worker marker and the fetch time in epoch
                    // milliseconds.
                    json.put("isFetchedByWorker", true);

                    json.put("response_timestamp", System.currentTimeMillis());

                    SharedPreferences prefs = getPrefs("com.taltavik.non_cloud_prefs");

                    // commit writes synchronously, so the cache is on disk before the worker
                    // returns.
                    prefs.edit().putString("appInitializeJson", json.toString()).commit();

                    System.out.println("ServerResponseFetchWorkerTask>> Cached AppInit Response");
                }
                catch (Exception e)
                {

                }
            }

            response = sendRequest("https://config-server.example/BackendManager/BackendManager.php", 30000, 30000, params, "POST");

            try
            {
                if(response != null)
                {
                    try
                    {
                        JSONObject json = new JSONObject(response);

                        json.put("isFetchedByWorker", true);

                        json.put("response_timestamp", System.currentTimeMillis());

                        getPrefs("com.taltavik.non_cloud_prefs").edit().putString("ServerResponse", json.toString()).commit();

                        // Records the app version under which the backend response was cached.
                        getPrefs("com.taltavik.non_cloud_prefs").edit().putString("last_cached_version_name_backendmanager", getVersionName()).commit();

                        System.out.println("ServerResponseFetchWorkerTask>> Cached Server Response");
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
            catch (Exception ex)
            {
                return Result.retry();
            }

            // Success depends only on the backend reply. A null reply (paused, redirect or error)
            // falls through to retry.
            if(response != null)
            {
                return Result.success();
            }
        }
        catch (Exception ex)
        {
            return Result.retry();
        }

        return Result.retry();
    }

    public final JSONObject getCachedAppInitJson()
    {
        // Returns null when the key is missing or the text is not valid JSON.
        SharedPreferences appPrefs = getPrefs("com.taltavik.extension");

        String jsonString = appPrefs.getString("appInitializeJson", null);

        if(jsonString != null)
        {
            try
            {
                return new JSONObject(jsonString);
            }
            catch (Exception e)
            {

            }
        }

        return null;
    }

    public final SharedPreferences getPrefs(String bucketKey)
    {
        // Opens a private SharedPreferences file by name.
        return m_context.getSharedPreferences(bucketKey, Context.MODE_PRIVATE);
    }

    /**
     * A null app name falls back to the application label; spaces become underscores, so "My Game"
     * opens "com.taltavik.My_Game".
     */
    public final SharedPreferences getAppPrefs(String appName)
    {
        if(appName == null)
        {
            appName = getAppLabel();
        }

        appName = appName.replace(" ", "_");

        return m_context.getSharedPreferences("com.taltavik." + appName, Context.MODE_PRIVATE);
    }

    public final String buildQueryString(DictionaryKeyValue map)
    {
        String out = "";

        Object[] keys = map.keys();

        for (int k = 0; k < keys.length; k++)
        {
            try
            {
                // Each entry becomes "&key=value" with both parts URL-encoded in UTF-8, so {"a":
                // "x y"} gives "&a=x+y" and an empty map gives "". A key that is not a String
                // fails the cast and is skipped after logging.
                out += "&" + URLEncoder.encode((String) keys[k], "UTF-8") + "=" + URLEncoder.encode("" + map.get((String) keys[k]), "UTF-8");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        return out;
    }

    public final DictionaryKeyValue collectRequestParams()
    {
        // Must run first so that names from the cached config are excluded from the stores below.
        // Stores are read in the order extension, app, non-cloud, remote config, and a key found
        // in a later store overwrites the earlier value.
        loadExcludeList();

        DictionaryKeyValue params = new DictionaryKeyValue();

        Map map = new HashMap();

        //region Extension Prefs
        try
        {
            SharedPreferences prefs = getPrefs("com.taltavik.extension");

            map.putAll(prefs.getAll());

            Set<Map.Entry> entries = map.entrySet();

            for (Map.Entry entry : entries)
            {
                if(entry == null || entry.getKey() == null)
                {
                    continue;
                }

                if(!isExcludedKey((String) entry.getKey()))
                {
                    params.put(entry.getKey(), entry.getValue());
                }
                else
                {
                    Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                }
            }
        }
        catch (Exception e)
        {
        }
        //endregion

        //region App Prefs
        try
        {
            //Create params from App Prefs
            SharedPreferences prefs = getAppPrefs(getInputData().getString("appName"));

            // Cleared so that entries from the extension prefs are not processed again.
            map.clear();

            map.putAll(prefs.getAll());

            Set<Map.Entry> entries = map.entrySet();

            for (Map.Entry entry : entries)
            {
                if(entry == null || entry.getKey() == null)
                {
                    continue;
                }

                if(!isExcludedKey((String) entry.getKey()))
                {
                    params.put(entry.getKey(), entry.getValue());
                }
                else
                {
                    Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        //endregion

        //region Non Cloud Prefs
        try
        {
            SharedPreferences prefs = getPrefs("com.taltavik.non_cloud_prefs");

            map.putAll(prefs.getAll());

            Set<Map.Entry> entries = map.entrySet();

            for (Map.Entry entry : entries)
            {
                if(entry == null || entry.getKey() == null)
                {
                    continue;
                }

                if(!isExcludedKey((String) entry.getKey()))
                {
                    params.put(entry.getKey(), entry.getValue());
                }
                else
                {
                    Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                }
            }
        }
        catch (Exception e)
        {
        }
        //endregion

        //region Remote Config Prefs
        try
        {
            SharedPreferences prefs = getPrefs("_remote_config_");

            map.clear();

            // Read last, so these values win over the same keys from every other store.
            map.putAll(prefs.getAll());

            Set<Map.Entry> entries = map.entrySet();

            for (Map.Entry entry : entries)
            {
                if(entry == null || entry.getKey() == null)
                {
                    continue;
                }

                //Remote config values are sent without checking the exclude list
                params.put(entry.getKey(), entry.getValue());
            }
        }
        catch (Exception e)
        {
        }
        //endregion

        //region Remove tagged keys
        try
        {
            // Tagged keys are removed last, so they are dropped whichever store supplied them,
            // remote config included.
            Object[] objectArray = params.keys();

            for(int i = 0; i < objectArray.length; i++)
            {
                String key = (String) objectArray[i];

                if(ExtensionManager.isTagged(key))
                {
                    params.remove(key);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        //endregion

        return params;
    }

    public final String sendRequest(String urlString, int connectionTimeoutInMs, int readTimeoutInMs, String postRequest, String method){

        // Returns the body, or null when focus changes are paused, on a 301 or 302 redirect, or on
        // any exception. HttpURLConnection throws when reading the body of a 4xx or 5xx reply, so
        // those also give null.
        if(ExtensionManager.focusChangesPaused)
        {
            return null;
        }

        Debug.log("connection server: " + urlString);
        String xmlString = null;
        try {
            // Plain http URLs are upgraded to https before connecting.
            String urlWithHTTPS = urlString.replace("http://", "https://");

            URL url = new URL(urlWithHTTPS);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(connectionTimeoutInMs);
            conn.setReadTimeout(readTimeoutInMs);
            byte[] outputInBytes;
            // Logs each pair for debugging only, and the body is sent unchanged.
            String[] params = postRequest.split("&");
            for(int i = 0; i < params.length; i++)
            {
                if(params[i].contains("="))
                {
                    String[] keyValuePair = params[i].split("=");
                    if(keyValuePair.length >= 2)
                    {
                        Debug.log(keyValuePair[0] + " ==> " + keyValuePair[1]);
                    }
                }
            }

            // The body is written as UTF-8 bytes. getOutputStream opens the connection, so the
            // later connect call has no further effect.
            outputInBytes = postRequest.getBytes("UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(outputInBytes);
            os.flush();
            os.close();
            conn.connect();
            int responseCode = conn.getResponseCode();
            if ((responseCode == HttpURLConnection.HTTP_MOVED_TEMP) || (responseCode == HttpURLConnection.HTTP_MOVED_PERM))
            {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line = null;

            // readLine drops line breaks, so a multi-line body is returned as one joined line.
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }

            reader.close();
            xmlString = sb.toString();
            Debug.log("Server response: "+xmlString);

        }
        catch (Exception e)
        {
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
            return null;
        }
        return xmlString;
    }
}
