/*
 * Runs the desktop backend handshake: loadAppInfo reads version, package and app name from the
 * Android project next to the assets folder, and getParams turns them and device ids into request
 * params. Both sendBackendRequest overloads merge these params with remote params, encode them
 * with encodeParams and send them to the configured backendUrl on a new thread. appInfo is the
 * state they share, so it must be loaded before any request builds params. The parameterless
 * request also stores the reply in ExtensionManager.serverFeedback and acts on it.
 */
package com.taltavik;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;

@SuppressWarnings("all")
public class DesktopStub {

    /**
     * Null until loadAppInfo parses the manifest, and again after dispose; a request built in that
     * time fails in getParams and ends in its thread's catch.
     */
    public static AppInfo appInfo;

    /**
     * Desktop start (ExtensionGDX.init): reads the app info every request needs, then sends the
     * first backend request, which also applies the remote config.
     */
    public static void init() {
        loadAppInfo();
        sendBackendRequest();
    }

    /**
     * Desktop shutdown (ExtensionGDX.disposeDesktopStub): drops the app info, so a later init reads
     * it again. Requests already sent run on to their end on their own threads.
     */
    public static void dispose() {
        appInfo = null;
    }

    public static Map getBaseParams() {
        return getParams(true);
    }

    /**
     * Each call builds a new map, so callers can extend it freely. platform is always reported as
     * android, and installation_id is left out when Utility has none. With callPlatformService,
     * the client's extra params go in last and overwrite any base key they share.
     */
    public static Map getParams(boolean callPlatformService) {
        HashMap data = new HashMap();
        data.put("platform", "android");
        data.put("appVersionName", appInfo.versionName);
        data.put("buildType", ExtensionGDX.clientInterface.getBuildType());
        data.put("appVersion", appInfo.versionCode);
        data.put("packageName", appInfo.packageName);
        data.put("appName", appInfo.appName);
        data.put("deviceUID", Utility.getDeviceUid() + "");
        String installationId = Utility.getInstallationId();
        if (installationId != null) {
            data.put("installation_id", installationId + "");
        }
        if (callPlatformService) {
            data.putAll(ExtensionGDX.clientInterface.getExtraRequestParams());
        }

        return data;
    }

    /**
     * Sends one backend request that carries extraParams on top of the base and remote params; the
     * caller's values win on a shared key. The request runs on its own thread.
     */
    public static void sendBackendRequest(final DictionaryKeyValueTyped extraParams) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map data = getBaseParams();
                    DictionaryKeyValueTyped<String,String> params = new DictionaryKeyValueTyped<String,String>();

                    params.map.putAll(data);

                    // The loop below copies the merged map over the base entries already in
                    // params.map, so remote values replace base ones with the same key, and
                    // extraParams after it replace both.
                    data.putAll(ExtensionGDX.getRemoteParams());

                    // add all to request
                    for (Object entry : data.entrySet()) {
                        Map.Entry pair = (Map.Entry) entry;
                        // Null keys are skipped; a key or value that is not a String throws
                        // ClassCastException, which ends the request in the catch.
                        if (pair != null && pair.getKey() != null) {
                            params.put(((String) pair.getKey()), ((String) pair.getValue()));
                        }
                    }
                    // add additional params
                    Object[] keys = extraParams.keys();
                    for (int i = 0; i < keys.length; i++) {
                        params.put(((String) keys[i]), ((String) extraParams.get(keys[i])));
                    }

                    String query = encodeParams(params);
                    String backendUrl = com.taltavik.platform.PlatformService.getServerUrl("backendUrl");
                    String response = backendUrl == null ? null : new PlatformService().httpRequest(backendUrl, query, 15000);

                    // With no backendUrl, response is null and parsing throws as well; a reply
                    // that is not JSON also throws here, so the log line runs only for JSON
                    // replies.
                    JSONObject original = new JSONObject(response);

                    Debug.log("Response " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Startup request without caller params: when AssetsBundleManager is not initialized it also
     * reports the preloaded bundles. From the reply it sets the test-device flag, applies remote
     * config, updates asset checksums and processes dynamic config, in that order.
     */
    public static void sendBackendRequest() {


        new Thread(new Runnable() {
            public boolean active = true;

            @Override
            public void run() {

                try {
                    DictionaryKeyValueTyped<String,String> params = new DictionaryKeyValueTyped<String,String>();

                    Map data = getBaseParams();
                    Map extraParams = ExtensionGDX.getRemoteParams();
                    data.putAll(extraParams);
                    // add all to request
                    for (Object entry : data.entrySet()) {
                        Map.Entry pair = (Map.Entry) entry;
                        if (pair != null && pair.getKey() != null) {
                            params.put((String) pair.getKey(), ((String) pair.getValue()));
                        }

                    }
                    String query = encodeParams(params);
                    AssetsBundleManager.BundlesMetaData metaData = null;
                    // These are appended after encoding, giving e.g.
                    // "...&bundleName=<bundleList>&initialize=true"; on later runs metaData stays
                    // null, which also skips the checksum step below.
                    if (!AssetsBundleManager.isInitializedFlag()) {
                        metaData = AssetsBundleManager.getPreloadedBundlesMetaData();
                        query += "&bundleName=" + metaData.bundleList;
                        query += "&initialize=true";
                    }

                    String backendUrl = com.taltavik.platform.PlatformService.getServerUrl("backendUrl");
                    String response = backendUrl == null ? null : new PlatformService().httpRequest(backendUrl, query, 15000);
                    // A null response leaves serverFeedback holding its earlier value, and the
                    // steps below read that value.
                    if (response != null)
                        ExtensionManager.serverFeedback = new JSONObject(response);

                    try {
                        // Only ever turns the flag and fullscreen on; a false or missing
                        // isTestDevice leaves both as they were.
                        if (ExtensionManager.serverFeedback.has("isTestDevice"))
                            if (ExtensionManager.serverFeedback.getBoolean("isTestDevice")) {
                                ExtensionManager.isTestDevice = true;
                                ExtensionGDX.clientInterface.setFullscreen(ExtensionManager.isTestDevice);
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        RemoteConfigManager.initialize();
                        RemoteConfigManager.applyOnlineConfig();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (metaData != null && ExtensionManager.serverFeedback.has("remote_asset")) {
                        try {
                            JSONObject remoteAssetMetaData = ExtensionManager.serverFeedback.getJSONObject("remote_asset");
                            // This reads metaData.bundleNames, so it runs only when the metaData
                            // was built above on an uninitialized run.
                            AssetsBundleManager.updateChecksums(metaData.bundleNames, remoteAssetMetaData, false);
                        } catch (Exception e) {
                            // Rethrown, so the outer Throwable catch takes it and the listener
                            // reset, dynamic config and response log are skipped.
                            throw new RuntimeException(e);
                        }
                    }


                    try {
                        // Only Errors are caught here; an exception from processConfigResponse
                        // reaches the outer catch and skips the response log.
                        ExtensionManager.lifeCycleListeners = new ArrayList<>();
                        DynamicConfigManager.processConfigResponse(ExtensionManager.serverFeedback);
                    } catch (Error e) {
                        e.printStackTrace();
                    }

                    Debug.log("Response " + response);


                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }


        }).start();
    }

    /**
     * Form-encodes every key and value as UTF-8 and puts "&" before each pair, in params.keys()
     * order: {platform=android, appName=My Game} gives "&platform=android&appName=My+Game". An
     * empty map gives "", a null value is sent as "null", and a pair whose encoding throws is
     * printed and dropped.
     */
    public static String encodeParams(DictionaryKeyValueTyped<String,String> params) {
        String query = "";
        Object[] keys = params.keys();
        for (int i = 0; i < keys.length; i++) {


            try {
                query += "&" + URLEncoder.encode(((String)keys[i]), "UTF-8") + "=" + URLEncoder.encode(params.get(((String)keys[i])) + "", "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return query;

    }

    /**
     * Filled by loadAppInfo; initialized is a constant true on every instance.
     */
    public static class AppInfo {
        public String versionCode, versionName, packageName, appName;
        public final boolean initialized = true;

    }


    /**
     * Finds the project folder by cutting the local storage path at its last separator followed by
     * assets: /work/game/android/assets/ gives /work/game/android. It then reads
     * AndroidManifest.xml and res/values/strings.xml there. A path with no assets segment makes
     * substring throw, so appInfo is not replaced.
     */
    public static void loadAppInfo() {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new File(Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + File.separator + "AndroidManifest.xml"));
            doc.getDocumentElement().normalize();
            // Assigned only once the manifest parses, so a failure in strings.xml leaves version
            // and package set but appName null; an absent attribute reads as an empty string.
            appInfo = new AppInfo();
            appInfo.versionCode = doc.getDocumentElement().getAttribute("android:versionCode");
            appInfo.versionName = doc.getDocumentElement().getAttribute("android:versionName");
            appInfo.packageName = doc.getDocumentElement().getAttribute("package");

            File file = new File(Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + File.separator + "res" + File.separator + "values" + File.separator + "strings.xml");
            BufferedReader fis = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = fis.readLine()) != null) {
                if (line.contains("app_name")) {

                    // Takes the text between the line's last "> and its last </, so <string
                    // name="app_name">Hero</string> gives Hero; a later matching line overwrites
                    // it, and a matching line without </ makes substring throw.
                    appInfo.appName = line.substring(line.lastIndexOf("\">") + 2, line.lastIndexOf("</"));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
