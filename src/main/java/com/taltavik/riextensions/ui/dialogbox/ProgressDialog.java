package com.taltavik.riextensions.ui.dialogbox;

public interface ProgressDialog {
}
