// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (no registry serves it as a
// jar): the service the push messages reach. With no Google Play services there are no pushes, so
// no event reaches it; each event is optional for the code that extends it, so the defaults do
// nothing.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
