/*
 * Runs one in-app web screen at a time, guarded by a Mutex taken with tryLock. present marks
 * currentType, runs beforeShow, then runs OpenInAppScreenLambda on the main thread and passes its
 * result to onResult. Afterwards it resets state and calls onCleanup in a non-cancellable
 * main-thread block, and only then rethrows any captured failure. presentWithRetry creates a
 * session handle per attempt and loops until the screen closes or gives up, moving to a
 * replacement Activity found by waitForActivity when a rebuild is needed. pendingResult,
 * currentSession and presenter are shared between these paths and cleared by reset, which also
 * releases the mutex.
 */
package co.gartelor.internal

import android.app.Activity
import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import co.gartelor.link.api.debug
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Thread-safety:
 * - [sessionManager], [config], [logger]: Immutable after construction.
 * - [currentType], [currentSession], [pendingResult]: Volatile.
 */
internal class InAppScreenController(
    val logger: GartelorLogger,
    val config: ActivityTracker,
) {
    /**
     * Built once from the logger; every attempt in presentWithRetry creates its handle through it.
     */
    val sessionManager = InAppScreenFactory.factory(logger)
    @Volatile
    var currentType: InAppScreenType? = null
    @Volatile
    var currentSession: InAppScreenHandle? = null
    @Volatile
    var pendingResult: InAppScreenResult? = null
    @Volatile
    var presenter: ResumeOnceAction? = null

    val mutex = Mutex()

    /** True while a screen is presented (from present until its cleanup). */
    val isShowing: Boolean get() = currentType != null

    /**
     * Shows one in-app screen at a time and calls [beforeShow] before presentation.
     *
     * If another screen is already active, returns `null` immediately (caller's
     * [onReady] will never fire). Waits for the user to close the screen,
     * rebuilds it if the Activity changes, calls [onResult] before [onCleanup],
     * and rethrows failures after cleanup.
     */
    suspend fun present(
        activity: Activity,
        type: InAppScreenType,
        url: String,
        parameters: Map<String, String>,
        beforeShow: suspend () -> Unit,
        onResult: suspend (InAppScreenResult) -> Unit,
        onCleanup: suspend (InAppScreenResult?) -> Unit,
        onReady: () -> Unit,
    ): InAppScreenResult? {
        // tryLock never suspends, so a concurrent caller fails at once while the lock stays held
        // until reset.
        if (!mutex.tryLock()) {
            logger.debug(
                "GartelorLink.WebView", "Cannot present $type: $currentType is already active"
            )
            return null
        }
        currentType = type

        // Set only after beforeShow returns, so onCleanup runs only when beforeShow succeeded;
        // reset runs either way.
        var shouldCleanup = false
        var cleanupResult: InAppScreenResult? = null
        var exception: Throwable? = null
        try {
            beforeShow()
            shouldCleanup = true

            // Only an allow-listed https URL is presented; any other ends as Failed.
            cleanupResult = withContext(Dispatchers.Main, OpenInAppScreenLambda(url, this, activity, type, parameters, onReady))
            onResult(cleanupResult)
        } catch (error: Throwable) {
            exception = error
        }

        // NonCancellable lets reset, and with it the mutex unlock, finish even if the caller is
        // cancelled.
        withContext(Dispatchers.Main + NonCancellable) {
            // onCleanup receives a queued pendingResult when one exists, while present itself
            // still returns cleanupResult.
            val finalResult = reset(cleanupResult)
            if (shouldCleanup) {
                onCleanup(finalResult)
            }
        }
        exception?.let { throw it }

        return cleanupResult
    }

    suspend fun presentWithRetry(
        activity: Activity,
        type: InAppScreenType,
        url: String,
        parameters: Map<String, String>,
        onReady: () -> Unit,
    ): InAppScreenResult {
        var current = activity
        var failures = 0

        while (true) {
            // Each iteration suspends until the current handle reports a RecreateState.
            val outcome = suspendCancellableCoroutine<RecreateState> { continuation ->
                val alreadyResumed = AtomicBoolean(false)
                val onStarted = onReady
                val onStateChanged = { state: RecreateState ->
                    if (alreadyResumed.compareAndSet(false, true)) {
                        if (continuation.isActive) {
                            continuation.resume(state)
                        }
                    }
                }
                val controller = this@InAppScreenController
                val handle = controller.sessionManager.create(
                    current, type,
                    url, parameters,
                    onStarted,
                    onStateChanged,
                )

                controller.currentSession = handle
                // Cancelling the waiting caller hands this handle to CancelledResultHandler.
                continuation.invokeOnCancellation(CancelledResultHandler(controller, handle))

                // When a result is already queued, it is dispatched through the new dialog instead
                // of presenting it; either branch requires the handle to be an InAppScreenDialog,
                // or the cast throws.
                val pending = controller.pendingResult
                if (pending != null) {
                    val dialog = handle as InAppScreenDialog
                    dialog.runOnMainThread(InAppResultDispatchLambda(dialog, pending))
                } else if (continuation.isActive) {
                    (handle as InAppScreenDialog).present()
                }
            }

            when (outcome) {
                is ClosedScreenResult -> return outcome.result
                is NeedsRecreate -> {
                    // Counts consecutive rebuilds without a loaded page; a loaded page resets it.
                    // For example, three unloaded rebuilds continue, and the fourth makes failures
                    // 4 and returns Cancelled.
                    failures = if (outcome.pageLoaded) 0 else failures + 1
                    if (failures > 3) {
                        logger.debug(
                            "GartelorLink.WebView",
                            "$type recreated $failures times without loading - giving up"
                        )
                        return InAppScreenResult.Cancelled
                    }
                    // Waits at most two seconds for another Activity to replace the current one.
                    val replacement = waitForActivity(current)
                    if (replacement == null) {
                        logger.debug(
                            "GartelorLink.WebView",
                            "No Activity replaced ${current.javaClass.name} in time - $type is cancelled"
                        )
                        // A queued result takes precedence over Cancelled when no replacement
                        // arrives.
                        val cancelledOrPending = pendingResult
                            ?: InAppScreenResult.Cancelled
                        return cancelledOrPending
                    }
                    logger.debug(
                        "GartelorLink.WebView", "Rebuilding $type in ${replacement.javaClass.name}"
                    )
                    current = replacement
                }
                // Any other state rebuilds the screen in the same Activity.
                else -> {}
            }
        }
    }

    /**
     * Returns the Activity produced by ActivityLaunchCoroutine, or null after 2000 ms. presenter
     * is cleared once the wait returns or times out.
     */
    suspend fun waitForActivity(current: Activity): Activity? {
        val result = withTimeoutOrNull(2_000L) {
            ActivityLaunchCoroutine(this@InAppScreenController, current).run()
        }

        presenter = null
        return result
    }

    /**
     * A queued pendingResult overrides the given result. All shared state is cleared and the mutex
     * is unlocked, so this must run exactly once per successful tryLock, because Mutex.unlock
     * throws when the mutex is not locked.
     */
    private fun reset(result: InAppScreenResult?): InAppScreenResult? {
        val queued = pendingResult
        @Suppress("NAME_SHADOWING") var result = result
        if (queued != null) {
            result = queued
        }
        logger.debug("GartelorLink.WebView", "In-app screen cleanup: $result")

        currentType = null
        currentSession = null

        pendingResult = null
        presenter = null

        config.cancelForegroundTransition()
        mutex.unlock()
        return result
    }
}
