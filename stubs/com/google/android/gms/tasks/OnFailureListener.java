// Stand-in for Google Play services' OnFailureListener (no registry serves play-services-tasks as a
// jar).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
