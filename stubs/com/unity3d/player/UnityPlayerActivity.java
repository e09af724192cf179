/*
 * A plain stand-in of the Unity engine's UnityPlayerActivity: an empty Activity, the one that a
 * tapped notification opens.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
