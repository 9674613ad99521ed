/*
 * Holds three small install-attribution pieces. InstallReferrerRepositoryImpl turns the
 * callback-based Play install referrer client into one suspending call with a timeout.
 * InstallReferrerStorageImpl keeps a SharedPreferences flag that records whether attribution was
 * already tracked, and RemoteDataRepositoryImpl passes the attribution callback URL straight to
 * the remote source.
 */
package io.adn.sdk.internal.data.repository

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import io.adn.sdk.internal.data.api.local.SharedPreferencesDataSource
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage
import io.adn.sdk.internal.domain.repository.RemoteDataRepository
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/** The Play install referrer; null when the Play Store can't give it (within 10 s). */
internal class InstallReferrerRepositoryImpl(private val context: Context) : InstallReferrerRepository {
    /**
     * When the timeout expires, the suspended call is cancelled and the result is null; the
     * finally block still ends the connection.
     */
    override suspend fun getInstallReferrer(): String? = withTimeoutOrNull(10_000L) {
        val client = InstallReferrerClient.newBuilder(context).build()
        try {
            // Bridges the listener to the coroutine; the first callback decides the result.
            suspendCancellableCoroutine { continuation ->
                client.startConnection(object : InstallReferrerStateListener {
                    override fun onInstallReferrerSetupFinished(responseCode: Int) {
                        val referrer = if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                            // Reading the referrer can still throw after an OK setup, and that
                            // case also gives null.
                            runCatching { client.installReferrer.installReferrer }.getOrNull()
                        } else {
                            null
                        }
                        // The isActive checks stop a second resume after a disconnect, or a resume
                        // after the timeout has already cancelled the call.
                        if (continuation.isActive) continuation.resume(referrer)
                    }

                    override fun onInstallReferrerServiceDisconnected() {
                        if (continuation.isActive) continuation.resume(null)
                    }
                })
            }
        } finally {
            // Runs on success, on error and on timeout; any failure from endConnection is ignored.
            runCatching { client.endConnection() }
        }
    }
}

internal class InstallReferrerStorageImpl(sharedPreferencesDataSource: SharedPreferencesDataSource) : InstallReferrerStorage {
    private val prefs = sharedPreferencesDataSource.sharedPreferences

    /**
     * Reads false until setAttributionTracked has run once on this install's preferences.
     */
    override fun isAttributionTracked(): Boolean = prefs.getBoolean(KEY, false)

    override fun setAttributionTracked() {
        // apply updates the in-memory preferences at once and writes them to disk asynchronously.
        prefs.edit().putBoolean(KEY, true).apply()
    }

    private companion object {
        const val KEY = "sdk_install_attribution_tracked"
    }
}

internal class RemoteDataRepositoryImpl(private val remoteDataSource: RemoteDataSource) : RemoteDataRepository {
    /**
     * Passes the call through unchanged; its errors are not handled here.
     */
    override suspend fun triggerAdnInstallAttributionCallback(url: String) = remoteDataSource.triggerAdnInstallAttributionCallback(url)
}
