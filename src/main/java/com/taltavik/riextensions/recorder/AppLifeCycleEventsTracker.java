/*
 * Forwards activity lifecycle and game-level events to RIGamePlayRecorder. It serves as both an
 * Application.ActivityLifecycleCallbacks and a LifeCycleEventListener, but only activity creation
 * and stop, exit, back key and focus changes reach the recorder. Each recorder call is wrapped so
 * its exceptions never propagate to the caller.
 */
package com.taltavik.riextensions.recorder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.taltavik.riextensions.interfaces.LifeCycleEventListener;

public class AppLifeCycleEventsTracker implements Application.ActivityLifecycleCallbacks, LifeCycleEventListener {
    public String activityName;
    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException; its local
     * class name is kept for onActivityStopped.
     */
    public AppLifeCycleEventsTracker(Context context) {
        activityName=((Activity)context).getLocalClassName();
    }

    @Override
    public void onPause(Object object) {

    }

    @Override
    public void onResume(Object o) {}

    @Override
    public void onActivityResult(int i, int i1, Object object) {

    }

    @Override public void onStart() { }

    @Override
    public void onStop() {

    }

    @Override
    public void onExit(Object object) {
        try{
            // Exceptions from stopping the recording are discarded without logging.
            RIGamePlayRecorder.stopRecording();
        }catch (Exception e){}
    }

    @Override
    public void onBackKey(Object object) {
        try{
            RIGamePlayRecorder.recordBackKey();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        try {
            // The local variable shadows the field, so creation is recorded under the created
            // activity's own name.
            String activityName = activity.getLocalClassName();
            RIGamePlayRecorder.recordActivity(activityName);
        } catch (Exception ignored) {}
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        try{
            // Records the name captured in the constructor, not the name of the activity argument.
            RIGamePlayRecorder.recordActivity(activityName);
        }catch (Exception ignored){ }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onFocusChanged(boolean hasFocus,String activityName) {
        try{
            // Uses the caller-supplied activity name rather than the stored field.
            RIGamePlayRecorder.recordFocusChange(hasFocus,activityName);
        }catch (Exception ignored){

        }
    }
}
