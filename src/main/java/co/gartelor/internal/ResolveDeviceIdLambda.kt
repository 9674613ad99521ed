package co.gartelor.internal

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

object ResolveDeviceIdLambda {
    /**
     * Resolves the device id from [AdServicesIdResolver], falling back to [AppSetIdResolver].
     */
    suspend operator fun invoke(context: Context): String? {

        // Try AdServices first
        val ads = AdServicesIdResolver.resolveAdServicesId(context)
        // Any non-null AdServices id wins; AppSet is asked only on null, on Dispatchers.IO.
        if (ads != null) return ads

        // Fallback to AppSet
        val fromAppSet = withContext(Dispatchers.IO) { coroutineScope { AppSetIdResolver(context)(this) } }
        // Null when neither resolver yields an id.
        return fromAppSet
    }
}
