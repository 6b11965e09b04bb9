/*
 * Logs that an authorization request succeeded and whether it still needs a resolution step,
 * tagged with the GoogleLogInAPI class; it starts no UI and reports to no listener.
 */
package com.taltavik.riextensions.cloudsync2.googlelogin;

import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;

class AuthorizationSuccessListener implements OnSuccessListener<AuthorizationResult>
{

    @Override
    public void onSuccess(AuthorizationResult authorizationResult)
    {
        CloudSyncUtils.log("AuthorizationResult success", GoogleLogInAPI.class);
        CloudSyncUtils.log("authorizationResult.hasResolution(): "+authorizationResult.hasResolution(), GoogleLogInAPI.class);

    }
}
