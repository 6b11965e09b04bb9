// Stand-in for Google Play services' OnCanceledListener (no registry serves play-services-tasks as
// a jar).
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
