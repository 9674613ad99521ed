package com.zalvaza;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Static access to the Unity player of the current main activity.
 */
public final class UnityApi {
	public static final String TAG = "UnityApi";
	
	private UnityApi() {}
	
	/**
	 * Returns the activity currently tracked by the Unity player; may be null.
	 * @return current Activity
	 */
	public static Activity getCurrentActivity() {
		return UnityPlayer.currentActivity;
	}
	
	/**
	 * hintMethodName is only used in log messages to name the calling API.
	 */
	private static UnityPlayer getUnityPlayer(String hintMethodName) {
		ICalvoLiaMainActivity caller = null;
		// Only activities implementing ICalvoLiaMainActivity expose a player; any other activity,
		// or null, is rejected.
		if(UnityPlayer.currentActivity instanceof ICalvoLiaMainActivity) caller = (ICalvoLiaMainActivity) UnityPlayer.currentActivity;
		
		// did the current activity implement the required interface
		if(caller == null) {
			Log.e(TAG, String.format("UnityApi::%s Current activity is not of class %s. Unity APIs are inaccessible. Aborting.", hintMethodName, ICalvoLiaMainActivity.class.getName()));
			return null;
		}
		// the activity is there, but is the unity player as well?
		if(caller.getUnityPlayer() == null) {
			Log.e(TAG, String.format("UnityApi::%s Unity Player is inaccessible despite correct current activity class. Aborting.", hintMethodName));
			return null;
		}
		return caller.getUnityPlayer();
	}

	/**
	 * Pauses / resumes the Unity player.
	 * @param doPause true for pause, false for resume
	 */
	public static void pause(boolean doPause) {
		UnityPlayer u = getUnityPlayer("pause");
		// Without an accessible player the call is silently dropped after the logged error.
		if(u == null) return;
		
		if(doPause) u.pause();
		else u.resume();
	}
	
	/**
	 * Sends a message to a GameObject instance in Unity engine space
	 * @param gameObjectName name of the receiving GameObject
	 * @param methodName public method to be called
	 * @param param a params string value
	 */
	public static void sendMessage(String gameObjectName, String methodName, String param) {
		// Unlike pause, this bypasses the activity check and goes straight through the static
		// Unity API.
		UnityPlayer.UnitySendMessage(gameObjectName, methodName, param);
	}
}
