package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.riextensions.utilities.Utility;

import javax.swing.JProgressBar;

/**
 * File downloader
 *
 * Supports multiple download "parts" of a file.
 */
public class FileDownloader
{



    /**
     * May be null; the progress loops skip it then.
     */
    public JProgressBar progressBar;

    /**
     * Number of parts read by the progress loops.
     */
    public int partCount;

    public ArrayList parts;

    /**
     * Downloads one part; exceptions thrown before the request is sent mark the part as failed.
     */
    public static void downloadPart(DownloadPart part) {
        try {
            part.download();
        } catch (Exception e) {
            e.printStackTrace();
            part.status = DownloadPart.STATUS_FAILURE;
        }
    }

    /**
     * The average progress of the parts, truncated once after summing: all parts at 100 give 100.
     */
    public int getProgress() {
        int progressTotal = 0;
        for (int q = 0; q < partCount; q++) {
            DownloadPart part = (DownloadPart) parts.get(q);
            progressTotal += part.progress;
        }
        return partCount > 0 ? progressTotal / partCount : 0;
    }

    private boolean hasFailedPart() {
        for (int q = 0; q < partCount; q++) {
            int status = ((DownloadPart) parts.get(q)).status;
            if (status == DownloadPart.STATUS_FAILURE || status == DownloadPart.STATUS_CANCELLED)
                return true;
        }
        return false;
    }

    /**
     * Polls every second, showing the progress on progressBar when there is one, until it reaches
     * 99, or until a part has failed or been cancelled.
     */
    public void showProgress() {
        try {
            while (true) {
                int progressTotal = getProgress();
                if (progressBar != null) {
                    progressBar.setValue(progressTotal);
                    progressBar.setString(progressTotal + " %");
                }
                if (progressTotal >= 99 || hasFailedPart())
                    break;
                // still downloading, wait a second
                PlatformService.sleepThread(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same loop on the Android progress dialog, which is updated on the UI thread.
     */
    public void showDialogProgress() {
        try {
            while (true) {
                final int progress = getProgress();
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidProgressDialogBox.getInstance().setProgress(progress);
                    }
                });
                Debug.logInfo("Setting progress of Android progress dialog " + progress);
                if (progress >= 99 || hasFailedPart())
                    break;
                PlatformService.sleepThread(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress dialog; failures are only printed.
     */
    public static void hideDialog() {
        try {
            AndroidProgressDialogBox.hideProgressBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
