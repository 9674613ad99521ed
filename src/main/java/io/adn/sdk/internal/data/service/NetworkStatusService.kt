/*
 * Classifies the active network by its transport capabilities. CellularNetworkInfo describes a
 * mobile carrier, with UNKNOWN as the shared empty value.
 */
package io.adn.sdk.internal.data.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** The kind of network in use: "wifi", "cellular", "ethernet", "other" or "none". */
internal interface NetworkStatusService {
    fun currentConnectionType(): String
}

internal class NetworkStatusServiceImpl(private val context: Context) : NetworkStatusService {
    /**
     * Any exception thrown while querying, such as a SecurityException when the app lacks network
     * state permission, also yields "none".
     */
    override fun currentConnectionType(): String = runCatching {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or one whose capabilities can't be read, gives "none" directly.
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork ?: return@runCatching "none")
            ?: return@runCatching "none"
        // The order decides ties: a network with both Wi-Fi and cellular transports reports
        // "wifi".
        when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }.getOrDefault("none")
}

/** Carrier of the mobile network; mcc and mnc are null when unknown. */
internal data class CellularNetworkInfo(
    val carrierName: String,
    val mcc: Int?,
    val mnc: Int?,
) {
    companion object {
        val UNKNOWN = CellularNetworkInfo("", null, null)
    }
}
