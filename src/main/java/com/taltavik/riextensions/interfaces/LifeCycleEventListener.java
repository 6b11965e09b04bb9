/*
 * Callbacks for activity lifecycle events. Activities are passed as Object, so implementers must
 * cast them themselves.
 */
package com.taltavik.riextensions.interfaces;

public interface LifeCycleEventListener {
    void onExit(Object activity);

    void onStart();

    void onResume(Object activity);

    void onPause(Object activity);

    void onStop();

    void onFocusChanged(boolean hasFocus, String from);

    void onBackKey(Object activity);

    void onActivityResult(int requestCode, int resultCode, Object activityObj);
}
