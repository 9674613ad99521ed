// Stand-in for Unity's player (the Unity engine is a host that is not here): it keeps the current
// activity and prints what the plugins send to the engine, one line each.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) currentActivity = (Activity) context;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }

    public void pause() {
        System.out.println("UnityPlayer pause");
    }

    public void resume() {
        System.out.println("UnityPlayer resume");
    }
}
