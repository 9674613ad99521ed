package com.zalvaza.privacy.usercentrics.unityproxy;

/**
 * Callbacks to Unity (an AndroidJavaProxy); each CoreUsercentrics request ends in one of them.
 */
public interface UnityProxyListener {
    void GetLocalizationSucceeded(String country, String region);

    void GetLocalizationFailed(String error);

    void ResponseReceived(String json);

    void ResponseFailed(String error);
}
