/*
 * Builds a header map from the context, the config read from store on each call, and the given
 * device info.
 */
package co.gartelor.internal

import android.content.Context

internal class SessionMapLambda(
    private val context: Context,
    private val store: LinkManager,
) : Function1<DeviceInfo, Map<String, String>> {
    override operator fun invoke(p1: DeviceInfo): Map<String, String> {
        return RequestHeaders(
            context,
            store.config,
            p1,
        ).buildHeaders()
    }
}
