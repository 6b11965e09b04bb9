// Stand-in for Google Play services' Tasks (no registry serves play-services-tasks as a jar): makes
// the ended tasks that the other stand-ins hand out.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
