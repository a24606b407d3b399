/*
 * Turns on Firebase Realtime Database disk persistence at application start, before any database
 * use.
 */
package com.elnerel.bmh;

import android.app.Application;

import com.google.firebase.database.FirebaseDatabase;

public class MyApp extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }
}
