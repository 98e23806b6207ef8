package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's UnityPlayerActivity, the activity that hosts the game.
 */
public class UnityPlayerActivity extends Activity {
}
