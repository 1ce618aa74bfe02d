// Stand-in for the Unity engine's UnityPlayer, which no registry serves: only the member the
// plug-in reads. On a phone Unity supplies the real class and sets the activity the game runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
