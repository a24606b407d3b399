// Stand-in for Firebase Cloud Messaging's RemoteMessage: the served client gets its messages from
// Firebase's servers, which can't be had here. A push message, its data the text values of a bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        if (bundle != null)
            for (String key : bundle.keySet())
                if (bundle.getString(key) != null && !key.startsWith("google.") && !key.equals("from"))
                    data.put(key, bundle.getString(key));
    }

    public Map<String, String> getData() {
        return data;
    }
}
