// Stand-in for Firebase Remote Config (not served here): the published values, first read from
// /firebase-remote-config.properties, apply at once as if fetched and activated. A key that was
// never published gives 0.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private final Properties published = new Properties();

    private FirebaseRemoteConfig(Context context) {
        try {
            published.load(FirebaseRemoteConfig.class.getResourceAsStream("/firebase-remote-config.properties"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static FirebaseRemoteConfig getInstance() {
        return FirebaseApp.getInstance().get(FirebaseRemoteConfig.class, FirebaseRemoteConfig::new);
    }

    public long getLong(String key) {
        return Long.parseLong(published.getProperty(key, "0").trim());
    }

    /** Stand-in only: what publishing a new value in the Firebase console does. */
    public void publish(String key, long value) {
        published.setProperty(key, String.valueOf(value));
    }
}
