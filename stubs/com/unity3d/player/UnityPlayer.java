// Stand-in for the Unity engine's UnityPlayer: only the members this project calls.
// The game sets currentActivity; UnitySendMessage logs what would go to the game object.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
