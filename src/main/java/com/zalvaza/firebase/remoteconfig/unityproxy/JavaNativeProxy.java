/*
 * Four calls report initialization, a fetch's success or failure, and new values; the fetch and
 * update calls carry FetchData.
 */
package com.zalvaza.firebase.remoteconfig.unityproxy;

import com.zalvaza.firebase.remoteconfig.serialization.FetchData;

/**
 * Callbacks to Unity from FirebaseRemoteConfigWrapper.
 */
public interface JavaNativeProxy {
    void InitializeSucceeded();

    void FetchSucceeded(FetchData fetchData);

    void FetchFailed();

    void UpdateValues(FetchData fetchData);
}
