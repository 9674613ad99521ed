package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.error

/**
 * Runs a client-provided callback and logs any throwable it throws instead of rethrowing it.
 */
internal class SafeSdkCallback(private val block: () -> Unit) {
    /**
     * Catches every Throwable, Errors included, and hands the failure back in the Result.
     */
    fun invoke(): Result<Unit> {
        return runCatching(block).onFailure { t ->
            GartelorLink.logger.error("GartelorLink.Lifecycle", "Uncaught exception in SDK callback: $t")
        }
    }
}
