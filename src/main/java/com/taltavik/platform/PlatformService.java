/*
 * Static helpers the game calls for platform access: date keys in yyyy_MM_dd form, randomness from
 * GameGDX.instance.random, dialogs, device queries and blocking HTTP requests. postToServer and
 * getStringFromServer send a request through Gdx.net, then poll the shared responseReceived flag
 * every 200 ms until a listener callback sets it, and read the result from serverResponse. Because
 * these fields are static, postToServer uses the connecting flag to let only one of its calls run
 * at a time. A static initializer starts a thread that checks errorReports about every 100 ms and
 * sends queued reports as one form-encoded POST to the errorReportUrl setting. hashString records
 * each hashed string in stringHashCache so that getCachedString can map a hash back, and
 * resetState clears all of this shared state.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.Pixmap;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.customGuiOBjects.DialogueBoxWidImage;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Utility;

import java.nio.IntBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PlatformService {

    /**
     * Maps each hash returned by hashString to the string that produced it; getCachedString reads
     * it, and resetState swaps in a new empty dictionary.
     */
    public static DictionaryKeyValue stringHashCache = new DictionaryKeyValue();
    /**
     * Handshake between a waiting sender and the HTTP listener or bitmap runnable: it is cleared
     * before a request is sent, set by every callback path, and polled every 200 ms by the sender.
     */
    public static boolean responseReceived;
    public static Bitmap serverBitmap;
    /**
     * Body of the last request that returned status 200; otherwise null, because each request
     * resets it to null before sending.
     */
    public static String serverResponse;

    /**
     * Set by postToServer under the class lock before it sends and cleared once it has a result;
     * postToServer waits while this or requestPending is set.
     */
    public static volatile boolean connecting;
    public static boolean requestPending;

    /**
     * Salts str with three random numbers below 100 before hashing, so the same input usually
     * gives a different key each time, and stringHashCache records the salted text rather than str
     * itself.
     */
    public static String hashedKey(String str) {
        return "" + hashString(str + randomDigits(100));
    }

    public static String getDeviceModel() {
        return GameGDX.instance.platform.getDeviceModel();
    }


    public static void setStatusText(String text) {
        GameGDX.instance.showTextInputDialog(text);
    }

    /**
     * Parses both keys as local midnights and returns date2 minus date1 in days, truncated toward
     * zero by convert, so 47 hours counts as 1 and reversed order gives a negative count. A key
     * that fails to parse prints the trace and returns 0, the same result as equal dates.
     */
    public static long daysBetweenDates(String date1, String date2) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");

        Date startDate;
        try {
            startDate = dateFormat.parse(date1);
            Date endDate = dateFormat.parse(date2);

            long differenceInTime = (endDate.getTime() - startDate.getTime());

            return TimeUnit.DAYS.convert(differenceInTime, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Same computation as daysBetweenDates, with the same 0 on a parse failure.
     */
    public static long countDaysBetween(String dateA, String dateB) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");

        Date startDate;
        try {
            startDate = dateFormat.parse(dateA);
            Date endDate = dateFormat.parse(dateB);

            long differenceInTime = (endDate.getTime() - startDate.getTime());

            return TimeUnit.DAYS.convert(differenceInTime, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Splits a key on underscores and parses each piece as an int, so a yyyy_MM_dd key gives year,
     * 1-based month and day. A non-numeric piece throws NumberFormatException, which is not caught
     * here.
     */
    public static int[] parseDateFields(String dateKey) {
        String[] dateParts = com.taltavik.gamemanager.Utility.splitString(dateKey, "_");
        int[] date = new int[dateParts.length];
        for (int i = 0; i < dateParts.length; i++) {
            date[i] = Integer.parseInt(dateParts[i]);
        }
        return date;
    }

    /**
     * Same steps as parseDateFields.
     */
    public static int[] parseDateParts(String dateKey) {
        String[] dateParts = com.taltavik.gamemanager.Utility.splitString(dateKey, "_");
        int[] date = new int[dateParts.length];
        for (int i = 0; i < dateParts.length; i++) {
            date[i] = Integer.parseInt(dateParts[i]);
        }
        return date;
    }


    /**
     * Formats timeInMS as a local key, reads its fields back and steps the calendar back one day,
     * so month and year boundaries roll over: the first of a month yields the last day of the
     * previous month.
     */
    public static String getYesterdayKeyFor(long timeInMS) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMS);

        Date date = c.getTime();

        String key = dateFormat.format(date);

        int[] dateI = parseDateFields(key);

        Calendar previous = Calendar.getInstance();
        // Calendar months start at 0, hence the -1 on the parsed 1-based month; the hour and
        // minute keep the current time, but the format drops them.
        previous.set(dateI[0], dateI[1] - 1, dateI[2]);
        previous.add(Calendar.DATE, -1);
        return dateFormat.format(previous.getTime());
    }

    /**
     * Same steps as getYesterdayKeyFor, starting from the current time.
     */
    public static String getYesterdayKey() {
        String key = getTodayKey();
        int[] dateI = parseDateParts(key);

        Calendar previous = Calendar.getInstance();
        previous.set(dateI[0], dateI[1] - 1, dateI[2]);
        previous.add(Calendar.DATE, -1);
        return new SimpleDateFormat("yyyy_MM_dd").format(previous.getTime());
    }

    /**
     * Both keys parse to midnight, so keys a day apart usually give 24, and any difference is
     * truncated to whole hours. A parse failure returns 0.
     */
    public static long hoursBetween(String dateA, String dateB) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");

        Date startDate;
        try {
            //convert date to milliseconds
            startDate = dateFormat.parse(dateA);
            Date endDate = dateFormat.parse(dateB);

            //Get the time difference between two dates
            long differenceInTime = (endDate.getTime() - startDate.getTime());

            //Convert milliseconds to hours
            return TimeUnit.HOURS.convert(differenceInTime, TimeUnit.MILLISECONDS);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;

    }

    /**
     * Today's date in the default time zone, in the yyyy_MM_dd form that every date method here
     * parses.
     */
    public static String getTodayKey() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");

        Calendar c = Calendar.getInstance();
        Date date = c.getTime();

        return dateFormat.format(date);
    }

    /**
     * Formats any instant in the same key form as getTodayKey.
     */
    public static String formatDate(long timeInMillis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        return dateFormat.format(c.getTime());
    }


    /**
     * Any failure from the input backend is logged at level 2 instead of being thrown.
     */
    public static void vibrate(int millis) {
        try {
            Gdx.input.vibrate(millis);
        } catch (Exception e) {
            Debug.logWithLevel("exception in PlatformService.vibrate:" + e, (short) 2);
        }
    }

    /**
     * Interruption and other sleep failures are logged and swallowed, so the polling loops that
     * call this simply keep going.
     */
    public static void sleepThread(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            Debug.logException("platformservice->sleepthread", e);
        }
    }

    /**
     * Drops all shared request, bitmap and hash-cache state; if it runs while a postToServer call
     * is waiting, clearing connecting lets another postToServer begin.
     */
    public static void resetState() {
        stringHashCache = new DictionaryKeyValue();
        responseReceived = false;
        serverBitmap = null;
        serverResponse = null;
        requestPending = false;
        connecting = false;
    }

    public static boolean isAndroid() {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public static boolean isDesktop() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    public static boolean isIOS() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    public static void hideLoadingBar() {
        GameGDX.instance.platform.hideLoadingBar();
    }

    /**
     * These RAM thresholds (in GB) overlap: below 1.5 also counts as medium RAM.
     */
    public static boolean isLowRamDevice() {
        return GameGDX.instance.platform.getTotalRamGb() < 1.5F;
    }

    public static boolean isMediumRamDevice() {
        return GameGDX.instance.platform.getTotalRamGb() < 2.0F;
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * Folds the hash of each one-character substring into a running value seeded with 17 and
     * multiplied by 31, letting int overflow wrap: "a" gives 17 * 31 + 97 = 624, and empty input
     * gives 17. A negative result is negated, and the pair is stored in stringHashCache, replacing
     * any string already kept under that hash.
     */
    public static int hashString(String str) {
        int hash = 17;
        for (int i = 0; i < str.length(); i++) {
            hash = hash * 31 + str.substring(i, i + 1).hashCode();
        }
        if (hash < 0) {
            hash = -hash;
        }
        stringHashCache.put(hash, str);
        return hash;
    }

    public static int getMaxTextureSize() {
        // glGetIntegerv writes one value at the buffer's start, which get() then reads; the call
        // needs a current GL context, so it belongs on the render thread.
        IntBuffer buf = BufferUtils.newIntBuffer(16);
        Gdx.gl20.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buf);
        return buf.get();
    }

    /**
     * Appends three draws of randomIntBelow(numDigit), whatever numDigit is; with 100, each draw
     * adds one or two digits, giving a string of 3 to 6 characters.
     */
    public static String randomDigits(int numDigit) {
        String str = "";
        for (int i = 0; i < 3; i++) {
            str += randomIntBelow(numDigit);
        }
        return str;
    }

    public static String getErrorStackTrace(ErrorReport errorReport) {
        return getReportStackTrace(errorReport);
    }

    /**
     * Reverse lookup for hashString; only hashes produced since the last resetState are present.
     */
    public static String getCachedString(int hashCode) {
        return (String) stringHashCache.get(hashCode);
    }

    public static boolean isGameActive() {
        return GameGDX.instance.shouldShowRateDialog();
    }

    public static void setServerResponse(String value) {
        PlatformService.serverResponse = value;
    }

    public static void setResponseReceived(boolean value) {
        PlatformService.responseReceived = value;
    }

    public static void setServerBitmap(Bitmap value) {
        PlatformService.serverBitmap = value;
    }

    /**
     * Sends a POST with pairs as the body, or a GET through getStringFromServer when pairs is
     * null, and blocks the calling thread until a result arrives. It returns the body on status
     * 200 and null otherwise.
     */
    public static String postToServer(String url, final String pairs) {

        // Plain http addresses are rewritten to https before sending.
        if (url != null && url.contains("http://")) {
            url = url.replace("http://", "https://");
        }

        // only one request at a time
        synchronized (PlatformService.class) {
            // The wait happens while the class lock is held, so other callers queue on the monitor
            // instead of racing each other to set connecting.
            while (connecting || requestPending) {
                sleepThread(200);
            }
            connecting = true;
        }
        Debug.logWithLevel("Connecting server: " + url, (short) 64);
        if (pairs == null) {
            Debug.logWithLevel("Doing HTTP_GET............", (short) 64);
            String response = getStringFromServer(url);
            // The GET path clears connecting itself and returns before the POST code below runs.
            connecting = false;
            Debug.logWithLevel("Server response: " + response, (short) 64);
            return response;
        }

        try {
            // Reset before sending so that an earlier request's result can't be returned, and so a
            // failure or cancellation leaves null.
            PlatformService.responseReceived = false;
            PlatformService.serverResponse = null;

            Net.HttpRequest httpPost = new Net.HttpRequest("POST");
            httpPost.setUrl(url);
            httpPost.setContent(pairs);

            // Every listener path sets responseReceived; the polling loop below ends only when one
            // of them does.
            Gdx.net.sendHttpRequest(httpPost, new Net.HttpResponseListener() {
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    int status = -1;
                    try {

                        status = httpResponse.getStatus().getStatusCode();
                        // Only 200 counts as success; any other code is logged and reported with a
                        // fresh exception that supplies a stack trace, and the result is null.
                        if (status == 200) {
                            setServerResponse(httpResponse.getResultAsString());
                            setResponseReceived(true);
                        } else {
                            Debug.logException("PlatformService->Invalid Status code:" + status, new Exception());
                            reportException("PlatformService->Invalid Status code:" + status, new Exception());
                            setServerResponse(null);
                            setResponseReceived(true);
                        }

                    } catch (Exception e) {
                        Debug.logException("PlatformService->GetStringFromServerPostIN:" + status, e);
                        reportException("PlatformService->GetStringFromServerPostIN:" + status, e);
                        setServerResponse(null);
                        setResponseReceived(true);
                    }

                }

                public void cancelled() {
                    setResponseReceived(true);
                }

                public void failed(Throwable throwable) {
                    setResponseReceived(true);
                }
            });
            // Polls every 200 ms, with no timeout.
            while (!PlatformService.responseReceived) {
                sleepThread(200);
            }
        } catch (Exception e) {
            Debug.logException("PlatformService->GetStringFromServerPost", e);
            reportException("PlatformService->GetStringFromServerPost", e);
            // Lets the method fall through and return whatever serverResponse holds, normally the
            // null set above.
            PlatformService.responseReceived = true;
        }
        String result = PlatformService.serverResponse;
        // Also reached after an exception, because the catch above does not return, so connecting
        // is always released here.
        connecting = false;
        Debug.logWithLevel("Server response: " + result, (short) 64);
        return result;
    }

    /**
     * Performs a GET and blocks until a listener callback sets responseReceived, then returns
     * serverResponse; unlike postToServer, it neither checks nor sets connecting.
     */
    public static String getStringFromServer(String url) {
        try {
            PlatformService.responseReceived = false;
            PlatformService.serverResponse = null;

            Net.HttpRequest httpGet = new Net.HttpRequest("GET");
            httpGet.setUrl(url);

            Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    int status = -1;
                    try {

                        status = httpResponse.getStatus().getStatusCode();
                        // A non-200 status leaves serverResponse at the null set before sending,
                        // and nothing is logged.
                        if (status != 200) {
                            setResponseReceived(true);
                        } else {
                            setServerResponse(httpResponse.getResultAsString());
                            setResponseReceived(true);
                        }

                    } catch (Exception e) {
                        Debug.logException("PlatformService->GetStringFromServerIN:" + status, e);
                        reportException("PlatformService->GetStringFromServerIN:" + status, e);
                        setServerResponse(null);
                        setResponseReceived(true);
                    }

                }

                public void cancelled() {
                    setResponseReceived(true);
                }

                public void failed(Throwable throwable) {
                    setResponseReceived(true);
                }
            });

            // Same 200 ms poll as the POST path, with no timeout.
            while (!PlatformService.responseReceived) {
                sleepThread(200);
            }

        } catch (Exception e) {
            Debug.logException("PlatformService->GetStringFromServer", e);
            reportException("PlatformService->GetStringFromServer", e);
            PlatformService.responseReceived = true;
        }
        Debug.logWithLevel("Server response: " + PlatformService.serverResponse, (short) 64);
        return PlatformService.serverResponse;
    }

    public static void resetGameFlags() {
        GameGDX.loadingActive = false;
        GameGDX.instance.loading = false;
    }

    public static void initGestures() {
        GameGDX.instance.gesture = new MyGesture();
    }

    public static void onGameEvent() {
        GameGDX.instance.startLoadingThread();
    }

    public static void refreshState() {
        GameGDX.instance.exitApp();
    }

    /**
     * True only for an exact string match with yesterday's yyyy_MM_dd key, so a key whose month or
     * day is not zero-padded never matches.
     */
    public static boolean isYesterdayKey(String key) {
        int[] dateI = parseDateParts(getTodayKey());

        Calendar previous = Calendar.getInstance();
        previous.set(dateI[0], dateI[1] - 1, dateI[2]);
        previous.add(Calendar.DATE, -1);
        String yesterday = new SimpleDateFormat("yyyy_MM_dd").format(previous.getTime());

        if (key.equals(yesterday)) {
            return true;
        }

        return false;
    }

    /**
     * Day+1 and then -1 gives today's date again.
     */
    public static String getTodayEndKey() {
        int[] dateI = parseDateParts(getTodayKey());

        Calendar previous = Calendar.getInstance();
        previous.set(dateI[0], dateI[1] - 1, dateI[2] + 1);
        previous.add(Calendar.DATE, -1);

        return new SimpleDateFormat("yyyy_MM_dd").format(previous.getTime());
    }


    /**
     * Forwards only to the platform logger; it does not add anything to errorReports.
     */
    public static void reportException(String title, Exception exception) {
        logException(title, exception);
    }

    /**
     * A dialog whose only choice is an Ok button.
     */
    public static void showDialog(int id, String title, String message) {
        DialogBoxView view = new DialogBoxView(id, title, message, new String[]{"Ok"}, null, null);
        view.attachIfNeeded();
    }

    public static void showDialogChoices(int id, String title, String message, String[] choices) {
        showDialogWithOptions(id, title, message, choices, null);
    }

    /**
     * Returns the view so the caller can keep using it; showDialogChoices makes the same call with
     * no assets and drops the result.
     */
    public static DialogBoxView showDialogWithOptions(int id, String title, String message, String[] choices, String[] assets) {

        DialogBoxView view = new DialogBoxView(id, title, message, choices, assets, null);
        view.attachIfNeeded();
        return view;
    }


    public static void showBitmapDialog(int id, String title, String message, String[] choices, String[] urls, Bitmap image) {
        DialogueBoxWidImage view = new DialogueBoxWidImage(id, message, title, choices, urls, null, image);
        view.attachIfNeeded();
    }

    public static void showSimpleDialog(String title, String message) {
        DialogBoxView view = new DialogBoxView(2, title, message, new String[]{"Ok"}, null, null);
        view.attachIfNeeded();
    }

    public static void showDialogWithChecks(int id, String title, String description, String[] choices, String[] assets, boolean[] checks) {
        new DialogBoxView(id, title, description, choices, assets, checks).attachIfNeeded();
    }

    public static DialogBoxView showDialogWithButtons(int id, String title, String description, boolean showRating, DialogBoxButtonInfo[] buttons) {
        DialogBoxView view = new DialogBoxView(id, title, description, showRating, buttons);
        view.attachIfNeeded();
        return view;
    }

    public static void showDialogNoClose(int id, String title, String message, String[] choices, String[] assets) {
        DialogBoxView view = new DialogBoxView(id, title, message, choices, assets, null);
        view.showCloseButton();
        view.attachIfNeeded();
    }

    public static void showLoadingBar(int x, int y) {
        GameGDX.instance.platform.showLoadingBar(x, y);
    }

    /**
     * Catches Throwable so that a failing platform logger prints its own trace instead of raising
     * a new error from error handling.
     */
    public static void logException(String message, Throwable throwable) {
        try {
            GameGDX.instance.platform.logError(message, throwable);

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public static boolean randomBoolean() {
        return GameGDX.instance.random.nextBoolean();
    }

    public static float randomFloat(float max) {
        return (float) (GameGDX.instance.random.nextDouble() * max);
    }

    /**
     * Scales the draw by the span and shifts it by min: with min 2, max 6 and a draw of 0.5, the
     * result is 4.
     */
    public static float randomFloatRange(float min, float max) {
        return (float) (min + GameGDX.instance.random.nextDouble() * (max - min));
    }

    public static int randomInt() {
        return GameGDX.instance.random.nextInt();
    }

    /**
     * Adds min to nextInt(max - min); for 5 and 8, that is 5 plus nextInt(3).
     */
    public static int randomIntRange(int min, int max) {
        return GameGDX.instance.random.nextInt(max - min) + min;
    }

    public static int randomIntBelow(int range) {
        return GameGDX.instance.random.nextInt(range);
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns -1 when the server gives no body or no time server is set. A body that is not a
     * number throws NumberFormatException.
     */
    public static long getServerTime() {
        long serverTime;
        // When the remote config says to use system time, no request is made and the local clock
        // is returned.
        if (!AppInitializeConfig.getInstance().useSystemTimeForSubscription) {
            String postReceiverUrl = getServerUrl("serverTimeUrl");
            if (postReceiverUrl == null) {
                return -1;
            }
            // Posts the shared base parameters, encoded as a query string, to the configured URL
            // and reads back the body.
            String urlParameters = Utility.buildQueryString(Utility.getBaseParams());
            String timeString = Utility.postAndGetBody(postReceiverUrl, urlParameters, "POST");
            if (timeString == null) {
                return -1;
            }
            serverTime = Long.parseLong(timeString);

        } else {
            serverTime = System.currentTimeMillis();
        }
        return serverTime;
    }

    public static long getSystemTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void openURL(String url) {
        // A failure to open the URI is logged and reported, never passed on to the caller.
        try {
            Gdx.net.openURI(url);
        } catch (Exception e) {
            Debug.logException("platformService->openURL", e);
            reportException("platformService->openURL", e);
        }
    }

    public static void logMemoryStats() {
        Runtime runtime = Runtime.getRuntime();
        Debug.logWithLevel("***** Heap utilization statistics [MB] *****", (short) 1);
        // Dividing by 1048576 (1024 * 1024) turns bytes into whole megabytes, truncating:
        // 3,000,000 bytes logs as 2.
        Debug.logWithLevel("Total Memory: " + runtime.totalMemory() / 1048576, (short) 1);
        Debug.logWithLevel("Free Memory: " + runtime.freeMemory() / 1048576, (short) 1);
        Debug.logWithLevel("Used Memory: " + (runtime.totalMemory() - runtime.freeMemory()) / 1048576, (short) 1);
        Debug.logWithLevel("Max Memory: " + runtime.maxMemory() / 1048576, (short) 1);
    }

    public static String formatStackTrace(StackTraceElement[] s) {
        return stackTraceToString(s);
    }

    /**
     * The address of one of the game's own servers by setting name ("errorReportUrl",
     * "serverTimeUrl", "backendUrl"): the remote config's value, else the Java system property of
     * that name. None is set by default, and then nothing is sent to it.
     */
    public static String getServerUrl(String name) {
        return RemoteConfigManager.getValueOrDefault(name, System.getProperty(name));
    }

/**
 * Queue of pending reports that the background thread below sends and then clears.
 */
public static ArrayList<ErrorReport> errorReports = new ArrayList<ErrorReport>();
    // background thread that sends queued error reports to the server
    static
    {
        try
        {
            // Loops with no exit, checking the queue, doing any work, then sleeping 100 ms.
            Thread t = new Thread() {
                public void run() {
                    while(true) {
                        try {
                            if(errorReports.count() > 0)
                            {
                                // Header fields shared by every batch; the platform value is fixed
                                // to android whatever the real platform is.
                                String fields = "name=" + GameGDX.instance.getAppName() + "&platform=android&version=" + GameGDX.instance.getVersionCode() + "&device=" + getDeviceModel() + "&";
                                int count = 0;
                                // Numbering follows count, not i, so entries skipped for a null
                                // report or exception leave no gaps: reports A, null, B become
                                // title0 and title1 with reportCount=2.
                                for (int i = 0; i < errorReports.count(); i++) {
                                    ErrorReport report = errorReports.get(i);
                                    if (report != null && report.exception != null) {
                                        String title = report.title;
                                        String stackTrace = getErrorStackTrace(report);
                                        String innerException = report.exception.getLocalizedMessage();
                                        fields += "title" + count + "=" + title + "&exception" + count + "=" + report.exception + "&stacktrace" + count + "=" + stackTrace + "&innerexception" + count + "=" + innerException + "&data" + count + "=&";
                                        count++;
                                    }
                                }
                                String url = getServerUrl("errorReportUrl");
                                // With no errorReportUrl set, nothing is sent, but the queue is
                                // still cleared below, so those reports are dropped.
                                if (url != null) postToServer(url, fields + "reportCount=" + count);
                                errorReports.clear();
                            }
                        } catch (Exception e) {
                            // A failure while building or sending is itself sent as a single
                            // unnumbered report; errorReports is not cleared on this path, so the
                            // same queue is tried again on the next pass.
                            Debug.logException("ReportError Thread", e);
                            String temp_fields = "name=" + GameGDX.instance.getAppName() + "&platform=android&version=" + GameGDX.instance.getVersionCode() + "&device=" + getDeviceModel() + "&";
                            String title = "ErrorReporting";
                            String stackTrace = formatStackTrace(e.getStackTrace());
                            String innerException = e.getLocalizedMessage();
                            String data = "";
                            String fields = temp_fields + "title=" + title + "&exception=" + e + "&stacktrace=" + stackTrace + "&innerexception=" + innerException + "&data=" + data;
                            String url = getServerUrl("errorReportUrl");
                            if (url != null) postToServer(url, fields);
                        }
                        sleepThread(100);
                    }
                }
            };
            // Runs when the JVM first initializes PlatformService, so the first use of the class
            // starts the reporter.
            t.start();

        }catch (Exception e)
        {
            Debug.logException("ReportErrorStart",e);
        }
    }

    /**
     * report.exception must be non-null; the reporter loop checks this before calling.
     */
    public static String getReportStackTrace(ErrorReport report) {
        return stackTraceToString(report.exception.getStackTrace());
    }


    /**
     * Puts each element on its own line, ending with a newline; an empty array gives an empty
     * string.
     */
    public static String stackTraceToString(StackTraceElement[] stackTraceElements) {
        String errorDetails = "";
        for (int i=0; i<stackTraceElements.length; i++) {
            errorDetails += stackTraceElements[i] + "\n";
        }

        return errorDetails;
    }

    /**
     * On the GL thread, makes the downloaded pixmap the server bitmap; responseReceived is set on
     * success and failure alike, so waiters are always released.
     */
    public static void setServerBitmapFromPixmap(final Pixmap pixmap) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // The Texture is built inside the posted runnable because it needs the GL
                    // context of the thread that runs posted runnables.
                    TextureRegion texture = new TextureRegion(new Texture(pixmap), 0, 0, pixmap.getWidth(), pixmap.getHeight());
                    setServerBitmap(new Bitmap(texture.getTexture()));
                } catch (Exception e) {
                    Debug.logException("PlatformService->GetBitmapFromServerIN", e);
                    reportException("PlatformService->GetBitmapFromServerIN", e);
                    setServerBitmap(null);
                }
                setResponseReceived(true);
            }
        });
    }

    /** Runs runnable on the render thread after millis, without blocking the caller. */
    public static void postDelayed(final Runnable runnable, final int millis) {
        // A new thread per call carries the sleep; when several delays end close together, their
        // runnables run in the order their threads post them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sleepThread(millis);
                Gdx.app.postRunnable(runnable);
            }
        }).start();
    }
}
