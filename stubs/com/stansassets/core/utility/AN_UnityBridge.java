// Replacement for the Unity plug-in library's bridge to Unity: the current activity, JSON both
// ways through Gson, and results handed to Unity's callback as JSON.
package com.stansassets.core.utility;

import android.app.Activity;

import com.google.gson.Gson;
import com.stansassets.core.interfaces.AN_CallbackJsonHandler;

public class AN_UnityBridge {
    public static Activity currentActivity;
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static void sendCallback(AN_CallbackJsonHandler handler, Object result) {
        handler.OnResult(toJson(result));
    }
}
