/*
 * Keeps the server's copy of this device's messaging token current and turns incoming data
 * messages into notifications. Both token paths act only when the RU preference is true, compare
 * the token with SENTTOK, and hand the RUM mobile number and the token to a SaveTokenTask when
 * they differ. onMessageReceived reads cid, title, body and sound from the data payload, builds a
 * notification that opens NewHome, and for messages with a cid also broadcasts a refresh action.
 */
package com.elnerel.bmh;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.ui.RefreshReceiver;
import app.ui.SaveTokenTask;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onNewToken(String token) {

        SharedPreferences prefs = getSharedPreferences("BMHPREFS", MODE_PRIVATE);

        // Users who are not registered skip the upload.
        if(!prefs.getBoolean("RU", false)) {
            return;
        }

        String mobileNumber = prefs.getString("RUM", null);

        String sentToken =  prefs.getString("SENTTOK", null);

        Log.d("ClinicApp","FCM TOK received");

        // An unchanged token is not sent again.
        if( sentToken == null || !sentToken.equals(token) ) {

            Log.d("ClinicApp","SENDING FCM TOK");

            SaveTokenTask token_saver = new SaveTokenTask();
            token_saver.contextRef = new WeakReference<>(this);
            token_saver.token = token;
            token_saver.execute(mobileNumber ,token);

        }
    }

    /**
     * Runs the same check for a token that may have changed while the app was closed. The token is
     * fetched asynchronously, and SENTTOK is read when the fetch completes.
     */
    public static void refreshTokenIfRegistered(Context context){

        SharedPreferences prefs = context.getSharedPreferences("BMHPREFS", MODE_PRIVATE);

        if(!prefs.getBoolean("RU", false)) {
            return;
        }

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener((Task<String> task) -> {
                    // A failed fetch sends nothing.
                    if (!task.isSuccessful()) {
                        return;
                    }
                    String token = task.getResult();
                    String sentToken = prefs.getString("SENTTOK", null);
                    if( sentToken == null || !sentToken.equals(token) ) {
                        // Token changed since it was last sent
                        SaveTokenTask token_saver = new SaveTokenTask();
                        token_saver.contextRef = new WeakReference<>(context);
                        token_saver.token = token;
                        token_saver.execute(prefs.getString("RUM", null), token);
                    }
                });
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("ClinicApp","Notificaion received");

        Map<String,String> data = remoteMessage.getData();

        // A missing cid becomes -1; a non-numeric one throws NumberFormatException.
        int cid = data.get("cid") == null ? -1 : Integer.parseInt(data.get("cid")); // Check null references

        String title = data.get("title");
        String body = data.get("body");

        int soundResId = -1;

        // Any sound value containing "beep" picks the beep resource; any other value picks the
        // bell.
        if(data.get("sound") != null)
            soundResId = data.get("sound").contains("beep") ? R.raw.beep : R.raw.bell;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = null;
        // cid chooses the consults channel over the default one; the channel id is used only from
        // Android O on.
        String channelId = getString(cid != -1 ? R.string.notification_channel_id_consults : R.string.default_notification_channel_id);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            builder = new Notification.Builder(this,channelId);
        else
            builder = new Notification.Builder(this);

        if(soundResId != -1) {
            // Builds an android.resource URI from the package name and the raw resource id.
            Uri soundUri = Uri.parse("android.resource://"+getPackageName()+"/"+soundResId);
            Log.d("ClinicApp", soundUri.toString());
            builder.setSound(soundUri);
        }

        builder.setColor( getResources().getColor(R.color.colorNotif) );

        Intent notificationIntent = new Intent(this, NewHome.class);
        if(cid != -1)
            notificationIntent.putExtra("cid",cid);
        notificationIntent.putExtra("title",title);
        notificationIntent.putExtra("body",body);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_IMMUTABLE is added from API 23, where it exists; FLAG_CANCEL_CURRENT replaces any
        // earlier intent with the same request code.
        int piFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_CANCEL_CURRENT;

        // cid serves as the request code here and as the notification id below, so messages with
        // the same cid replace each other, including every message without a cid, which all use
        // -1.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, cid, notificationIntent, piFlag);

        builder.setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent( pendingIntent )
                .setSmallIcon(R.drawable.ic_notif);  // A resource for your custom small icon

        Notification notification = builder.build();

        if(cid != -1) {
            Intent i = new Intent(this, RefreshReceiver.class);
            // Clearing the component leaves the broadcast matched by its action alone.
            i.setComponent( null );
            i.setAction("com.elnerel.bmh.new_consultation");
            sendBroadcast(i);
        }

        notificationManager.notify(cid, notification);

        Log.d("ClinicApp","Notificaion sent");
    }

}
