// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the served client gets its
// messages from Firebase's servers, which can't be had here. The service that push delivery
// starts: an intent with action com.google.firebase.messaging.NEW_TOKEN (extra "token") reaches
// onNewToken; com.google.firebase.MESSAGING_EVENT, whose extras are the message's data, reaches
// onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction()))
            onNewToken(intent.getStringExtra("token"));
        else if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction()))
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
