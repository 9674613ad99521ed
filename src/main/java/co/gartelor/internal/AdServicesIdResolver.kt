/*
 * Reads the app set ID from the platform AdServices API and returns null when the API is
 * unavailable, the call fails, the ID is blank or three seconds pass. A version check on the SDK
 * extension runs first. The callback-based getAppSetId is then wrapped in a cancellable coroutine
 * under a timeout. Cancellation is rethrown, and any other failure is logged as a warning.
 */
package co.gartelor.internal

import android.adservices.appsetid.AppSetId
import android.adservices.appsetid.AppSetIdManager
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.OutcomeReceiver
import android.os.ext.SdkExtensions
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.warning
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

internal object AdServicesIdResolver {

    /**
     * Runs each callback at once on the thread that delivers it, so the continuation resumes
     * without a hop to another thread.
     */
    @SuppressLint("DirectExecutor")
    private val directExecutor = Executor { it.run() }

    suspend fun resolveAdServicesId(context: Context): String? {
        // The AdServices SDK extension (id 1_000_000) has to be at version 4 or newer.
        val adServicesSupported = runCatching {
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) SdkExtensions.getExtensionVersion(1_000_000) else -1) >= 4
        }.getOrDefault(false)
        // Below R the version counts as -1, and an exception from the query counts as unsupported,
        // so both lead here to null.
        if (!adServicesSupported) return null

        return try {
            withTimeoutOrNull(3_000) {
                // Both callbacks and the catch resume with null rather than an exception, so
                // failures inside the call end as null without reaching the warning.
                suspendCancellableCoroutine<String?> { cont ->
                    try {
                        val appSetIdManager = AppSetIdManager.get(context)
                        appSetIdManager.getAppSetId(
                            directExecutor,
                            object : OutcomeReceiver<AppSetId, Exception> {
                                override fun onResult(appSetId: AppSetId) {
                                    val asid = appSetId.id
                                    cont.resume(if (asid.isNullOrBlank()) null else asid)
                                }
                                override fun onError(error: Exception) {
                                    cont.resume(null)
                                }
                            },
                        )
                    } catch (_: Throwable) {
                        cont.resume(null)
                    }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            GartelorLink.logger.warning("GartelorLink.Lifecycle", "ASID AdServices resolve failed (${e.javaClass.name}): ${e.message}")
            null
        }
    }
}
