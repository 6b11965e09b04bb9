// Stand-in for Google Play services' OnSuccessListener (no registry serves play-services-tasks as a
// jar).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
