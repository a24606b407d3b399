// Stand-in for Firebase's FirebaseApp (com.google.firebase): the served one starts only the real
// Firebase services, while this one holds the state of the stand-ins beside it. The default app of
// this process: the other Firebase stand-ins keep their per-process state with it; a new
// Application (a new process, or a new Robolectric test) starts a new app.
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class FirebaseApp {
    private static FirebaseApp current;
    private final Application application;
    private final Map<Class<?>, Object> components = new HashMap<>();

    private FirebaseApp(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseApp getInstance() {
        Application application = ActivityThread.currentApplication();
        if (current == null || current.application != application)
            current = new FirebaseApp(application);
        return current;
    }

    /** The app's one instance of a Firebase service, made on first use. */
    public synchronized <T> T get(Class<T> type, Function<Context, T> make) {
        return type.cast(components.computeIfAbsent(type, k -> make.apply(application)));
    }
}
