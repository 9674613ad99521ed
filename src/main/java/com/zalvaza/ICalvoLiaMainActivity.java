package com.zalvaza;

import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Implemented by the main activity to expose its Unity player and intent extras.
 */
public interface ICalvoLiaMainActivity {
	/**
	 * May return null; UnityApi checks for this and aborts.
	 */
	UnityPlayer getUnityPlayer();
	
	Bundle getIntentExtras();
}
