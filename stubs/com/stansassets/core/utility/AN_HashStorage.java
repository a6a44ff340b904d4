// Replacement for the Unity plug-in library's object storage: keeps objects under an int key
// that Unity holds.
package com.stansassets.core.utility;

import java.util.HashMap;
import java.util.Map;

public class AN_HashStorage {
    private static final Map<Integer, Object> s_objects = new HashMap<>();
    private static int s_lastKey = 0;

    public static synchronized int add(Object object) {
        s_objects.put(++s_lastKey, object);
        return s_lastKey;
    }

    public static synchronized Object get(int key) {
        return s_objects.get(key);
    }
}
