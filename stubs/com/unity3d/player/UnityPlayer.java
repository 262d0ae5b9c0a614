package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player: no engine runs here. A message to a game object is
 * written to the log under the tag "Unity" as "object.method(text)".
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String text) {
        // Unity would deliver this to the game object; this stub only logs it.
        Log.i("Unity", gameObject + "." + method + "(" + text + ")");
    }
}
