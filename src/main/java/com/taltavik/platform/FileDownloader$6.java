package com.taltavik.platform;

import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;

/**
 * Hides the progress dialog; failures are only printed.
 */
class FileDownloader$6 implements Runnable {
    public void run() {
        try {
            AndroidProgressDialogBox.hideProgressBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
