/*
 * Reports SDK initialization: success, or failure with a code and message.
 */
package com.calvolia.tiktokappevents;

public interface TikTokAppEventsProxy {
    public void OnSDKInitializeSucceeded();

    public void OnSDKInitializeFailed(int code, String message);
}
