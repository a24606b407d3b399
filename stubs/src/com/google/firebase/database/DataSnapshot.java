// Stand-in for Firebase Realtime Database's DataSnapshot (not served here): a copy of a node of
// the tree. getValue gives a List for a node keyed 0, 1, 2 ..., Maps for other nodes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map))
            return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object key : map.keySet()) {
            if (!((String) key).matches("0|[1-9]\\d{0,8}")) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, Integer.parseInt((String) key));
        }
        // Like the real database: integer keys filling more than half of 0..max read as a list.
        if (!map.isEmpty() && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++)
                list.add(copy(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet())
            copy.put((String) e.getKey(), copy(e.getValue()));
        return copy;
    }
}
