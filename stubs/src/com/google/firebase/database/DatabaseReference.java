// Stand-in for Firebase Realtime Database's DatabaseReference (not served here): a path in the
// process's in-memory tree. Writes store an object's public fields, @Exclude ones left out;
// single-value reads answer later on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A path into one in-memory tree; writes and reads take the database lock and never reach a
 * server.
 */
public class DatabaseReference {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static int pushCount;

    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // Keys are not checked for forbidden characters, unlike the real client, which throws on
        // them.
        String p = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new DatabaseReference(db, p);
    }

    /** A child with a new key: 8 characters of time, then a count and random ones, so keys sort by creation. */
    public DatabaseReference push() {
        char[] key = new char[20];
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            pushCount = now == lastPushTime ? pushCount + 1 : 0;
            lastPushTime = now;
            for (int i = 7; i >= 0; i--, now /= 64)
                key[i] = PUSH_CHARS.charAt((int) (now % 64));
            for (int i = 11, n = pushCount; i >= 8; i--, n /= 64)
                key[i] = PUSH_CHARS.charAt(n % 64);
            for (int i = 12; i < 20; i++)
                key[i] = PUSH_CHARS.charAt(random.nextInt(64));
        }
        return child(new String(key));
    }

    @SuppressWarnings("unchecked")
    public Task<Void> setValue(Object value) {
        // Both outcomes return an already finished task; the real client completes a write's task
        // only after the server answers.
        if (!db.allowed())
            return Tasks.forException(new IllegalStateException("Permission denied"));
        synchronized (db) {
            Map<String, Object> node = db.root;
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node.get(keys[i]);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(keys[i], next);
                }
                node = (Map<String, Object>) next;
            }
            Object stored = toTree(value);
            if (stored == null)
                node.remove(keys[keys.length - 1]);
            else
                node.put(keys[keys.length - 1], stored);
        }
        return Tasks.forResult(null);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.main.post(() -> {
            if (!db.allowed()) {
                listener.onCancelled(new DatabaseError("Permission denied"));
                return;
            }
            Object value;
            synchronized (db) {
                value = db.root;
                for (String key : path.isEmpty() ? new String[0] : path.split("/"))
                    value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
                value = DataSnapshot.copy(value);
            }
            listener.onDataChange(new DataSnapshot(value));
        });
    }

    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean)
            return value;
        if (value instanceof Float || value instanceof Double)
            return ((Number) value).doubleValue();
        if (value instanceof Number)
            return ((Number) value).longValue();
        Map<String, Object> node = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                putChild(node, String.valueOf(e.getKey()), e.getValue());
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++)
                putChild(node, String.valueOf(i), list.get(i));
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++)
                putChild(node, String.valueOf(i), Array.get(value, i));
        } else {
            // Only public fields are stored here, while the real client also maps public getters.
            for (Field f : value.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Exclude.class))
                    continue;
                try {
                    putChild(node, f.getName(), f.get(value));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        Object child = toTree(value);
        if (child != null)
            node.put(key, child);
    }
}
