// Stand-in for Google Play services' OnCompleteListener (no registry serves play-services-tasks as
// a jar).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
