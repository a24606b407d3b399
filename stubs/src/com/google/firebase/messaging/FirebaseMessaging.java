// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the served client gets its token from
// Firebase's servers, which can't be had here. This install's push token, made once and kept in
// the app's preferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseMessaging {
    private final SharedPreferences prefs;

    private FirebaseMessaging(Context context) {
        prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }

    public static FirebaseMessaging getInstance() {
        return FirebaseApp.getInstance().get(FirebaseMessaging.class, FirebaseMessaging::new);
    }

    public synchronized Task<String> getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            byte[] bytes = new byte[48];
            new SecureRandom().nextBytes(bytes);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
