/*
 * Downloads one URL into a local file. On WebGL this is a single provider call; elsewhere the byte
 * range is split into parts, each fetched by a DownloadPart on its own thread into a ".tmpN" file.
 * downloadFile blocks its caller: it polls the parts every 50 ms until all finish or any fails or
 * is cancelled, then joins the temp files in order into the output and deletes them.
 * startProgressReporting shows a progress UI once, guarded by the static progressShown flag shared
 * by all instances, and a polling thread updates it every second; hideProgressBar clears the flag
 * and closes the Android dialog. cancel, or the static cancelRequested flag, makes the polling
 * loop give up and return false.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Map;

public class FileDownloader {

    /**
     * Despite its name, this map is handed to every part as its formParams; it starts as null.
     */
    public Map requestHeaders;

    public ArrayList downloadParts;
    public static boolean progressShown = false;
    /**
     * Copied into each part's usePost flag.
     */
    public boolean allowBackground;

    /**
     * One checker object is shared by every part of a download.
     */
    public TimeOutChecker timeOutChecker;
    /**
     * Recomputed on each polling pass as the sum of every part's progress divided by partCount.
     */
    public int overallProgress;
    /**
     * Minimum bytes per part: 512000, which is 500 × 1024.
     */
    public final long chunkSize = 512000L;
    /**
     * downloadFile may lower this value, and the lowered value stays in place for later calls on
     * the same instance.
     */
    public int partCount = 1;

    /** Set to make every running download stop and report failure. */
    public static boolean cancelRequested = false;

    public FileDownloader(int partCount) {
        // The requested count passes through GameManagerUtility.clamp with the bounds 1 and 10
        // before use.
        this.partCount = (int) GameManagerUtility.clamp(1, 10, partCount);
        requestHeaders = null;
    }

    /**
     * fromForeground is logged under the isForegroundToBackground key; startProgressMonitor passes
     * true and startProgressReporting passes false.
     */
    public final void reportDownloadShown(String bundle, boolean isBackground, boolean fromForeground) {
        DictionaryKeyValue properties = new DictionaryKeyValue();
        properties.put("isForegroundToBackground", fromForeground);
        properties.put("bundle", bundle);
        properties.put("isBackground", isBackground);
        AnalyticsManager.logEvent("downloadShown", properties, false);

    }

    public boolean downloadFile(final String packageName, String url, FileHandle output, long size, boolean isBackground) {

        try {
            if (PlatformService.isWebGL()) {
                // WebGL skips the parts and progress UI entirely: a null result means failure, and
                // otherwise the bytes overwrite the output.
                byte[] data = ExtensionManager.platformInfoProvider.downloadBytes(url);
                if (data == null) {
                    return false;
                } else {
                    output.writeBytes(data, false);
                    return true;
                }
            }

            // The part count is reduced when parts would be smaller than chunkSize. For example,
            // size 1,200,000 with 3 parts gives 400,000 per part, which is below 512,000, so
            // partCount becomes 1,200,000 / 512,000 = 2. A file under 512,000 bytes gives 0, which
            // is raised to 1.
            if (size / partCount < chunkSize) {
                partCount = (int) (size / chunkSize);
                if (partCount == 0) {
                    partCount = 1;
                }
            }
            // The last part also takes the remainder: size 2,000,002 with 3 parts gives partSize
            // 666,667, and the last part covers 1,333,334 to 2,000,001, which is 666,668 bytes.
            long partSize = size / partCount;
            downloadParts = new ArrayList<DownloadPart>();
            for (int i = 0; i < partCount; i++) {
                long start = i * partSize;
                long end = (start + partSize) - 1;
                if (i == partCount - 1) {
                    end = size - 1;
                }
                FileHandle partHandle = Gdx.files.local(output.path() + ".tmp" + i);
                DownloadPart part = new DownloadPart(url, partHandle, start, end);
                part.usePost = allowBackground;
                part.formParams = requestHeaders;
                part.timeOutChecker = timeOutChecker;
                downloadParts.add(part);
            }

            // Started before any part thread runs, so the UI first sees every part at its initial
            // progress.
            startProgressReporting(packageName, isBackground, downloadParts, size);
            for (int i = 0; i < partCount; i++) {
                final DownloadPart part = (DownloadPart) downloadParts.get(i);
                Thread downloadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            part.download();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // A thrown exception is turned into status 3, so the polling loop
                            // treats that part as failed instead of waiting on it forever.
                            part.status = 3;
                        }
                    }
                });
                downloadThread.start();
            }
            while (true) {
                int completionCount = 0;
                overallProgress = 0;
                for (int i = 0; i < partCount; i++) {
                    DownloadPart part = (DownloadPart) downloadParts.get(i);
                    overallProgress += (part.progress) / partCount;
                    // status 3 or 4 marks a failed or cancelled part
                    if (part.status == 4 || part.status == 3 || cancelRequested) {
                        hideProgressBar(isBackground);
                        return false;
                    }
                    // status 2 marks a finished part
                    if (part.status == 2) {
                        completionCount++;
                    }
                }
                // When every part reports done, the loop waits in 16 ms steps for all temp files
                // to exist. Once the wait passes 2000 ms, it joins the files anyway.
                if (completionCount == partCount) {
                    long timeOut = 0;
                    while (true) {
                        int readyStatus = 1;
                        for (int i = 0; i < partCount; i++) {
                            DownloadPart part = (DownloadPart) downloadParts.get(i);
                            FileHandle file = part.file;
                            if (!file.exists()) {
                                readyStatus = 0;
                            }
                        }
                        if (readyStatus == 1 || timeOut > 2000) {
                            for (int i = 0; i < partCount; i++) {
                                DownloadPart part = (DownloadPart) downloadParts.get(i);
                                // The first part overwrites the output and the rest are appended,
                                // so the part order matches the byte order; each temp file is
                                // deleted after it has been copied.
                                if (i == 0) {
                                    output.write(part.file.read(), false);
                                } else {
                                    output.write(part.file.read(), true);
                                }
                                part.file.delete();
                            }
                            hideProgressBar(isBackground);

                            if (!ExtensionGDX.isDebugMode())
                                System.out.println("[ABM-E][CLD] File successfully downloaded: " + url);
                            return true;
                        } else {
                            PlatformService.sleepThread(16);
                            timeOut += 16;
                        }
                    }
                }
                // The caller's thread is blocked here between polls for as long as the download
                // runs.
                PlatformService.sleepThread(50);
            }
        } catch (Exception ex) {
            // Any exception, including one raised while joining the parts, hides the progress UI
            // and reports failure.
            ex.printStackTrace();
            hideProgressBar(isBackground);
            return false;
        }
    }

    /**
     * Marks every part cancelled, so downloadFile stops and returns false; with deleteParts the
     * part files written so far are removed.
     */
    public void cancel(boolean deleteParts) {
        // Before the first multi-part download, downloadParts is null and there is nothing to
        // cancel.
        if (downloadParts == null) {
            return;
        }
        for (int i = 0; i < downloadParts.size(); i++) {
            DownloadPart part = (DownloadPart) downloadParts.get(i);
            part.status = 4;
            if (deleteParts) {
                part.file.delete();
            }
        }
    }

    public void hideProgressBar(boolean isBackground) {

        // Background downloads never set progressShown, so they return here without touching it.
        if (isBackground) return;
        progressShown = false;
        // Only Android has a dialog to close, and it is closed on the UI thread; desktop only
        // clears the flag.
        if (!PlatformService.isDesktop() && PlatformService.isAndroid()) {
            if (!ExtensionGDX.isDebugMode())
                System.out.println("[ABM-E][CLD] Hiding progress bar");
            Utility.runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    AndroidProgressDialogBox.hideProgressBar();
                }
            }));
        }
    }

    /**
     * Works like startProgressReporting but reads the downloadParts field, returns early if that
     * list is null or empty, and logs fromForeground as true.
     */
    public void startProgressMonitor(final String packageName, boolean isBackground) {
        if (isBackground || downloadParts == null || downloadParts.size() == 0 || progressShown) {
            return;
        }

        int oProgress = 0;
        for (int i = 0; i < partCount; i++) {
            oProgress += (((DownloadPart) downloadParts.get(i)).progress) / partCount;
        }
        // A download that already totals 99 or more gets no progress UI.
        if (oProgress >= 99) return;

        reportDownloadShown(packageName, isBackground, true);

        progressShown = true;
        try {
            if (PlatformService.isDesktop()) {
                // On desktop the thread only polls: it shows nothing and ends once progress
                // reaches 99 or a part has failed or been cancelled.
                Thread progressObserver = new Thread(new Runnable() {
                    public void run() {
                        try {
                            while (true) {
                                boolean downloadFailed = false;
                                int progress = 0;
                                for (int i = 0; i < partCount; i++) {
                                    DownloadPart part = (DownloadPart) downloadParts.get(i);
                                    progress += (part.progress / partCount);
                                    if (part.status == 4 || part.status == 3) {
                                        downloadFailed = true;
                                    }
                                }
                                // cancelRequested is not checked here; the thread stops only on
                                // the progress total or a part status.
                                if (!(progress >= 99 || downloadFailed)) {
                                    PlatformService.sleepThread(1000);
                                } else {
                                    return;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                progressObserver.start();
            } else if (PlatformService.isAndroid()) {
                AndroidProgressDialogBox.showProgressBar();
                Thread progressUpdater = new Thread(new Runnable() {
                    public void run() {
                        try {
                            while (true) {
                                int progress = 0;
                                boolean downloadFailed = false;
                                for (int i = 0; i < partCount; i++) {
                                    DownloadPart part = (DownloadPart) downloadParts.get(i);
                                    progress += (part.progress / partCount);
                                    if (part.status == 4 || part.status == 3) {
                                        downloadFailed = true;
                                    }
                                }

                                // A final copy is needed because the anonymous runnable can
                                // capture only final locals; the last value is still posted on the
                                // pass where the loop exits.
                                final int progressCopy = progress;
                                Utility.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AndroidProgressDialogBox.getInstance().setProgress(progressCopy);
                                    }
                                });
                                Debug.log("Setting progress of AAndroid progress dialog " + progress);
                                if (!(progress >= 99 || downloadFailed)) {
                                    PlatformService.sleepThread(1000);
                                } else {
                                    return;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                progressUpdater.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The downloadParts parameter shadows the field; when called from downloadFile, both refer to
     * the same list.
     */
    public final void startProgressReporting(final String packageName, boolean isBackground, final ArrayList downloadParts, long size) {
        if (isBackground || progressShown) {
            return;
        }

        int oProgress = 0;
        // Each part adds progress / partCount; for example, three parts at 50 each add 16 apiece,
        // for a total of 48.
        for (int i = 0; i < partCount; i++) {
            oProgress += (((DownloadPart) downloadParts.get(i)).progress) / partCount;
        }
        if (oProgress >= 99) return;

        reportDownloadShown(packageName, isBackground, false);

        progressShown = true;
        try {
            if (PlatformService.isDesktop()) {
                Thread progressObserver = new Thread(new Runnable() {
                    public void run() {
                        try {
                            while (true) {
                                boolean downloadFailed = false;
                                int progress = 0;
                                for (int i = 0; i < partCount; i++) {
                                    DownloadPart part = (DownloadPart) downloadParts.get(i);
                                    progress += (part.progress / partCount);
                                    if (part.status == 4 || part.status == 3) {
                                        downloadFailed = true;
                                    }
                                }
                                if (!(progress >= 99 || downloadFailed)) {
                                    PlatformService.sleepThread(1000);
                                } else {
                                    return;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                progressObserver.start();
            } else if (PlatformService.isAndroid()) {
                // The dialog is shown on this calling thread, while the updater thread posts each
                // new value to the UI thread.
                AndroidProgressDialogBox.showProgressBar();
                Thread progressUpdater = new Thread(new Runnable() {
                    public void run() {
                        try {
                            while (true) {
                                int progress = 0;
                                boolean downloadFailed = false;
                                for (int i = 0; i < partCount; i++) {
                                    DownloadPart part = (DownloadPart) downloadParts.get(i);
                                    progress += (part.progress / partCount);
                                    if (part.status == 4 || part.status == 3) {
                                        downloadFailed = true;
                                    }
                                }

                                final int progressCopy = progress;
                                Utility.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AndroidProgressDialogBox.getInstance().setProgress(progressCopy);
                                    }
                                });
                                if (!ExtensionGDX.isDebugMode())
                                    System.out.println("[ABM-E][CLD] Setting progress of AAndroid progress dialog " + progress);
                                if (!(progress >= 99 || downloadFailed)) {
                                    PlatformService.sleepThread(1000);
                                } else {
                                    return;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                progressUpdater.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
