package co.gartelor.internal

import co.gartelor.link.api.Status

// Reports a foreground session change unless the SDK is disabled.
internal class ForegroundCoroutine(private val service: LinkManager) : suspend (String) -> Unit {
    /**
     * Runs on every foreground transition; a disabled SDK sends no session-change event at all.
     */
    override suspend operator fun invoke(from: String) {
        if (service.currentState.status !is Status.Disabled) {
            service.trackSessionChange("foreground", from)
        }
    }
}
