/*
 * Reads both device ids off the main thread and returns them in one AdvertisingInfo. Each source
 * is tried on its own, so a failure in one still leaves the other.
 */
package io.adn.sdk.internal.data.api.local

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import io.adn.sdk.internal.common.utils.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The advertising id and the app set id; null when Google Play services give neither.
 */
internal class AdvertisingIdsDataSource(private val context: Context) {
    /**
     * Runs on Dispatchers.IO because the advertising id lookup blocks.
     */
    suspend fun getAdvertisingInfo(): AdvertisingInfo? = withContext(Dispatchers.IO) {
        val adInfo = runCatching { AdvertisingIdClient.getAdvertisingIdInfo(context) }.getOrNull()
        val appSetInfo = runCatching { AppSet.getClient(context).appSetIdInfo.await() }.getOrNull()
        if (adInfo == null && appSetInfo == null) return@withContext null
        // The advertising id is dropped when the user limits ad tracking, and
        // limitAdTrackingEnabled is null when that id could not be read. A failed advertising id
        // lookup with a working app set gives only appSetId and appSetIdScope.
        AdvertisingInfo(
            advertisingId = adInfo?.id?.takeUnless { adInfo.isLimitAdTrackingEnabled },
            appSetId = appSetInfo?.id,
            appSetIdScope = appSetInfo?.scope,
            limitAdTrackingEnabled = adInfo?.isLimitAdTrackingEnabled,
        )
    }
}

internal data class AdvertisingInfo(
    val advertisingId: String?,
    val appSetId: String?,
    val appSetIdScope: Int?,
    val limitAdTrackingEnabled: Boolean?,
)
