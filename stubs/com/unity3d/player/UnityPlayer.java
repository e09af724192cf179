/*
 * A plain stand-in of the Unity engine's UnityPlayer: no Unity runs here, so a message to a game
 * object is only logged, under the tag Unity.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
