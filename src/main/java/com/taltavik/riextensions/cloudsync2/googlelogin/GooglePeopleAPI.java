/*
 * Builds a People API client authorized as the given account with the scopes from CloudSyncUtils.
 * It then fetches that user's names, birthdays and genders on CloudSyncManager's shared secondary
 * executor. The raw profile JSON is handed to the login listener, or an error tag if the fetch
 * fails.
 */
package com.taltavik.riextensions.cloudsync2.googlelogin;

import android.content.Context;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.people.v1.PeopleService;
import com.google.api.services.people.v1.model.Person;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.LogInAPIListener;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Collection;
import java.util.concurrent.Executors;

public class GooglePeopleAPI
{

    /**
     * Returns before any network call; the listener later gets (account, profile JSON, null),
     * (account, null, "gpa_" plus the error), or (null, null, "timeOut").
     */
    public static void fetchProfile(final String account)
    {

        final Collection SCOPES = CloudSyncUtils.getScopeStrings();

        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2((Context) ExtensionManager.activity, SCOPES);

        CloudSyncUtils.log("credential: "+credential , GooglePeopleAPI.class);
        // Selecting the account by name makes the credential request tokens for that account when
        // the client sends requests.
        credential.setSelectedAccountName(account);
        CloudSyncUtils.log("credential getSelectedAccount: "+credential.getSelectedAccount() , GooglePeopleAPI.class);

        final NetHttpTransport HTTP_TRANSPORT = new NetHttpTransport();
        final GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
        final PeopleService PeopleAPIbuilder = new PeopleService.Builder(HTTP_TRANSPORT, jsonFactory, credential)
                .setApplicationName(Utility.getAppName())
                .build();

        // Checked before queuing work, so a login that already timed out makes no network request.
        if(CloudSyncManager.isTimedOut("PeopleAPIbuilder.build()")) {LogInAPIListener listener = CloudSyncManager.amazonLogInListener;if(listener!=null) listener.onLogInComplete(null, null, "timeOut");return;}

        // The executor is created lazily, kept in CloudSyncManager and single-threaded, so profile
        // fetches run one at a time in submission order.
        if(CloudSyncManager.secondaryExecutor==null) CloudSyncManager.secondaryExecutor = Executors.newSingleThreadExecutor();
        CloudSyncManager.secondaryExecutor.execute(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    // execute blocks on the network, which is why it runs on the executor;
                    // personFields restricts the response to the three sections fetchAccountInfo
                    // reads.
                    GenericJson meProfile = PeopleAPIbuilder.people().get("people/me").setPersonFields("names,birthdays,genders").execute();
                    // A response that arrives after the timeout is discarded and only "timeOut" is
                    // reported.
                    if(CloudSyncManager.isTimedOut("PeopleAPI")) {CloudSyncManager.amazonLogInListener.onLogInComplete(null, null, "timeOut");return;}
                    CloudSyncUtils.log("meProfile: " + meProfile.toString(), GooglePeopleAPI.class);
                    LogInAPIListener listener = CloudSyncManager.amazonLogInListener;
                    if(listener!=null) listener.onLogInComplete(account, meProfile.toString(), null);
                }
                catch (Exception e){LogInAPIListener listener = CloudSyncManager.amazonLogInListener;if(listener!=null) listener.onLogInComplete(account, null, "gpa_"+e.toString());e.printStackTrace();}
            }

        });

    }

}
