// Stand-in for the Facebook SDK's GraphRequest (no registry serves the Facebook SDK as a jar). The
// stand-in reaches no Graph server: a request completes with no object and an error response.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public final class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The callback runs on a fresh thread here, not on the main thread as in the Facebook SDK, and
     * no GraphRequestAsyncTask is returned.
     */
    public void executeAsync() {
        new Thread(() -> callback.onCompleted(null, new GraphResponse("Graph API is not available: "
                + (accessToken == null ? "no access token" : "fields " + parameters.getString("fields"))))).start();
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
