// Stand-in for Firebase Realtime Database's FirebaseDatabase (not served here): one in-memory JSON
// tree per process, first filled from /firebase-database.json. Like the app's database rules,
// it serves only a signed-in user.
package com.google.firebase.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    /** Nested maps (a list is a map keyed "0", "1", ...) with String, Long, Double and Boolean leaves. */
    final Map<String, Object> root;
    final Handler main = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    private FirebaseDatabase(Context context) {
        root = (Map<String, Object>) fromJson(JsonParser.parseReader(new InputStreamReader(
                FirebaseDatabase.class.getResourceAsStream("/firebase-database.json"), StandardCharsets.UTF_8)));
    }

    public static FirebaseDatabase getInstance() {
        return FirebaseApp.getInstance().get(FirebaseDatabase.class, FirebaseDatabase::new);
    }

    /** The tree lives in memory for the process: there is no disk cache to turn on. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    boolean allowed() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    private static Object fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) {
            JsonPrimitive p = json.getAsJsonPrimitive();
            if (p.isBoolean())
                return p.getAsBoolean();
            if (!p.isNumber())
                return p.getAsString();
            double d = p.getAsDouble();
            return d == Math.rint(d) ? (Object) p.getAsLong() : (Object) d;
        }
        Map<String, Object> node = new LinkedHashMap<>();
        if (json.isJsonArray()) {
            for (int i = 0; i < json.getAsJsonArray().size(); i++)
                node.put(String.valueOf(i), fromJson(json.getAsJsonArray().get(i)));
        } else if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet())
                node.put(e.getKey(), fromJson(e.getValue()));
        }
        return node;
    }
}
