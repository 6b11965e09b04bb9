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
     * The summed progress of the parts, each part's share truncated separately: three parts at
     * 100 give 33 each, so 99, never 100.
     */
    public int getProgress() {
        int progressTotal = 0;
        for (int q = 0; q < partCount; q++) {
            DownloadPart part = (DownloadPart) parts.get(q);
            progressTotal += part.progress / partCount;
        }
        return progressTotal;
    }

    /**
     * Polls every second, showing the progress on progressBar when there is one, until it reaches
     * 99; the stop is 99 because the truncated shares can fall short of 100. A failed part never
     * gets there, so the loop does not end.
     */
    public void showProgress() {
        try {
            while (true) {
                int progressTotal = getProgress();
                if (progressBar != null) {
                    progressBar.setValue(progressTotal);
                    progressBar.setString(progressTotal + " %");
                }
                if (progressTotal >= 99)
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
                Utility.runOnUiThread2(new Runnable() {
                    @Override
                    public void run() {
                        AndroidProgressDialogBox.getInstance().setProgress(progress);
                    }
                });
                Debug.logInfo("Setting progress of Android progress dialog " + progress);
                if (progress >= 99)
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
