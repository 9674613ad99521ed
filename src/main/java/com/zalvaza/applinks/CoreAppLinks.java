/*
 * Lazily created singleton that forwards new-intent notifications to one registered
 * AppLinksEventListener. Setting a new listener replaces the previous one, and null turns
 * forwarding off.
 */
package com.zalvaza.applinks;

import android.util.Log;

public class CoreAppLinks 
{
	public final static String TAG = "AppLinks";
	
	private AppLinksEventListener callbackListener = null;

	private static CoreAppLinks instance;

	/**
	 * Gets singleton instance of {@link CoreAppLinks}
	 *
	 * @return instance
	 */
	public static synchronized CoreAppLinks getInstance() {
		if (instance == null)
			instance = new CoreAppLinks();
		return instance;
	}

	private CoreAppLinks() 
	{
	}
	
	public void onNewIntent() 
	{
		// Any exception thrown by the listener is logged and swallowed, so it never reaches the
		// caller of onNewIntent.
		try 
		{
			if (callbackListener != null) 
			{
				callbackListener.OnNewIntentReceived();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Exception onAppLinkNewIntent appLinksMethod");
		}
	}
	
	public void setCallbackListener(AppLinksEventListener callbackListener) 
	{
		this.callbackListener = callbackListener;
	}
}
