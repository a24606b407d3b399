// Stand-in for Firebase Authentication's FirebaseAuth (not served here): anonymous sign-in with a
// user made on this device and kept in its preferences. Listeners and completions come on the
// main thread, later, as from the real service.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private final SharedPreferences prefs;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();

    private FirebaseAuth(Context context) {
        prefs = context.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }

    public static FirebaseAuth getInstance() {
        return FirebaseApp.getInstance().get(FirebaseAuth.class, FirebaseAuth::new);
    }

    public FirebaseUser getCurrentUser() {
        String uid = prefs.getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    public Task<AuthResult> signInAnonymously() {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        main.post(() -> {
            if (getCurrentUser() == null) {
                prefs.edit().putString("uid", UUID.randomUUID().toString().replace("-", "")).apply();
                for (AuthStateListener listener : listeners)
                    listener.onAuthStateChanged(this);
            }
            FirebaseUser user = getCurrentUser();
            source.setResult(() -> user);
        });
        return source.getTask();
    }

    /** The listener is told the current state now (on the main thread) and on each change. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        main.post(() -> {
            if (listeners.contains(listener))
                listener.onAuthStateChanged(this);
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }
}
