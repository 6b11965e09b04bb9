/*
 * Dismisses the assigned spinner's dialog if it is showing; spinner must be set before run is
 * called.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

class ProgressSpinnerDismissRunnable implements Runnable
{
    @Override
    public void run() {
        if (spinner.spinnerDialog != null && spinner.spinnerDialog.isShowing()) {
            spinner.spinnerDialog.dismiss();
        }
    }
    public ProgressSpinnerAndroid spinner;

}
