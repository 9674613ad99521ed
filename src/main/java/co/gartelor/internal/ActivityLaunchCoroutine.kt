/*
 * Suspends the caller until an activity is delivered. It publishes a ResumeOnceAction on
 * state.presenter so it can be run later, and registers CleanupCallback to run with the listener
 * removal if the coroutine is cancelled.
 */
package co.gartelor.internal

import android.app.Activity
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Waits for a resumed activity of the same class as [activity] but another instance: uses the
 * current one if it qualifies, otherwise registers a one-shot callback for a later one.
 */
internal class ActivityLaunchCoroutine(
    private val state: InAppScreenController,
    private val activity: Activity,
) {
    suspend fun run(): Activity? =
        suspendCancellableCoroutine { cont ->
            val config = state.config
            // Guards cont.resume so that a second delivery is ignored instead of resuming twice.
            val resumed = AtomicBoolean(false)
            val onResumed: (Activity) -> Unit = { launchedActivity ->
                if (resumed.compareAndSet(false, true)) {
                    cont.resume(launchedActivity)
                }
            }

            var existing: Activity? = if (config.resumed) config.currentActivityRef?.get() else null
            // An activity that ActivityStateKt.isAlive rejects is treated as absent, so a handle
            // is registered instead.
            if (existing != null && !ActivityStateKt.isAlive(existing)) {
                existing = null
            }

            val removeListener =
                existing
                    ?.takeIf { it !== activity && it::class.java == activity::class.java }
                    ?.let {
                        // A matching activity resumes the coroutine at once, and the removal
                        // action is a no-op because nothing was registered.
                        onResumed(it);
                        { }
                    }
                    ?: ActivityHandle(activity, onResumed).also(config.pendingGetActivity::add)
                        .let { RemoveListenerAction(config, it) }
            val resumeOnce = ResumeOnceAction(removeListener, resumed, cont)
            state.presenter = resumeOnce

            cont.invokeOnCancellation(CleanupCallback(removeListener, state))

            // When a pendingResult is already present, resumeOnce is invoked immediately.
            if (state.pendingResult != null) {
                resumeOnce.invoke()
            }
        }
}
