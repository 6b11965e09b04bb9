/*
 * Keeps the cloud save sync state for the app and drives sign-in, sign-out and preference upload
 * passes against the sync server. init resets the shared static state, waits briefly for a
 * scheduled background sync job, checks the last restore and then runs an initial upload pass. The
 * Google and Facebook sign-in methods and the sign-out methods store a listener, then queue a pass
 * on the single-thread workerExecutor. Each pass goes through sendPrefsToCloud, which holds
 * syncLock and calls sendPrefsToCloudSync. That method posts the prefs and branches on the reply's
 * "status" field: it restores server data and restarts, reports success, shows a conflict view,
 * clears storage, asks for an update, or fails. The listeners, lastResponse and the timeout flag
 * are static fields shared by these paths, so init must run before any method that uses
 * workerExecutor or the login APIs.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.TimeOutChecker;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.cloudsync2.facebooklogin.FacebookLogInAPI;
import com.taltavik.riextensions.initializers.ModuleInstanceProvider;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressDialogAndroid;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressSpinnerAndroid;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Every member is static, so one set of sync state exists per process and init resets it.
 */
public class CloudSyncManager {
    /**
     * A single-thread executor created by init. Queued passes run one after another in submission
     * order, and it is null until init runs.
     */
    public static ExecutorService workerExecutor;

    /**
     * Endpoints for the Amazon device-code flow: create a code pair, exchange it for a token and
     * read the profile. They are public and non-final, so they can be reassigned before a sign-in
     * starts.
     */
    public static String amazonCodePairUrl = "https://api.amazon.com/auth/o2/create/codepair";
    public static String amazonTokenUrl = "https://api.amazon.com/auth/o2/token";
    public static String amazonProfileUrl = "https://api.amazon.com/user/profile";

    /**
     * Endpoints for the Facebook device login and its status polling.
     */
    public static String facebookDeviceLoginUrl = "https://graph.facebook.com/v2.6/device/login";
    public static String facebookDeviceLoginStatusUrl = "https://graph.facebook.com/v2.6/device/login_status";

    /**
     * Non-null while a sign-in is in progress. The sign-in methods answer a second request with
     * false while it is set, and it is cleared when a pass reports the result.
     */
    public static SignInListener signInListener;
    public static LogInAPIListener googleLogInListener;
    public static LogInAPIListener amazonLogInListener;
    public static LogInAPIListener facebookLogInListener;

    /**
     * Non-null while a sign-out is in progress. Result dispatch checks it before any sign-in
     * listener, so a pending sign-out takes the result of the pass.
     */
    public static SignOutListener signOutListener;

    /**
     * The raw server reply of the latest pass. It is "noInternet" when there was no connection and
     * null when the upload threw. onSendPrefsFailure logs it and forwards it to analytics.
     */
    public static String lastResponse;

    /**
     * Set to "facebook" or "google" by the sign-out methods before their pass is queued.
     * notifySignOutResult reads it with equals, so it must be non-null by then, and any value
     * other than "amazon" or "google" is treated as Facebook.
     */
    public static String signInProvider;

    /**
     * Told when a conflict is found and when an async pass or a restart finishes. It may be null.
     */
    public static ConflictListener conflictListener;
    /**
     * Set by onSplashViewTimeExpired and not reset in this class, so once the splash time has
     * passed, later initial-sync passes can be aborted by shouldAbortOnSplashExpire.
     */
    public static boolean splashViewTimeExpired;

    /**
     * True from the start of init until the first InitTracker result is reported, either by
     * completeInit or by a no-network failure. This keeps init from being reported as complete
     * twice.
     */
    public static boolean initPending;

    public static boolean isCloudSyncEnabled() {
        return cloudSyncEnabled;
    }

    /**
     * Starts false. init returns early while it is false, and init forces it false when a real
     * user data table id is stored.
     */
    public static boolean cloudSyncEnabled = false;

    /**
     * Upper bound for waitForWorkerThread. For example, 2f gives 2000 ms, polled every 200 ms, so
     * about ten checks at most.
     */
    public static float workerWaitSeconds = 2f;

    public static int retryCount = 0;

    /**
     * Created and given its callbacks in init. It is used for Facebook sign-in and logout.
     */
    public static FacebookLogInAPI facebookLogInApi;
    /** Shows the code of a device (TV) sign-in; made by the login API when one starts. */
    public static DeviceLogInView deviceLogInView;
    /**
     * Obtained from ModuleInstanceProvider in init. It handles the Google sign-in and the logout
     * for both Google and Amazon.
     */
    public static GoogleAmazonLogInAPI googleAmazonLogInApi;

    public static int pendingCode = -1;
    /**
     * isRestartPending returns this for every prefs file except the non-cloud one. It is cleared
     * by the posted restart runnable and by restore failures.
     */
    public static boolean appRestarting;

    public static ExecutorService secondaryExecutor;

    public static boolean testFlag;

    /**
     * The "userPK" value from the latest parsed reply, or null when the reply lacked it or could
     * not be parsed.
     */
    public static String userPrimaryKey;

    /**
     * Set by onClientTimeOut and reset to false when a new sign-in or sign-out attempt starts.
     * While it is set, isTimedOut reports true and the failure callbacks to the client are
     * suppressed.
     */
    public static boolean timeOutCalledByClient;
    /**
     * The sign-in timeout in seconds, passed to onRequestStarted. It stays 0 until
     * loadRemoteConfigValues parses a value, and the remote default is "15".
     */
    public static float signInTimeout;

    /**
     * When true, onPause skips its upload. init and the restore-failure paths reset it to false.
     */
    public static boolean haltOnPauseUpload = false;
    /**
     * When true, onPause returns before doing anything.
     */
    public static boolean ignorePauseEvents = false;

    /**
     * Only written into the remote-config log line here.
     */
    public static int delayTimeDebug = 0;

    /**
     * Guards hideProgressSpinner so a spinner is dismissed once per show, and so dismiss is not
     * called before a spinner exists.
     */
    public static boolean progressSpinnerShowing = false;

    public static boolean debugFlag;

    public static ProgressDialogAndroid progressSpinner = null;
    /**
     * A monitor held for a whole pass, including network I/O and restore, so passes started from
     * different threads cannot interleave.
     */
    public static Object syncLock = new Object();


    /**
     * Null-safe check of the reply's "status" field, compared case-insensitively. A null reply or
     * a missing field gives false. The other status predicates below follow the same shape.
     */
    public static boolean isStatusOk(JsonValue json) {

        if (json == null) return false;

        if (json.has("status")) {
            return json.getString("status", "").equalsIgnoreCase("ok");
        }
        return false;
    }

    /**
     * True when the server holds newer data than this device. sendPrefsToCloudSync then downloads,
     * restores and restarts.
     */
    public static boolean isLatestDataPresent(JsonValue json) {
        if (json == null) return false;

        if (json.has("status")) {
            return json.getString("status", "").equalsIgnoreCase("latestDataPresentOnServer");
        }
        return false;
    }

    /**
     * Parses "id,name" or "id" and runs a pass on workerExecutor that targets that real user data
     * table. For example, "42,test" gives table 42 with dataType "test", and "42" gives table 42
     * with "prod". A non-numeric id, or "42," (split drops the trailing empty part, so split[1] is
     * out of range), is caught, and the method returns without a pass.
     */
    public static void retrieveRealUserData(String userData) {
        // A null or empty argument queues nothing.
        if (userData == null || userData.equals("")) return; //Complete zero string -> do nothing

        workerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CloudSyncUtils.log("retrieveRealUserData: " + userData, CloudSyncManager.class);
                int realUserDataTableId;
                String analyticsProductionName;
                try {
                    if (userData.contains(",")) {
                        String[] split = userData.split(",");
                        realUserDataTableId = Integer.parseInt(split[0]);
                        analyticsProductionName = split[1];
                    } else {
                        realUserDataTableId = Integer.parseInt(userData);
                        analyticsProductionName = "prod";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                final SendPrefsToCloudInfo prefsInfo = new SendPrefsToCloudInfo();
                prefsInfo.cloudSyncTableId = realUserDataTableId;
                prefsInfo.dataType = analyticsProductionName;
                // A positive cloudSyncTableId sends the pass into the tester branch of
                // sendPrefsToCloudSync when the server reports newer data.
                sendPrefs(prefsInfo);
            }
        });
    }


    /**
     * Resets the shared state, then either stops (sync disabled, or a real user data table stored)
     * or connects the login APIs and runs the initial pass synchronously on the calling thread.
     */
    public static void init() {
        // A new executor is made on each call, so passes queued after init run on it.
        workerExecutor = Executors.newSingleThreadExecutor();
        InitTracker.onModuleStart("CloudSyncManager.init");

        initPending = true;

        progressSpinnerShowing = false;
        haltOnPauseUpload = false;
        amazonLogInListener = null;
        googleLogInListener = null;
        secondaryExecutor = null;
        facebookLogInListener = null;
        ignorePauseEvents = false;
        lastResponse = null;

        signInListener = null;
        signOutListener = null;
        signInProvider = null;


        userPrimaryKey = null;
        // A disabled sync reports "disabled" to InitTracker and clears initPending before
        // returning.
        if (!isCloudSyncEnabled()) {
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.disabled);
            initPending = false;
            CloudSyncUtils.log("CloudSync enabled: false", CloudSyncUtils.class);
            return;
        }

        // A stored table id above zero means a tester restore already happened. Sync is switched
        // off so the later isCloudSyncEnabled checks in sign-in, onPause and sendPrefsAsync
        // refuse, and init returns before any tracker report.
        if (getRealUserDataTableId() > 0) {
            cloudSyncEnabled = false;
            CloudSyncUtils.log("CloudSync force enabled: false", CloudSyncUtils.class);
            return;
        }
        CloudSyncUtils.log("CloudSync enabled: true", CloudSyncUtils.class);

        AnalyticsManager.logEvent("cloudSyncInit", new DictionaryKeyValue<>(), false);

        // The Google/Amazon API is connected here, before any sign-in can use it.
        googleAmazonLogInApi = ModuleInstanceProvider.createLogInApi();
        googleAmazonLogInApi.connect();

        facebookLogInApi = new FacebookLogInAPI();
        facebookLogInApi.initCallbacks();

        CloudSyncUtils.log("(onExtensionInit)", CloudSyncUploader.class);
        // Blocks up to workerWaitSeconds while the scheduled "CLOUD_SYNC_WORKER" job is still
        // pending, so the integrity check and the initial upload below start after it where
        // possible.
        waitForWorkerThread();

        String result = CloudSyncDataRestoreReport.verifyIntegrityOfDataAfterDataRestore();

        CloudSyncUtils.log("verifyIntegrityOfDataAfterDataRestore result: " + result, CloudSyncManager.class);
        // "return" stops init with nothing more to do, and "restart" restarts the app. Any other
        // result starts the initial sync with initialSync set.
        if (result.equals("return")) return;

        if (result.equals("restart")) {
            restartApp();
            return;
        }

        // initialSync marks this pass for the splash-expiry abort and for the update-dialog rule
        // in sendPrefsToCloudSync.
        SendPrefsToCloudInfo prefsInfo = new SendPrefsToCloudInfo();
        prefsInfo.initialSync = true;
        sendPrefsToCloud(prefsInfo);
    }

    /**
     * Starts the async pause upload only when pause events are honoured, no halt is set and sync
     * is enabled.
     */
    public static void onPause() {
        if (ignorePauseEvents) return;
        if (!haltOnPauseUpload) {
            if (isCloudSyncEnabled()) CloudSyncUploader.uploadOnPauseAsync();
        } else
            CloudSyncUtils.log("onPause: haltOnPauseUpload: " + haltOnPauseUpload);
    }


    /**
     * Runs the pass on the calling thread. Callers that must not block hand it to workerExecutor
     * first.
     */
    public static void sendPrefs(final SendPrefsToCloudInfo prefsInfo) {
        sendPrefsToCloud(prefsInfo);
    }

    public static void onSplashViewTimeExpired() {
        splashViewTimeExpired = true;
        CloudSyncUtils.log("SplashViewTimeExpired true", CloudSyncUtils.class);
    }

    /**
     * Shared failure path. It logs, reports to analytics, tells the conflict view the resolve
     * failed and hides the spinner. It then tells at most one listener, checked in order:
     * sign-out, then Amazon, Google and Facebook by which info object the pass carried. A client
     * timeout suppresses the sign-in callback, but the listener fields are still cleared. A pass
     * without a listener, such as the initial sync, stops after the spinner.
     */
    public static void onSendPrefsFailure(SendPrefsToCloudInfo prefsInfo, String dName) {

        CloudSyncUtils.log(dName + "onSendPrefsFailure response: " + lastResponse, CloudSyncUtils.class);

        CloudSyncAnalytics.onSyncFailed(lastResponse);
        ViewCloudSyncConflict.onResolveFailed(prefsInfo);
        hideProgressSpinner();

        if (signOutListener != null) {
            notifySignOutResult(false, false);
        } else if (prefsInfo.amazonInfo != null && signInListener != null) {
            if (!timeOutCalledByClient)
                signInListener.onSignInComplete(false, false);
            signInListener = null;
            googleLogInListener = null;
            CloudSyncAnalytics.onSignInFailed("Amazon", "response_" + lastResponse);
        } else if (prefsInfo.googleInfo != null && signInListener != null) {
            if (!timeOutCalledByClient)
                signInListener.onSignInComplete(false, false);
            signInListener = null;
            amazonLogInListener = null;
            CloudSyncAnalytics.onSignInFailed("Google", "response_" + lastResponse);
        } else if (prefsInfo.facebookInfo != null && signInListener != null) {
            if (!timeOutCalledByClient)
                signInListener.onSignInComplete(false, false);
            signInListener = null;
            facebookLogInListener = null;
            CloudSyncUtils.log(dName + "5 facebookLogInAPIListener = null", CloudSyncUtils.class);
            CloudSyncAnalytics.onSignInFailed("Facebook", "response_" + lastResponse);
        }
    }


    /**
     * Only sets the flag. A running pass notices it at its next isTimedOut check, and the flag
     * stays set until the next sign-in or sign-out attempt resets it.
     */
    public static void onClientTimeOut() {
        timeOutCalledByClient = true;
        CloudSyncUtils.log("time Out Called by Client", CloudSyncManager.class);
    }

    public static ExecutorService getWorkerExecutor() {
        return workerExecutor;
    }

    public static boolean isTimeOutCalledByClient() {
        return timeOutCalledByClient;
    }

    /**
     * Polls in 200 ms steps until the named work is no longer scheduled or the timeout passes.
     * With the default 2 s it returns after the first check that finds the job gone, or after
     * about 2000 ms. If nothing is scheduled at entry, it returns at once without sleeping.
     */
    public static void waitForWorkerThread() {
        long startTime = System.currentTimeMillis();
        long timeoutMillis = (long) (workerWaitSeconds * 1000);

        if (WorkManagerHelper.isWorkScheduled("CLOUD_SYNC_WORKER")) {
            CloudSyncUtils.log("pauseForWorkerThreadRunning true" , CloudSyncManager.class);
            try {
                while (true) {
                    Thread.sleep(200); // Wait for 200 milliseconds before checking again

                    long currentTime = System.currentTimeMillis();
                    if ((currentTime - startTime) >= timeoutMillis) {
                        CloudSyncUtils.log("pauseForWorkerThreadRunning Timeout reached",CloudSyncManager.class);
                        break; // Timeout reached, exit loop
                    }

                    if (!WorkManagerHelper.isWorkScheduled("CLOUD_SYNC_WORKER")) {
                        CloudSyncUtils.log("pauseForWorkerThreadRunning Work finished", CloudSyncManager.class);
                        break; // Work finished, exit loop
                    }
                    CloudSyncUtils.log("pauseForWorkerThreadRunning true", CloudSyncManager.class);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the interrupt flag is set again so callers
                // can still see it.
                e.printStackTrace();
                // Restore the interrupted status
                Thread.currentThread().interrupt();
            }
        } else {
            CloudSyncUtils.log("pauseForWorkerThreadRunning false", CloudSyncManager.class);
        }
    }

    /**
     * Returns null for null input or text that fails to parse. The status predicates treat null as
     * false, so an unreadable reply ends in the error branch of sendPrefsToCloudSync.
     */
    public static JsonValue parseJson(String strJson) {
        if (strJson == null) return null;
        JsonReader jsonReader = new JsonReader();
        JsonValue jsonValue = null;
        try {
            jsonValue = jsonReader.parse(strJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonValue;
    }

    /**
     * Lookup order: first the server-issued id saved in the non-cloud prefs, where "---" means
     * none, then the id inside the downloaded sync zip. Null is returned when neither yields an id
     * or when anything is thrown along the way.
     */
    public static String getInstallationId() {

        String uidFromServer = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "uidFromServer", "---");
        if (!uidFromServer.equals("---"))
            return uidFromServer;

        String installId;

        try {
            FileHandle zipFile = Gdx.files.local("downloaded_cloud_sync.zip");

            if (zipFile.exists()) {
                String[] installationId = new String[1];

                if (CloudSyncUtils.getInstallationIdFromZip(zipFile.file(), installationId) && installationId[0] != null) {
                    installId = installationId[0];

                    Files local = Gdx.files;
                    // The temp prefs folder sits in the app's data directory, which is the parent
                    // of a getDir folder. It is removed once the id has been read from the zip.
                    FileHandle directory = local.getFileHandle(((Context) ExtensionManager.activity).getDir("", Context.MODE_PRIVATE).getParentFile().getPath() + "/shared_prefs_temp", Files.FileType.Absolute);
                    directory.deleteDirectory(); //Deleting temporary shareprefs folder

                    return installId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Error e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * A value that fails to parse is logged and leaves signInTimeout unchanged.
     */
    public static void loadRemoteConfigValues() {

        try {
            String signInTimeoutString = RemoteConfigManager.getValueOrDefault(ExtensionConstants.signInTimeoutConfigKey, "15");
            signInTimeout = Float.parseFloat(signInTimeoutString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CloudSyncUtils.log("remote config values signInTimeOut: " + signInTimeout + ", delayTimeDebug: " + delayTimeDebug, CloudSyncManager.class);

    }

    /**
     * ExtensionGDX.clientInterface must be set by the time the posted runnable runs, since restart
     * is called on it there.
     */
    public static void restartApp() {

        // The restart is posted to the UI thread. conflictListener.onSyncFinished() is called right away,
        // before the restart has run.
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before the restart call, so isRestartPending reports false from this
                // point on.
                appRestarting = false;
                CloudSyncUtils.log("RESTARTING APP..", CloudSyncUtils.class);
                ExtensionGDX.clientInterface.restart();
            }
        });

        if (conflictListener != null) {
            conflictListener.onSyncFinished();
        }
    }

    /**
     * Stores the server's "installation_id" as the id that getInstallationId returns first. A
     * reply without it changes nothing. Callers pass a reply that already matched a status, so
     * json is non-null here.
     */
    public static void saveInstallationId(JsonValue json) {
        String installationID = json.getString("installation_id", null);

        if (installationID == null) return;

        CloudSyncUtils.log("installation_id recieved from server: " + installationID, CloudSyncManager.class);

        Utility.putPrefString("com.taltavik.non_cloud_prefs", "uidFromServer", installationID);
    }


    /**
     * Reports success to InitTracker at most once per init, because initPending is cleared first.
     * Later calls do nothing.
     */
    public static void completeInit() {
        if (initPending) {
            initPending = false;
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.success);
        }
    }

    /**
     * Waits for any pass running on another thread, then runs this one while holding syncLock.
     */
    public static void sendPrefsToCloud(final SendPrefsToCloudInfo prefsInfo) {

        CloudSyncUtils.log("sendPrefsToCloud", CloudSyncManager.class);

        synchronized (syncLock) {
            sendPrefsToCloudSync(prefsInfo);
        }
    }

    /**
     * One full pass: cancel the background upload, check the network, post the upload, parse the
     * reply, then act on its status. The status checks run in this order:
     * latestDataPresentOnServer, ok, multipleDevicesDetected, clearStorage, updateRequired, and
     * any other reply counts as an error. Every branch that does not restart or show the conflict
     * view ends by reporting a result to the pending listener, or through onSendPrefsFailure.
     */
    public static void sendPrefsToCloudSync(final SendPrefsToCloudInfo prefsInfo) {
        String dName = prefsInfo.getTag();

        CloudSyncUtils.log(dName + "sendPrefsToCloud_Synch", CloudSyncManager.class);

        // Cleared first, so a failure in this pass never reports the previous pass's reply.
        lastResponse = null;

        // Stops the scheduled background upload so it does not post alongside this pass.
        CloudSyncUploader.cancelUploadWorker(dName);

        if (!Utility.isNetworkConnected()) {
            lastResponse = "noInternet";

            onSendPrefsFailure(prefsInfo, dName);

            // No network during init reports "failed" to InitTracker, and clearing initPending
            // keeps completeInit from later reporting success.
            if (initPending) {
                initPending = false;
                InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.failed);
            }

            return;
        }

        JsonValue json;

        // Any exception from building or posting leaves lastResponse null, which parses to null
        // and falls through to the error branch.
        try {
            CloudSyncAnalytics.onSyncStarted(prefsInfo);
            lastResponse = CloudSyncUploader.buildAndPostUpload(prefsInfo, dName);
        } catch (Exception e) {
            lastResponse = null;
            e.printStackTrace();
        }

        json = parseJson(lastResponse);

        userPrimaryKey = getUserPrimaryKey(json);

        CloudSyncAnalytics.onUploadResponse(lastResponse, prefsInfo);

        // The server has newer data. This branch downloads the sync zip, backs up the current
        // prefs, restores the downloaded data and restarts, and it bails out through
        // onSendPrefsFailure at each check that fails.
        if (isLatestDataPresent(json)) {

            if (conflictListener != null) {
                conflictListener.onConflictDetected();
            }

            // Passes that set checkForTimeOut honour a client timeout. They check it before the download,
            // through the download's own checker, and again after it.
            if (prefsInfo.checkForTimeOut && isTimedOut(dName + "beforeFetchCloudSyncZipFromServer")) {
                onSendPrefsFailure(prefsInfo, dName);
                return;
            }

            // A false result means the download failed or the checker reported a timeout during
            // it. The restart and pause-upload flags are then cleared before failing.
            if (!CloudSyncDownloader.fetchCloudSyncZip(json, new TimeOutChecker() {
                @Override
                public boolean isTimeout() {
                    return prefsInfo.checkForTimeOut && isTimedOut(dName + "downloadPartTimeoutChecker");
                }
            })) {
                appRestarting = false;
                haltOnPauseUpload = false;
                onSendPrefsFailure(prefsInfo, dName);
                return;
            }

            // Checked again after the download, because a timeout may have arrived while the zip
            // was being fetched.
            if (prefsInfo.checkForTimeOut && isTimedOut(dName + "beforeFetchCloudSyncZipFromServer")) {
                onSendPrefsFailure(prefsInfo, dName);
                return;
            }

            boolean isDataAvailable;

            // Progress marks go into the restore report before and after the backup.
            CloudSyncDataRestoreReport.record("progress", "start");

            // The current prefs must be backed up before anything is overwritten. Any result other
            // than "success" stops the pass before the restore.
            String response = CloudSyncUtils.backupSharedPrefs(ExtensionManager.getContext());

            CloudSyncUtils.log(dName + "duplicateSharedPrefsBackup_ " + response, CloudSyncUtils.class);
            if (!response.equals("success")) {
                onSendPrefsFailure(prefsInfo, dName);
                return;
            }

            CloudSyncUtils.log(dName + "queryInfo.initialSync: " + prefsInfo.initialSync, CloudSyncUtils.class);

            // An initial sync that outlived the splash stops here, before any prefs are changed.
            if (shouldAbortOnSplashExpire(prefsInfo)) {
                CloudSyncUtils.log(dName + "SplashViewTimeExpired!!, stopping Cloud Sync", CloudSyncUtils.class);
                onSendPrefsFailure(prefsInfo, dName);
                return;
            }

            CloudSyncDataRestoreReport.record("progress", "backupDone");

            // A positive cloudSyncTableId marks a pass for a real user data table. The install id gets a
            // "tester_" prefix, all stored sign-ins are cleared, and the table id is saved so
            // later inits see getRealUserDataTableId() > 0 and turn cloud sync off.
            if (prefsInfo.cloudSyncTableId > 0) {     //Backup of user Data

                // Without an id, the pass fails before any stored sign-in or id is touched.
                String installationId = getInstallationId();

                if (installationId == null) {
                    CloudSyncUtils.log(dName + "installID NOT Found", CloudSyncUtils.class);
                    onSendPrefsFailure(prefsInfo, dName);
                    return;
                }

                Utility.putPrefString("com.taltavik.non_cloud_prefs", "uidFromServer", "tester_" + installationId);

                CloudSyncUtils.log(dName + "new installID: " + "tester_" + installationId, CloudSyncUtils.class);
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");

                // Both login APIs are logged out, matching the cleared storage strings, so the
                // tester session has no provider sign-in.
                googleAmazonLogInApi.logOut();

                Utility.putPrefString("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
                facebookLogInApi.logOut();

                Utility.putPrefString("com.taltavik.non_cloud_prefs", "realUserDataTableID", Integer.toString(prefsInfo.cloudSyncTableId));

                try {
                    isDataAvailable = CloudSyncDownloader.restoreDownloadedData(prefsInfo, json);
                } catch (Exception e) {
                    e.printStackTrace();
                    isDataAvailable = false;
                }

                // A successful tester restore restarts the app. Otherwise the flags are cleared
                // and the pass ends without notifying any listener.
                if (isDataAvailable)
                    restartApp();
                else {
                    appRestarting = false;
                    haltOnPauseUpload = false;
                }

                return;
            }

            // The second callback argument is true in this branch, telling the client that cloud
            // data replaced local data. The provider's storage string is saved before the restart
            // so the sign-in survives it.
            if (signOutListener != null) {
                notifySignOutResult(true, true);
            } else if (prefsInfo.amazonInfo != null && signInListener != null) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "amazonStorageStr", prefsInfo.amazonInfo.toString());
                signInListener.onSignInComplete(true, true);
                signInListener = null;
                googleLogInListener = null;
                CloudSyncAnalytics.onSignInSuccess("Amazon", true);
            } else if (prefsInfo.googleInfo != null && signInListener != null) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "googleStorageStr", prefsInfo.googleInfo.toString());
                signInListener.onSignInComplete(true, true);
                signInListener = null;
                amazonLogInListener = null;
                CloudSyncAnalytics.onSignInSuccess("Google", true);
            } else if (prefsInfo.facebookInfo != null && signInListener != null) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "facebookStorageStr", prefsInfo.facebookInfo.toString());
                signInListener.onSignInComplete(true, true);
                signInListener = null;
                facebookLogInListener = null;
                CloudSyncUtils.log(dName + "2 facebookLogInAPIListener = null", CloudSyncUtils.class);
                CloudSyncAnalytics.onSignInSuccess("Facebook", true);
            }

            // The id in use before the restart is kept in the non-cloud prefs, which
            // isRestartPending still allows to be written.
            Utility.putPrefString("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", Utility.getInstallationId());

            CloudSyncAnalytics.onCloudDataRestoring();

            saveInstallationId(json);

            // Init counts as complete once the reply is accepted, before the restore starts.
            completeInit();
            trackInstallationIdIfPresent();

            CloudSyncUtils.log(dName + "queryInfo.initialSync: " + prefsInfo.initialSync, CloudSyncUtils.class);
            // The splash check runs again here, because the listener calls, tracking and the
            // one-second wait in trackInstallationId all take time.
            if (shouldAbortOnSplashExpire(prefsInfo)) {
                CloudSyncUtils.log(dName + "SplashViewTimeExpired!!, stopping Cloud Sync", CloudSyncUtils.class);
                onSendPrefsFailure(prefsInfo, dName);
                return;
            }

            try {
                isDataAvailable = CloudSyncDownloader.restoreDownloadedData(prefsInfo, json);
            } catch (Exception e) {
                e.printStackTrace();
                isDataAvailable = false;
            }

            // A restart needs clientInterface. When it is not set yet, the code waits in 100 ms
            // steps until it is, then hides the spinner and restarts.
            if (isDataAvailable) {

                if (ExtensionGDX.clientInterface == null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (ExtensionGDX.clientInterface == null) Utility.sleepMillis(100);
                            hideSpinner();
                            restartApp();
                        }
                    }).run();
                } else {
                    hideProgressSpinner();
                    restartApp();
                }

            } else {
                appRestarting = false;
                haltOnPauseUpload = false;
                onSendPrefsFailure(prefsInfo, dName);
            }

            return;
        }

        // On ok, storage strings are saved and, as in the data-present branch, signInListener is
        // cleared here.
        if (isStatusOk(json)) { //No Data Conflict
            // No restart follows here, so the spinner is hidden before the listener runs.
            hideProgressSpinner();

            CloudSyncAnalytics.onUploadSuccess(prefsInfo);

            // The second callback argument is false: the upload was accepted and no cloud data
            // replaced local data.
            if (signOutListener != null) {
                notifySignOutResult(true, false);
            } else if (prefsInfo.amazonInfo != null && signInListener != null) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "amazonStorageStr", prefsInfo.amazonInfo.toString());
                signInListener.onSignInComplete(true, false);
                signInListener = null;
                googleLogInListener = null;
                CloudSyncAnalytics.onSignInSuccess("Amazon", false);
            } else if (prefsInfo.googleInfo != null && signInListener != null) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "googleStorageStr", prefsInfo.googleInfo.toString());
                signInListener.onSignInComplete(true, false);
                signInListener = null;
                amazonLogInListener = null;
                CloudSyncAnalytics.onSignInSuccess("Google", false);
            } else if (prefsInfo.facebookInfo != null && signInListener != null) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "facebookStorageStr", prefsInfo.facebookInfo.toString());
                signInListener.onSignInComplete(true, false);
                signInListener = null;
                facebookLogInListener = null;
                CloudSyncUtils.log(dName + "3 facebookLogInAPIListener = null", CloudSyncUtils.class);
                CloudSyncAnalytics.onSignInSuccess("Facebook", false);
            }

            // Reports init success only if this pass came from init and nothing reported earlier.
            completeInit();

        } else if (isMultipleDevicesDetected(json)) { //Multiple Devices Detected

            hideProgressSpinner();

            if (prefsInfo.checkForTimeOut && isTimedOut(dName + "after dataConflictDetected")) {
                onSendPrefsFailure(prefsInfo, dName);
                return;
            }

            CloudSyncAnalytics.onConflictDetected();
            // "pending" leaves initPending true, so a later completeInit can still report success.
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.pending);

            final DictionaryKeyValue eventValues = new DictionaryKeyValue();
            eventValues.put("json", json);
            eventValues.put("sendPrefsInfo", prefsInfo);

            ExtensionGDX.showView(13, eventValues);

            if (conflictListener != null) {
                conflictListener.onConflictDetected();
            }

        } else if (isClearStorageRequired(json)) {

            if (signOutListener != null) {
                notifySignOutResult(true, true);
            } else if (prefsInfo.amazonInfo != null && signInListener != null) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "amazonStorageStr", prefsInfo.amazonInfo.toString());
                signInListener.onSignInComplete(true, true);
                googleLogInListener = null;
                CloudSyncAnalytics.onSignInSuccess("Amazon", true);
            } else if (prefsInfo.googleInfo != null && signInListener != null) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "googleStorageStr", prefsInfo.googleInfo.toString());
                signInListener.onSignInComplete(true, true);
                amazonLogInListener = null;
                CloudSyncAnalytics.onSignInSuccess("Google", true);
            } else if (prefsInfo.facebookInfo != null && signInListener != null) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "facebookStorageStr", prefsInfo.facebookInfo.toString());
                signInListener.onSignInComplete(true, true);
                facebookLogInListener = null;
                CloudSyncUtils.log(dName + "4 facebookLogInAPIListener = null", CloudSyncUtils.class);
                CloudSyncAnalytics.onSignInSuccess("Facebook", true);
            }

            Utility.putPrefString("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", Utility.getInstallationId());

            CloudSyncAnalytics.onClearStorage();

            saveInstallationId(json);

            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CloudSyncUtils.log(dName + "DELETING STORAGE.1.", CloudSyncUtils.class);
                    CloudSyncUtils.deleteStorage();

                    CloudSyncUtils.log(dName + "RESTARTING APP..", CloudSyncUtils.class);
                    ExtensionGDX.clientInterface.restart();

                    hideSpinner();
                }
            });

        } else if (isUpdateRequired(json)) { //Update Required

            String[] dialogTitleAndMessage = getDialogTitleAndMessage(json);

            // The dialog is skipped only on an initial sync with no stored sign-in. For example,
            // initialSync true and hasStoredSignIn false give false, and any other combination
            // gives true.
            boolean showDialog = prefsInfo.initialSync && !hasStoredSignIn() ? false : true;

            if (showDialog) {
                ExtensionManager.clearKeepScreenOnDelayed();
                ExtensionGDX.clientInterface.showDialogBox(dialogTitleAndMessage[0], dialogTitleAndMessage[1], false, new DialogBoxButtonInfo("OK"));
            }

            onSendPrefsFailure(prefsInfo, dName);

        } else { //Error

            // Reached for an unknown status or a null reply, for example when the post threw or
            // the reply did not parse.
            onSendPrefsFailure(prefsInfo, dName);
        }
    }

    /**
     * "userPK" when present (an empty string if its value cannot be read as a string), or null
     * when the field is missing or the reply is null.
     */
    public static String getUserPrimaryKey(JsonValue json) {
        if (json == null) return null;

        if (json.has("userPK")) {
            return json.getString("userPK", "");
        }
        return null;
    }

    /**
     * Skips tracking when getInstallationId finds no id.
     */
    public static void trackInstallationIdIfPresent() {
        String installationId = getInstallationId();
        if (installationId != null)
            trackInstallationId(installationId);
    }

    /**
     * This aborts only an initial sync whose splash time has already run out. Passes with dontAbort set,
     * and WebGL, are never aborted.
     */
    public static boolean shouldAbortOnSplashExpire(SendPrefsToCloudInfo prefsInfo) {
        if (prefsInfo.dontAbort) return false;
        if (PlatformService.isWebGL()) {
            System.err.println("[CLD][web] abortOnSplashExpire SUPPRESSED — web holds no splash (splashViewTimeExpired=" + splashViewTimeExpired + ")");
            return false;
        }
        return prefsInfo.initialSync && splashViewTimeExpired;
    }

    /**
     * With analytics initialized, it reports the id and then blocks the calling thread for 1000
     * ms. Otherwise it reports with the flag true and returns at once.
     */
    public static void trackInstallationId(String installationId) {
        if (AnalyticsManager.initialized) {
            CloudSyncAnalytics.onInstallationIdTracked(installationId, false);
            Utility.sleepMillis(1000);
        } else {
            CloudSyncAnalytics.onInstallationIdTracked(installationId, true);
        }
    }

    /**
     * Returns appRestarting for every name other than the non-cloud prefs, including a null name.
     */
    public static boolean isRestartPending(String sharedPrefsName) {

        // the non-cloud prefs may still be saved while a restart is pending
        if (sharedPrefsName != null && sharedPrefsName.equals("com.taltavik.non_cloud_prefs"))
            return false;

        return appRestarting;
    }

    /**
     * True when the server asks for local storage to be cleared. A null reply or a missing status
     * gives false.
     */
    public static boolean isClearStorageRequired(JsonValue json) {
        if (json == null) return false;

        if (json.has("status")) {
            return json.getString("status", "").equalsIgnoreCase("clearStorage");
        }
        return false;
    }

    /**
     * True when the server reports the account in use on more than one device.
     */
    public static boolean isMultipleDevicesDetected(JsonValue json) {
        if (json == null) return false;

        if (json.has("status")) {
            return json.getString("status", "").equalsIgnoreCase("multipleDevicesDetected");
        }
        return false;
    }

    /**
     * True when the server requires an app update before syncing.
     */
    public static boolean isUpdateRequired(JsonValue json) {
        if (json == null) return false;

        if (json.has("status")) {
            return json.getString("status", "").equalsIgnoreCase("updateRequired");
        }
        return false;
    }

    /**
     * Index 0 holds the title and index 1 the message. A missing field or a null reply gives "" in
     * its place, so the array always has two entries.
     */
    public static String[] getDialogTitleAndMessage(JsonValue json) {
        if (json == null) return new String[]{"", ""};
        return new String[]{json.getString("title", ""), json.getString("message", "")};
    }


    /**
     * Only one sign-in may run at a time; a second call is answered false at once. The listener
     * must be non-null past the enabled check, because onRequestStarted(timeout) is called on it.
     */
    public static void signInWithFacebook(SignInListener signInListener) {

        if (!isCloudSyncEnabled()) {
            if (signInListener != null)
                signInListener.onSignInComplete(false, false);
            return;
        }

        // The start is logged to analytics before the in-progress check, so a rejected call still
        // counts as a start.
        CloudSyncAnalytics.onSignInStarted("Facebook");

        if (CloudSyncManager.signInListener != null) {
            CloudSyncUtils.log("Cloud Sync Denied; in progress", CloudSyncManager.class);
            if (signInListener != null) signInListener.onSignInComplete(false, false);
            return;
        }

        // Claims the single sign-in slot. From here until a result is reported, other sign-in
        // requests are refused.
        CloudSyncManager.signInListener = signInListener;
        signInListener.onRequestStarted(CloudSyncManager.signInTimeout);

        CloudSyncUtils.log("FACEBOOK SIGN IN INITIATED", CloudSyncManager.class);

        // The Facebook API reports through onResult. A non-null user object queues a login pass
        // that honours the client timeout, and a null object ends the sign-in as failed.
        LogInAPIListener facebookLogInAPIListener = new LogInAPIListener() {

            @Override
            public void onLogInComplete(String code, String errorBody, String errorStr) {
                //Error codes not used here
            }

            @Override
            public void onResult(JSONObject facebookStorage, String errorStr) {

                if (facebookStorage != null) {
                    CloudSyncUtils.log(facebookStorage.toString(), CloudSyncManager.class);
                }

                final JSONObject object = getFacebookLogInApi().buildUserObject(facebookStorage);
                if (object != null) {
                    getWorkerExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            SendPrefsToCloudInfo prefs = new SendPrefsToCloudInfo();
                            prefs.attemptingLogIn = true;
                            prefs.facebookInfo = object;
                            prefs.checkForTimeOut = true;
                            sendPrefs(prefs);
                        }
                    });
                } else {
                    // Inside this listener, signInListener is the method parameter, which shadows
                    // the field. The field is cleared below through the class name.
                    if (!isTimeOutCalledByClient() && signInListener != null) {
                        signInListener.onSignInComplete(false, false);
                    }

                    hideSpinner();

                    facebookLogInListener = null;
                    CloudSyncManager.signInListener = null;
                    CloudSyncUtils.log("6 facebookLogInAPIListener = null", CloudSyncUtils.class);

                    CloudSyncAnalytics.onSignInFailed("Facebook", errorStr);
                }
            }
        };

        // timeOutCalledByClient is reset before logIn, so a timeout left from an earlier attempt
        // cannot cancel this one.
        if (Utility.isNetworkConnected()) {
            try {
                timeOutCalledByClient = false;
                facebookLogInApi.logIn(facebookLogInAPIListener);
            } catch (Exception e) {
                signInListener.onSignInComplete(false, false);
                hideProgressSpinner();
                facebookLogInListener = null;
                CloudSyncUtils.log("7 facebookLogInAPIListener = null", CloudSyncUtils.class);
                CloudSyncAnalytics.onSignInFailed("Facebook", "csm_" + e.toString());
                e.printStackTrace();
            }
        } else {
            signInListener.onSignInComplete(false, false);
            hideProgressSpinner();
            facebookLogInListener = null;
            CloudSyncManager.signInListener = null;
            CloudSyncAnalytics.onSignInFailed("Facebook", "internetNotConnected");
        }

    }

    public static FacebookLogInAPI getFacebookLogInApi() {
        return facebookLogInApi;
    }

    /**
     * No enabled check is made here, and the listener must be non-null past the in-progress check
     * because onRequestStarted is called on it. The pass itself reports the result through
     * notifySignOutResult.
     */
    public static void signOutFacebook(final SignOutListener signOutListener) {
        CloudSyncAnalytics.onSignOutStarted("Facebook");

        if (CloudSyncManager.signOutListener != null) {
            CloudSyncUtils.log("Cloud Sync facebookSignOut Denied; in progress", CloudSyncManager.class);
            if (signOutListener != null) signOutListener.onSignOutComplete(false);
            return;
        }

        CloudSyncUtils.log("FACEBOOK SIGN OUT INITIATED", CloudSyncManager.class);

        CloudSyncManager.signOutListener = signOutListener;
        signOutListener.onRequestStarted(CloudSyncManager.signInTimeout);

        // The provider is set before the pass is queued, so notifySignOutResult knows which
        // storage string to clear.
        signInProvider = "facebook";
        showProgressSpinner();

        workerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                timeOutCalledByClient = false;
                SendPrefsToCloudInfo prefs = new SendPrefsToCloudInfo();
                prefs.signingOut = true;
                prefs.checkForTimeOut = true;
                sendPrefs(prefs);
            }
        });
    }

    /**
     * False only when all three storage strings equal "---". For example, Facebook "---" with a
     * Google account object stored gives true. A null string also counts as stored.
     */
    public static boolean hasStoredSignIn() {
        String facebookStorageString = getFacebookStorageString();
        if (facebookStorageString != null && facebookStorageString.equals("---")) {
            String googleStorageString = getGoogleStorageString();
            if (googleStorageString != null && googleStorageString.equals("---")) {
                String amazonStorageString = getAmazonStorageString();
                if (amazonStorageString != null && amazonStorageString.equals("---")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Does nothing when no spinner is marked as showing.
     */
    public static void hideProgressSpinner() {
        if (!progressSpinnerShowing) return;

        CloudSyncUtils.log("hideProgressSpinner");
        progressSpinnerShowing = false;
        progressSpinner.dismiss();
    }

    /**
     * Builds a new spinner on each call and replaces the stored reference.
     */
    public static void showProgressSpinner() {

        progressSpinnerShowing = true;
        CloudSyncUtils.log("showProgressSpinner");
        progressSpinner = new ProgressSpinnerAndroid(false);
        progressSpinner.setMessage("Please wait...");
        progressSpinner.setVisible(true);
    }

    /**
     * A successful sign-out is reported to the listener in every case, while a failure is reported
     * only if the client has not timed out. On success, the provider's storage string is reset to
     * "---", its "previously signed in" flag is set and its API is logged out. signOutListener
     * must be non-null on entry and is cleared at the end, even when the callback was suppressed.
     */
    public static void notifySignOutResult(boolean signedOut, boolean fromUser) {

        if (signedOut) {
            signOutListener.onSignOutComplete(signedOut);
        } else if (!timeOutCalledByClient) {
            signOutListener.onSignOutComplete(signedOut);
        }

        if (signedOut) {
            if (signInProvider.equals("amazon")) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByAmazon", "true");
                googleAmazonLogInApi.logOut();
                CloudSyncAnalytics.onSignOutSuccess("Amazon", fromUser);
            } else if (signInProvider.equals("google")) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByGoogle", "true");
                googleAmazonLogInApi.logOut();
                CloudSyncAnalytics.onSignOutSuccess("Google", fromUser);
            } else { //facebook
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByFB", "true");
                facebookLogInApi.logOut();
                CloudSyncAnalytics.onSignOutSuccess("Facebook", fromUser);
            }
        } else {
            CloudSyncUtils.log("signOutConfirmed fail", CloudSyncManager.class);
            if (signInProvider.equals("google"))
                CloudSyncAnalytics.onSignOutFailed("Google", fromUser);
            else if (signInProvider.equals("amazon"))
                CloudSyncAnalytics.onSignOutFailed("Amazon", fromUser);
            else
                CloudSyncAnalytics.onSignOutFailed("Facebook", fromUser);
        }

        signOutListener = null;
    }

    /**
     * The label is used only in the log line. A timeout is also reported to analytics on each
     * check that finds it.
     */
    public static boolean isTimedOut(String data) {
        if (timeOutCalledByClient) {
            CloudSyncAnalytics.onTimeOut();
            CloudSyncUtils.log("timeOutDetected " + data + ", Cloud Sync Stopped", CloudSyncUtils.class);
            return true;
        }
        return false;
    }

    /**
     * This does nothing when sync is disabled. After the pass, conflictListener.onSyncFinished() runs whatever
     * the result was.
     */
    public static void sendPrefsAsync(final SendPrefsToCloudInfo prefsInfo) {
        // Returns without queuing anything when sync is disabled, so onSyncFinished is not called
        // in that case.
        if (!isCloudSyncEnabled()) return;

        getWorkerExecutor().execute(new Runnable() {
            @Override
            public void run() {
                sendPrefs(prefsInfo);
                if (getConflictListener() != null) {
                    getConflictListener().onSyncFinished();
                }
            }
        });
    }

    public static ConflictListener getConflictListener() {
        return conflictListener;
    }

    /**
     * "---" is the stored value for not signed in with that provider, and it is also the default
     * when nothing was ever saved.
     */
    public static String getAmazonStorageString() {
        return Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
    }

    public static String getFacebookStorageString() {
        return Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
    }

    public static String getGoogleStorageString() {
        return Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
    }

    public static GoogleAmazonLogInAPI getGoogleAmazonLogInApi() {
        return googleAmazonLogInApi;
    }

    /**
     * Joins the providers whose "previously signed in" flag is "true", in the order fb, google,
     * amazon. For example, the Facebook and Amazon flags give "fb,amazon", and no flags give null.
     * notifySignOutResult sets these flags.
     */
    public static String getPreviouslySignedInProviders() {
        String previouslySignedInProviders = null;

        if (Boolean.parseBoolean(Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByFB", "false"))) {
            previouslySignedInProviders = "fb";
        }

        if (Boolean.parseBoolean(Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByGoogle", "false"))) {
            previouslySignedInProviders = previouslySignedInProviders == null ? "google" : previouslySignedInProviders + ",google";
        }

        if (Boolean.parseBoolean(Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByAmazon", "false"))) {
            previouslySignedInProviders = previouslySignedInProviders == null ? "amazon" : previouslySignedInProviders + ",amazon";
        }

        return previouslySignedInProviders;
    }

    /**
     * The providers signed in now, comma-joined in the order fb, google, amazon (the names of the
     * sign-in buttons), or null when none is.
     */
    public static String getLoggedInPlatforms() {
        String loggedInPlatforms = null;
        if (!getFacebookStorageString().equals("---")) loggedInPlatforms = "fb";
        if (!getGoogleStorageString().equals("---"))
            loggedInPlatforms = loggedInPlatforms == null ? "google" : loggedInPlatforms + ",google";
        if (!getAmazonStorageString().equals("---"))
            loggedInPlatforms = loggedInPlatforms == null ? "amazon" : loggedInPlatforms + ",amazon";
        return loggedInPlatforms;
    }

    /**
     * Reads the table id saved by the tester restore branch, with "0" when unset. A stored value
     * that is not an integer makes parseInt throw.
     */
    public static int getRealUserDataTableId() {
        return Integer.parseInt(Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "realUserDataTableID", "0"));
    }

    /**
     * Same flow as the Facebook sign-in, but the result comes through onLogInComplete. The code
     * and error body from that callback are turned into an account object by the Google/Amazon
     * API.
     */
    public static void signInWithGoogle(SignInListener signInListener) {

        if (!isCloudSyncEnabled()) {
            if (signInListener != null)
                signInListener.onSignInComplete(false, false);
            return;
        }

        CloudSyncAnalytics.onSignInStarted("Google");

        if (CloudSyncManager.signInListener != null) {
            CloudSyncUtils.log("Cloud Sync Denied; in progress", CloudSyncManager.class);
            if (signInListener != null) signInListener.onSignInComplete(false, false);
            return;
        }

        CloudSyncManager.signInListener = signInListener;
        signInListener.onRequestStarted(CloudSyncManager.signInTimeout);

        CloudSyncUtils.log("GOOGLE SIGN IN INITIATED", CloudSyncManager.class);

        LogInAPIListener googleLoginListener = new LogInAPIListener() {

            @Override
            public void onLogInComplete(String code, String errorBody, final String errorStr) {
                // A null account object ends the sign-in as failed. A non-null one queues a login
                // pass that carries googleInfo and honours the client timeout.
                final JSONObject object = getGoogleAmazonLogInApi().fetchAccountInfo(code, errorBody);
                if (object != null) {
                    getWorkerExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            SendPrefsToCloudInfo prefs = new SendPrefsToCloudInfo();
                            prefs.attemptingLogIn = true;
                            prefs.googleInfo = object;
                            prefs.checkForTimeOut = true;
                            sendPrefs(prefs);
                        }
                    });
                } else {
                    CloudSyncUtils.log("googleLogIn fail timeOutDetected " + isTimeOutCalledByClient(), CloudSyncManager.class);
                    if (!isTimeOutCalledByClient() && signInListener != null) {
                        signInListener.onSignInComplete(false, false);
                    }
                    hideSpinner();
                    CloudSyncAnalytics.onSignInFailed("Google", errorStr);
                    amazonLogInListener = null;
                    CloudSyncManager.signInListener = null;
                }
            }

            @Override
            public void onResult(JSONObject googleOrAmazonStorage, String errorStr) {
                //Error codes not used here
            }
        };

        if (Utility.isNetworkConnected()) {
            try {
                timeOutCalledByClient = false;
                googleAmazonLogInApi.logIn(googleLoginListener);
            } catch (Exception e) {
                signInListener.onSignInComplete(false, false);
                CloudSyncAnalytics.onSignInFailed("Google", "csm_" + e.toString());
                amazonLogInListener = null;
                hideProgressSpinner();
                e.printStackTrace();
            } catch (Error e) {
                signInListener.onSignInComplete(false, false);
                CloudSyncAnalytics.onSignInFailed("Google", "csm_" + e.toString());
                amazonLogInListener = null;
                hideProgressSpinner();
                if (e instanceof NoSuchMethodError)
                    CloudSyncUtils.log("Library not found. Try Signed Build and check Proguard Rules", CloudSyncManager.class);
                e.printStackTrace();
            }
        } else {
            signInListener.onSignInComplete(false, false);
            hideProgressSpinner();
            amazonLogInListener = null;
            CloudSyncManager.signInListener = null;
            CloudSyncAnalytics.onSignInFailed("Google", "internetNotConnected");
        }

    }

    /**
     * Same flow as signOutFacebook, with the provider set to "google" before the pass is queued.
     */
    public static void signOutGoogle(final SignOutListener signOutListener) {
        CloudSyncAnalytics.onSignOutStarted("Google");

        if (CloudSyncManager.signOutListener != null) {
            CloudSyncUtils.log("Cloud Sync googleSignOut Denied; in progress", CloudSyncManager.class);
            if (signOutListener != null) signOutListener.onSignOutComplete(false);
            return;
        }

        CloudSyncUtils.log("GOOGLE SIGN OUT INITIATED", CloudSyncManager.class);

        CloudSyncManager.signOutListener = signOutListener;
        signOutListener.onRequestStarted(CloudSyncManager.signInTimeout);

        showProgressSpinner();

        signInProvider = "google";

        workerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                timeOutCalledByClient = false;
                SendPrefsToCloudInfo sendPrefsToCloudInfo = new SendPrefsToCloudInfo();
                sendPrefsToCloudInfo.signingOut = true;
                sendPrefsToCloudInfo.checkForTimeOut = true;
                sendPrefs(sendPrefsToCloudInfo);
            }
        });
    }

    public static void hideSpinner() {
        hideProgressSpinner();
    }

    /**
     * Encodes the data as a 400x400 QR matrix, draws it into an Android Bitmap, and uploads that
     * bitmap into a new libGDX texture through GLES. The GL calls need a current GL context, so
     * this must run on the render thread.
     */
    public static Texture createQrCodeTexture(String data) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = qrCodeWriter.encode(data, BarcodeFormat.QR_CODE, 400, 400);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Set modules become opaque black (0xFF000000) and the rest opaque white
                // (0xFFFFFFFF), with the rows laid out one after another in the pixel array.
                pixels[y * width + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);


        // The pixmap only gives the texture its size and format. Its pixels are replaced by the
        // texImage2D upload below.
        Pixmap pixmap = new Pixmap(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);

        PixmapTextureData textureData = new PixmapTextureData(pixmap, null, false, false);

        // Create a texture, then upload the bitmap into it
        Texture texture = new Texture(textureData);

        // The texture is bound so GLUtils writes into it, then the binding is reset to 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // After texImage2D, the GL texture holds its own copy of the pixels, so the bitmap can be
        // recycled.
        bitmap.recycle();
        return texture;
    }


}
