/*
 * Contract for a Firebase-backed provider: setup from a Context, analytics and crash-reporting
 * switches, event, user-property and exception logging, remote string lookup, and token fetch and
 * sign-in that report through TaskCompletionCallback.
 */
package com.taltavik.riextensions.interfaces.sdkproviders;

import android.content.Context;
import android.os.Bundle;

import com.taltavik.riextensions.interfaces.TaskCompletionCallback;

public interface FirebaseSDKInterface {
    void  initialize(Context context);
    void setAnalyticsEnabled(boolean enabled);
    void setCrashlyticsEnabled(boolean enabled);
    boolean isFeatureEnabled(boolean feature);
    void logEvent(String eventName, Bundle params);
    void setUserProperty(String property, String value);
    void recordException(Throwable throwable);
    String getRemoteString(String key);
    void fetchMessagingToken(TaskCompletionCallback callback);
    void setUserId(String id);
    void signIn(TaskCompletionCallback callback);
}
