/*
 * Fetches the logged-in user's Graph API profile (the id, name and email fields) and reports it
 * through the shared CloudSyncManager.facebookLogInListener, either as the parsed JSON object or
 * as null plus an error string. requestUserProfile runs asynchronously from an SDK login result.
 * requestUserProfileByToken does a blocking GET with a raw token string, so it belongs on a
 * background thread, which is where the device login loop calls it.
 */
package com.taltavik.riextensions.cloudsync2.facebooklogin;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Facebook access token into a profile object with id, name and email, and hands it to
 * CloudSyncManager.facebookLogInListener, which must be set before either method runs.
 */
public class FacebookGraphAPI {
    public static void requestUserProfile(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        CloudSyncUtils.log("GraphRequest onCompleted", FacebookGraphAPI.class);
                        // A login that ran past the "beforeLogIn" deadline is reported as
                        // "timeOut", and the returned profile is dropped.
                        if (CloudSyncManager.isTimedOut("beforeLogIn")) {
                            CloudSyncManager.facebookLogInListener.onResult(null,"timeOut");
                            return;
                        }
                        // Any exception, including one thrown by the listener itself, leads to a
                        // second onResult call with an "fga_" prefixed reason.
                        try {
                            CloudSyncUtils.log("object: " + object, FacebookGraphAPI.class);
                            CloudSyncManager.facebookLogInListener.onResult(object,null);
                        } catch (Exception e) {
                            CloudSyncManager.facebookLogInListener.onResult(null, "fga_" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();

        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static void requestUserProfileByToken(String token) {
        String requestUrl = Uri.parse("https://graph.facebook.com/" + FacebookSdk.getGraphApiVersion() + "/me")
                .buildUpon()
                .appendQueryParameter("fields", "id,name,email")
                .appendQueryParameter("access_token", token)
                .build().toString();

        // Blocks the calling thread until the response body arrives.
        String res = Utility.postAndGetBody(requestUrl,null,"GET");
        CloudSyncUtils.log(res,FacebookGraphAPI.class);

        try {
            // A body that is not a JSON object throws JSONException here, which becomes an "fga_"
            // error for the listener.
            JSONObject object = new JSONObject(res);
            CloudSyncManager.facebookLogInListener.onResult(object, null);
        } catch (JSONException e) {
            CloudSyncManager.facebookLogInListener.onResult(null, "fga_" + e.getMessage());
            e.printStackTrace();
        }
    }
}
