/*
 * Suspends until the platform AppSetIdManager answers getAppSetId, passing the continuation to
 * AppSetIdCallback to complete it; that callback runs on AdServicesIdResolver.directExecutor, the
 * thread the platform delivers on.
 */
package co.gartelor.internal

import android.adservices.appsetid.AppSetIdManager
import android.content.Context
import java.util.concurrent.Executor
import kotlinx.coroutines.suspendCancellableCoroutine

internal class AppSetIdFetcher(private val context: Context) {
    suspend operator fun invoke(): Any =
        suspendCancellableCoroutine<Any> { continuation ->
            val appSetIdManager: AppSetIdManager =
                AppSetIdManager.get(context)
            val executor: Executor = AdServicesIdResolver.directExecutor
            appSetIdManager.getAppSetId(
                executor,
                AppSetIdCallback(continuation)
            )
        }
}
