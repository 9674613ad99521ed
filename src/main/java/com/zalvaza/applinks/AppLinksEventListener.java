/*
 * Callback that CoreAppLinks invokes from onNewIntent when a listener is registered.
 */
package com.zalvaza.applinks;

public interface AppLinksEventListener 
{
	void OnNewIntentReceived();
}
