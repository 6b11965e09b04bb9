package com.taltavik.riextensions.ui.dialogbox;

/**
 * A native "please wait" dialog.
 */
public interface ProgressDialog {
    void setMessage(String message);

    void setVisible(boolean visible);

    void dismiss2();
}
