/*
 * Signs a user in with Google in three asynchronous stages and reports each outcome to the
 * listener kept in CloudSyncManager.amazonLogInListener. logIn asks Credential Manager for a
 * Google ID token. handleCredentialResponse keeps that token in idTokenCredential and requests the
 * scopes from CloudSyncUtils. Once access is granted, GooglePeopleAPI.fetchProfile is started with
 * the token's id. If consent UI is needed, it is launched with request code 124 and its result
 * returns through onActivityResult, which reaches this object only after connect has registered it
 * as a lifecycle listener. fetchAccountInfo and its date helpers turn People API profile JSON into
 * a flat account object, and logOut clears the stored credential state.
 */
package com.taltavik.riextensions.cloudsync2.googlelogin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.GoogleAmazonLogInAPI;
import com.taltavik.riextensions.cloudsync2.LogInAPIListener;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Utility;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogInAPI extends GoogleAmazonLogInAPI implements LifeCycleEventListener {

    /**
     * Written by handleCredentialResponse and read later, on another callback, by the
     * authorization success path and by onActivityResult to get the account id passed to
     * fetchProfile.
     */
    public GoogleIdTokenCredential idTokenCredential;
    /**
     * Replaced with a fresh instance on every logIn; logOut creates one only if logIn never ran.
     */
    public androidx.credentials.CredentialManager credentialManager;

    /**
     * Clears credential state on a new single-thread executor, then blocks the calling thread
     * until the callback runs or about two seconds pass; either way it returns normally, and
     * errors are only logged.
     */
    @Override
    public void logOut()
    {
        if(credentialManager==null){credentialManager = androidx.credentials.CredentialManager.create((Context) ExtensionManager.activity);}
        androidx.credentials.ClearCredentialStateRequest clearRequest = new androidx.credentials.ClearCredentialStateRequest();
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        CancellationSignal cancellationSignal = new CancellationSignal();

        // A one-element array lets the anonymous callback, which can capture only effectively
        // final locals, flip the flag that the wait loop polls.
        final boolean[] loopBoolean = {false};
        credentialManager.clearCredentialStateAsync(clearRequest, cancellationSignal, executor,  new CredentialManagerCallback<Void, ClearCredentialException>()
                {
                    @Override
                    public void onResult(Void unused)
                    {
                        CloudSyncUtils.log("sign out success", GoogleLogInAPI.class);
                        loopBoolean[0] = true;
                    }
                    @Override
                    public void onError(ClearCredentialException e)
                    {
                        CloudSyncUtils.log("sign out error " + e, GoogleLogInAPI.class);
                        e.printStackTrace();
                        loopBoolean[0] = true;
                    }
                }
        );
        // wait up to two seconds for the sign-out callback
        long startTime = System.currentTimeMillis();
        int loopCount = 0;
        // Polls every 100 ms; e.g. a callback arriving after 250 ms is seen on the fourth check,
        // leaving loopCount at 3, and a callback that never comes ends the loop after about 20
        // sleeps.
        while(!loopBoolean[0] && System.currentTimeMillis()-startTime<2000) {loopCount++;Utility.sleepMillis(100);}

        CloudSyncUtils.log("loops waited: "+loopCount, GoogleLogInAPI.class);

    }

    /**
     * Returns null for a null account, an object holding only googleID when desc is null, and
     * otherwise googleID, googleName, googleDOB and googleGender parsed from the profile JSON in
     * desc; any parse failure on names gives null.
     */
    @Override
    public JSONObject fetchAccountInfo(String account, String desc)
    {
        if(account==null) {return null;}
        else if(desc==null) {JSONObject obj = new JSONObject();try {obj.put("googleID",account);}catch (Exception e){e.printStackTrace();return null;}return obj;}

        try
        {
            JSONObject json = new JSONObject (desc);
            JSONArray namesArray = json.getJSONArray("names");
            // Only the first names and genders entries are read. A missing or empty names array
            // throws and the whole method returns null; missing genders or birthdays give "NA".
            String name = namesArray.getJSONObject(0).getString("unstructuredName");
            JSONArray genderArray = json.optJSONArray("genders");
            // Takes formattedValue from the first gender entry, using "NA" when that key is
            // absent.
            String gender = (genderArray != null && genderArray.length() > 0) ? genderArray.getJSONObject(0).optString("formattedValue", "NA") : "NA";
            JSONArray birthdayArray = json.optJSONArray("birthdays");
            // parseBirthday is called only when the array has at least one entry, so its index-0
            // fallback always has an element to read.
            String b = (birthdayArray != null && birthdayArray.length() > 0) ? parseBirthday(json) : "NA";

            JSONObject temp = new JSONObject();
            temp.put("googleID", account);
            temp.put("googleName", name);

            temp.put("googleDOB", b );
            temp.put("googleGender", gender);
            return temp;
        }
        catch (Exception e){e.printStackTrace();}

        return null;

    }
    /**
     * Prefers the first birthday entry whose date has day, month and year, else formats the first
     * entry's date with "NA" for missing parts; an entry scanned before a match that lacks a date
     * object throws, which makes fetchAccountInfo return null.
     */
    public final String parseBirthday(JSONObject json) throws JSONException {
        JSONArray jsonArr = json.getJSONArray("birthdays");
        //select entry with a full date if it exists
        for(int i=0; i<jsonArr.length(); i++){

            JSONObject temp = jsonArr.getJSONObject(i);
            JSONObject date = temp.getJSONObject("date");

            if(date.has("day") && date.has("month")  && date.has("year")) return formatDate(date);

        }
        //if none found take first entry
        return formatDate(jsonArr.getJSONObject(0).getJSONObject("date"));
    }
    /**
     * Builds day/month/year with no zero padding, e.g. {"day":7,"month":3} gives "7/3/NA"; a
     * non-numeric value makes getInt throw and the whole result becomes "NA".
     */
    public final String formatDate(JSONObject json) {
        try {
            String
                    day = json.has("day") ? "" + json.getInt("day") : "NA",
                    month = json.has("month") ? "" + json.getInt("month") : "NA",
                    year = json.has("year") ? "" + json.getInt("year") : "NA";
            return day + "/" + month + "/" + year;

        } catch (Exception e) {
            e.printStackTrace();
            return "NA";
        }

    }

    /**
     * Registration is what lets onActivityResult receive the result of the consent screen started
     * from the authorization success path.
     */
    @Override
    public void connect()
    {
        ExtensionManager.lifeCycleListeners.add(this);
    }

    /**
     * Stores the listener in the shared static field that every later callback here and in
     * GooglePeopleAPI reports to, so it must be set before the request starts; each failure
     * reports (null, null, reason), with a tag naming the failing stage.
     */
    @Override
    public void logIn(LogInAPIListener listener)
    {
        CloudSyncManager.amazonLogInListener = listener;

        CloudSyncManager.showProgressSpinner();

        try
        {
            credentialManager = androidx.credentials.CredentialManager.create((android.content.Context) ExtensionManager.activity);

            // The web client id from resources is the server client id the Sign in with Google
            // option needs to issue an ID token.
            String webClientId = ((Context) ExtensionManager.activity).getString(  R.string.web_client_id);
            GetSignInWithGoogleOption signInWithGoogleOption = new GetSignInWithGoogleOption.Builder(webClientId).build();
            androidx.credentials.GetCredentialRequest request = new androidx.credentials.GetCredentialRequest.Builder().addCredentialOption(signInWithGoogleOption).setPreferImmediatelyAvailableCredentials(true).build();
            CancellationSignal cancellationSignal = new CancellationSignal();
            ExecutorService executor = Executors.newSingleThreadExecutor();

            credentialManager.getCredentialAsync((Activity) ExtensionManager.activity, request, cancellationSignal, executor, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>()
            {
                @Override
                    public void onResult(GetCredentialResponse result) {
                        // If CloudSyncManager.isTimedOut reports true for this stage, the response
                        // is dropped and the listener is told "timeOut" instead.
                        if (CloudSyncManager.isTimedOut("CredentialManagerCallback_onResult")) {CloudSyncManager.amazonLogInListener.onLogInComplete(null, null, "timeOut");return;}

                        // Any exception while handling the credential, including token parsing, is
                        // reported with the "gcm_res_ " prefix rather than thrown on the executor
                        // thread.
                        try {handleCredentialResponse( result);}catch (Exception e){e.printStackTrace();CloudSyncManager.amazonLogInListener.onLogInComplete(null, null, "gcm_res_ "+e.toString());}
                }
                    @Override
                    public void onError(GetCredentialException e)
                    {
                        CloudSyncUtils.log("handleFailure result: " + e, GoogleLogInAPI.class);
                        CloudSyncManager.amazonLogInListener.onLogInComplete(null, null, "gcm_onError_"+e.toString());
                }
            });

        }
        catch (Exception e){CloudSyncManager.amazonLogInListener.onLogInComplete(null, null, "gcm_sign_in "+e.toString());e.printStackTrace();}

    }
    /**
     * Extracts the Google ID token either from a custom credential's data bundle, when its type
     * matches, or directly from the credential object. It then asks the Identity authorization
     * client for the scopes given by CloudSyncUtils.getRequestedScopes. The outcome is handled by
     * exactly one of the success, failure or cancel listeners attached below.
     */
    public final void handleCredentialResponse(GetCredentialResponse response) throws GoogleIdTokenParsingException
    {
        androidx.credentials.Credential credential = response.getCredential();
        if (credential instanceof androidx.credentials.CustomCredential)
        {
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType()))
            {
                idTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
            }
            else
            {
                CloudSyncUtils.log("unsupported credential type: " + credential, GoogleLogInAPI.class);
                CloudSyncManager.amazonLogInListener.onLogInComplete(null, null, "unsupported credential type: " + credential);
            }
        }
        else if (credential instanceof GoogleIdTokenCredential)
        {
            idTokenCredential = (GoogleIdTokenCredential) credential;
        }
        else {CloudSyncUtils.log("unsupported credential type: " + credential, GoogleLogInAPI.class);CloudSyncManager.amazonLogInListener.onLogInComplete(null, null, "unsupported credential type: " + credential);}

        // The scope list comes from CloudSyncUtils, which GooglePeopleAPI also consults through
        // getScopeStrings when it builds its credential.
        List<Scope> requestedScopes = CloudSyncUtils.getRequestedScopes();

        AuthorizationRequest authorizationRequest = AuthorizationRequest.builder().setRequestedScopes(requestedScopes).build();

                Identity.getAuthorizationClient((Context) ExtensionManager.activity) .authorize(authorizationRequest)
                .addOnSuccessListener (new OnSuccessListener<AuthorizationResult>()
                {
                    @Override
                    public void onSuccess(AuthorizationResult authorizationResult)
                    {
                        if (CloudSyncManager.isTimedOut("OnSuccessListener<AuthorizationResult"))
                        {
                            CloudSyncManager.amazonLogInListener.onLogInComplete(null, null, "timeOut");
                            return;
                        }
                        CloudSyncUtils.log("OnSuccessListener<AuthorizationResult ", GoogleLogInAPI.class);
                        // A resolution means the user must still grant consent, so the pending
                        // intent is launched with request code 124 and the flow resumes in
                        // onActivityResult.
                        if (authorizationResult.hasResolution()) {
                            PendingIntent pendingIntent = authorizationResult.getPendingIntent();
                            try {
                                ((Activity) ExtensionManager.activity).startIntentSenderForResult (pendingIntent.getIntentSender(), 124, null, 0, 0, 0, null);
                            } catch (IntentSender.SendIntentException e)  {
                                CloudSyncUtils.log("Couldn't start Authorization UI: " + e.getLocalizedMessage(), GoogleLogInAPI.class);
                                CloudSyncManager.amazonLogInListener.onLogInComplete(null, null,"gcm_success_"+e.toString());
                            }
                        }
                        else
                        {
                            // No resolution means the scopes are already granted, so the profile
                            // fetch starts at once with the stored credential's id.
                            CloudSyncUtils.log("Access already granted: gitc_id: " + idTokenCredential.getId(), GoogleLogInAPI.class);
                            GooglePeopleAPI.fetchProfile(idTokenCredential.getId());
                        }
                    }

                })
                .addOnFailureListener (new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        CloudSyncUtils.log("OnFailureListener onFailure", GoogleLogInAPI.class);
                        // Task failures reach the listener with the "gcm_sign_in_fail_" prefix.
                        CloudSyncManager.amazonLogInListener.onLogInComplete(null, null, "gcm_sign_in_fail_"+e.toString());
                        e.printStackTrace();
                    }
                })
                .addOnCanceledListener (new com.google.android.gms.tasks.OnCanceledListener()
                {
                    @Override
                    public void onCanceled()
                    {
                        CloudSyncUtils.log("OnCanceledListener onCanceled", GoogleLogInAPI.class);
                        // A cancelled authorization task is reported as "gcm_sign_in_user_cancel".
                        CloudSyncManager.amazonLogInListener.onLogInComplete(null, null, "gcm_sign_in_user_cancel");
                    }
                });
    }
    /**
     * This lifecycle callback and the next five are no-ops; only onActivityResult does work for
     * this class.
     */
    @Override
    public void onBackKey(Object o) {

    }

    @Override
    public void onExit(Object o) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause(Object o) {

    }

    @Override
    public void onResume(Object o) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onFocusChanged(boolean b, String s) {

    }

    /**
     * Returns at once when no login is in progress. It reads the authorization result from the
     * returned Intent only so that a failed result throws ApiException, discarding the value. On
     * success it fetches the profile for the id in idTokenCredential. On ApiException the listener
     * hears "activity_cancelled" only when resultCode is RESULT_CANCELED; otherwise just the stack
     * trace is printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Object baseActivity)
    {
        if(CloudSyncManager.amazonLogInListener==null) return;

        CloudSyncUtils.log("onActivityResult",GoogleLogInAPI.class);

        // Despite its name, the third parameter carries the result Intent from the started
        // activity.
        Intent data = (Intent) baseActivity;
        Context context =  ((Context) ExtensionManager.activity);

        try
        {
            Identity.getAuthorizationClient(context).getAuthorizationResultFromIntent(data);
            CloudSyncUtils.log("gitc_id: " + idTokenCredential.getId(), GoogleLogInAPI.class);
            GooglePeopleAPI.fetchProfile(idTokenCredential.getId());

        } catch (ApiException e) {if (resultCode == Activity.RESULT_CANCELED) {CloudSyncManager.amazonLogInListener.onLogInComplete(null, null, "activity_cancelled");}e.printStackTrace();}

    }
}
