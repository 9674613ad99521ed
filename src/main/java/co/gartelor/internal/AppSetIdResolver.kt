/*
 * Resolves the ASID from Play Services entirely through reflection: it gets the client, starts
 * getAppSetIdInfo, and waits on the task with Tasks.await, then reads getId from the result.
 * Although invoked as a suspend function, it blocks the calling thread for up to three seconds
 * inside that wait.
 */
package co.gartelor.internal

import android.content.Context
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.warning
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Resolves the app set ID (ASID) through Play Services.
 */
internal class AppSetIdResolver(private val context: Context) : suspend (CoroutineScope) -> String? {

    /**
     * Calls AppSet.getClient(context).getAppSetIdInfo() via reflection.
     * Falls back to null if play-services is unavailable or the call fails/times out.
     * Waits at most 3s for getAppSetIdInfo() to complete.
     */
    override suspend fun invoke(scope: CoroutineScope): String? = try {
        val appSetClientClass = Class.forName("com.google.android.gms.appset.AppSet")
        val getClientMethod = appSetClientClass.getMethod("getClient", Context::class.java)
        // getClient is static, so the receiver passed to invoke is null. A null client ends the
        // lookup with null.
        val appSetClient = getClientMethod.invoke(null, context) ?: return null

        val getAppSetIdInfoMethod = appSetClient::class.java.getMethod("getAppSetIdInfo")
        val task = getAppSetIdInfoMethod.invoke(appSetClient) ?: return null

        val taskClass = Class.forName("com.google.android.gms.tasks.Task")
        val tasksClass = Class.forName("com.google.android.gms.tasks.Tasks")

        val awaitMethod = tasksClass.getMethod(
            "await",
            taskClass,
            java.lang.Long.TYPE,
            java.util.concurrent.TimeUnit::class.java,
        )

        // A timeout or task failure inside Tasks.await arrives wrapped by reflection in an
        // InvocationTargetException, which reaches the Throwable catch and yields null.
        val infoWrapper = awaitMethod.invoke(null, task, 3L, java.util.concurrent.TimeUnit.SECONDS) ?: return null

        // The getScope result is discarded, and any failure from it is held by runCatching, so it
        // cannot stop the ID being read.
        runCatching {
            infoWrapper::class.java.getMethod("getScope").invoke(infoWrapper)
        }

        // The safe cast turns a non-String result into null, and takeIf drops a blank ID.
        val id = infoWrapper::class.java.getMethod("getId").invoke(infoWrapper) as? String
        id?.takeIf { it.isNotBlank() }
    } catch (e: CancellationException) {
        throw e // never swallow cancellation
    } catch (e: Throwable) {
        GartelorLink.logger.warning("GartelorLink.Lifecycle", "ASID Play Services resolve failed: ${e.message}")
        null
    }
}
