/*
 * Receives an ad event as an ad id, an action name and a value.
 */
package com.calvolia.crosspromotion;

public interface WebViewAdEventListener {
    public void OnAdEventReceived(String adId, String action, String value);
}
