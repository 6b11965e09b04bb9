/*
 * Abstract native wait dialog; subclasses implement its text, visibility, dismissal and disposal.
 */
package com.taltavik.riextensions.ui.dialogbox;

/**
 * A native "please wait" dialog.
 */
public abstract class ProgressDialog {
    public abstract void setMessage(String message);

    public abstract void setVisible(boolean visible);

    public abstract void dismiss();

    public abstract void dispose();
}
