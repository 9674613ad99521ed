package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError
import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.debug
import co.gartelor.link.api.info
import co.gartelor.link.api.verbose
import co.gartelor.link.api.warning
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Polls the backend for SDK notifications and in-game reward grants and dispatches them
 * as listener callbacks.
 *
 * Each poll sends the last known message stream token. When the server answers with a new token,
 * the batch is delivered and the new token is kept in memory and persisted. A token that is
 * refused repeatedly with a non-transient status is forgotten so the next poll bootstraps a
 * fresh stream.
 */
internal class LinkPoller(
    private val scope: CoroutineScope,
    private val accountId: String?,
    private val api: ApiConfig,
    internal val stateStore: PrefsStore,
    private val pollIntervalSeconds: Int,
    private val eventBatcher: RequestSender,
    private val logger: GartelorLogger,
) {

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    // Serial dispatcher the polling loop and the stream-token reset run on.
    private val dispatcher = Dispatchers.Default.limitedParallelism(1)
    /**
     * Volatile because the loop body and pollOnce read it without spareMutex.
     */
    @Volatile private var closed = false
    private var polling = false

    // Handle of the running polling loop; null when it is not running.
    private var pollJob: Job? = null

    // ------------------------------------------------------------------
    // Stream cursor
    // ------------------------------------------------------------------

    // Message stream token sent with the next poll. Null makes the next poll bootstrap a fresh
    // stream. Persisted through the state store.
    private var messageToken: String? = null
    // True once the persisted token has been loaded into [messageToken] for this process.
    private var tokenRestored = false

    // Failure tracking — drives the exponential backoff delay and log line.
    private var failureCount = 0
    // Consecutive non-transient rejections of the known stream token; the token is forgotten
    // after the third one.
    private var tokenRefusals = 0

    // Guards the loop lifecycle: start, stop, close, restart and reset.
    private val spareMutex = Mutex()

    /**
     * streamMutex is not taken anywhere in this class.
     */
    private val streamMutex = Mutex()

    // Guards the delivery and failure-handling tail of [pollOnce]; also taken by [close].
    private val pollMutex = Mutex()

    // ------------------------------------------------------------------
    // Lifecycle public surface
    // ------------------------------------------------------------------

    /** Latch stand-down (stop and never resume). */
    suspend fun close() = pollMutex.withLock {
        // Lock order is pollMutex then spareMutex; pollOnce takes only pollMutex, so these cannot
        // deadlock.
        spareMutex.withLock {
            if (closed) return@withLock
            closed = true
            polling = false
            info(logger, LOG_TAG, "Poller closed")
            pollJob?.cancel()
            pollJob = null
        }
    }

    /** Starts the polling loop unless the poller is closed or the loop is already running. */
    suspend fun start() = spareMutex.withLock {
        // polling is set even when closed, but close() keeps closed latched, so
        // restartTimerAfterManualFetch still refuses to relaunch.
        polling = true
        if (closed) {
            debug(logger, LOG_TAG, "Start ignored - poller closed")
            return@withLock
        }
        if (pollJob?.isActive == true) {
            debug(logger, LOG_TAG, "Polling already active, skipping start")
            return@withLock
        }
        failureCount = 0
        info(logger, LOG_TAG, "Polling started (interval=${pollIntervalSeconds}s)")
        // The loop and resetStreamToken share a single-threaded dispatcher, so messageToken,
        // tokenRestored and the counters are never written concurrently from those paths.
        pollJob = scope.launch(dispatcher) {
            // This loop polls before its first delay, whereas the restarted loop below waits first
            // because a manual fetch has just run.
            while (isActive && !closed) {
                if (checkPendingMessages()) {
                    drain()
                }
                val delaySec = if (failureCount == 0) pollIntervalSeconds
                               else minOf(pollIntervalSeconds * (1 shl minOf(failureCount, 5)), 300)
                delay(delaySec * 1000L)
            }
        }
    }

    /** Stop polling without latching (can be restarted). */
    suspend fun stop() = spareMutex.withLock {
        polling = false
        info(logger, LOG_TAG, "Polling stopped")
        pollJob?.cancel()
        pollJob = null
    }

    /** Relaunches the loop when polling was started but its job is no longer running. */
    internal suspend fun restartTimerAfterManualFetch() = spareMutex.withLock {
        // Only relaunches when start() was called and stop() or close() has not since cleared it.
        if (!closed && polling) {
            val job = pollJob
            if (job == null || !job.isActive) {
                info(logger, LOG_TAG, "Polling timer restarted after manual fetch")
                pollJob = scope.launch(dispatcher) {
                    while (isActive && !closed) {
                        val delaySec = if (failureCount == 0) pollIntervalSeconds
                                       else minOf(pollIntervalSeconds * (1 shl minOf(failureCount, 5)), 300)
                        delay(delaySec * 1000L)
                        if (checkPendingMessages()) {
                            drain()
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the persisted message stream token when [newAccountId] differs from the account
     * stored last.
     */
    suspend fun onAccountChanged(newAccountId: String?) {
        val storedAccountId = stateStore.getSettings().lastAccountId.ifEmpty { null }
        // An empty stored id is treated as null, so a first sign-in with a null account does not
        // clear anything.
        if (storedAccountId == newAccountId) return
        debug(logger, LOG_TAG, "Account changed ($storedAccountId \u2192 $newAccountId), clearing message stream token")
        // Only the persisted token is cleared here; an in-memory messageToken stays until
        // resetStreamToken or a restart.
        stateStore.updateSettings { it.copy(lastAccountId = newAccountId ?: "", messagesToken = "") }
    }

    /**
     * Cancels the loop, forgets the message stream token, fetches the stream (the manual fetch)
     * and relaunches the loop, waiting first, if it was running.
     */
    suspend fun resetStreamToken() {
        // This unlocked check is an early exit only; start() rechecks closed under spareMutex
        // before relaunching.
        if (closed) return
        // Cancel the loop before clearing the token so a tick in flight can't keep using it.
        val wasPolling = spareMutex.withLock {
            val job = pollJob
            val active = job != null && job.isActive
            pollJob = null
            job?.cancel()
            active
        }
        try {
            withContext(dispatcher) {
                messageToken = null
                // Marking the token restored keeps a later drain from reloading the old persisted
                // value over the cleared one.
                tokenRestored = true
                stateStore.updateSettings { it.copy(messagesToken = "") }
                drain()
            }
        } finally {
            // Re-launch on any exit path — the loop was cancelled above.
            if (wasPolling) scope.launch { restartTimerAfterManualFetch() }
        }
    }

    // ------------------------------------------------------------------
    // Loop
    // ------------------------------------------------------------------

    /** Polls repeatedly while the token keeps advancing, at most three requests in a row. */
    internal suspend fun drain() {
        // The persisted token is loaded lazily on the first drain, on the serial dispatcher,
        // rather than at construction.
        restoreToken()
        var requests = 0
        while (true) {
            // Caps one drain at 3 requests so a steadily advancing stream can't hold the loop; the
            // remainder waits for the next tick.
            if (requests >= 3) {
                warning(logger, LOG_TAG, "Drain budget of 3 request(s) exhausted - stopping, next poll continues")
                return
            }
            requests++
            if (!pollOnce()) return
        }
    }

    /**
     * The loop only polls when the stored state flags pending messages, so an idle tick costs no
     * request.
     */
    internal suspend fun checkPendingMessages(): Boolean = stateStore.getSettings().notificationPollingEnabled

    /** Loads the persisted token into [messageToken] once per process. */
    private suspend fun restoreToken() {
        if (tokenRestored) return
        val token = stateStore.getSettings().messagesToken.ifEmpty { null }
        messageToken = token
        tokenRestored = true
        debug(logger, LOG_TAG, "Restored message stream token=$token from preferences")
    }

    private suspend fun fetchMessages(token: String?): Result<PollResult> =
        CoroutineBridge.runOnIo { api.pollMessages(token) }

    /**
     * Runs one poll.
     *
     * @return `true` when the server's token advanced and the batch was delivered, `false` on
     *   failure, an unchanged token, or when the poller stood down meanwhile.
     */
    private suspend fun pollOnce(): Boolean {
        val tokenSent = messageToken

        val fetched = fetchMessages(tokenSent)

        return fetched.fold(
            onSuccess = { poll ->
                // A successful fetch clears the failure backoff.
                failureCount = 0
                tokenRefusals = 0
                if (poll.dropped.isNotEmpty()) logDroppedMessages(poll.dropped)
                if (poll.token == tokenSent) return false
                pollMutex.withLock {
                    // Drop the batch if the poller was closed, cancelled or switched accounts meanwhile.
                    if (!(coroutineContext.isActive && !closed && accountId == GartelorLink.currentAccountId)) {
                        warning(logger, LOG_TAG, "Messages dropped - poller stood down during polling")
                        return@withLock false
                    }
                    // Listeners are called before the token advances and is persisted, so a crash
                    // in between re-delivers the batch rather than losing it.
                    deliverPrimedMessages(poll)
                    messageToken = poll.token
                    // A null server token is persisted as the empty string, which restoreToken
                    // reads back as null.
                    stateStore.updateSettings { it.copy(messagesToken = poll.token ?: "") }
                    true
                }
            },
            onFailure = { e ->
                // The recheck drops a failure from a poll that started before close() or an
                // account switch.
                pollMutex.withLock {
                    // The failure is ignored after close(), cancellation or an account switch, so
                    // stale errors neither grow the backoff nor reach the error listener.
                    if (coroutineContext.isActive && !closed && accountId == GartelorLink.currentAccountId) {
                        failureCount++
                        handleTokenRefusal(CoroutineBridge.toLinkError(e))
                        val nextDelaySec = if (failureCount == 0) pollIntervalSeconds
                                           else minOf(pollIntervalSeconds * (1 shl minOf(failureCount, 5)), 300)
                        warning(logger, LOG_TAG,
                            "Polling fetch failed (failure #$failureCount, next in ${nextDelaySec}s): $e")
                        GartelorLink.invokeOnError(CoroutineBridge.toLinkError(e))
                    }
                }
                false
            },
        )
    }

    private suspend fun deliverPrimedMessages(poll: PollResult) {
        if (poll.notifications.isNotEmpty()) {
            verbose(logger, LOG_TAG, "Received ${poll.notifications.size} notification(s)")
            GartelorLink.invokeOnNotifications(poll.notifications)
            eventBatcher.enqueueEvent(
                "link_notifications_receive",
                NotificationsReceiveRequest(poll.notifications.map { it.id }).parameters,
            )
        }
        if (poll.rewardGrants.isEmpty()) return
        verbose(logger, LOG_TAG, "Received ${poll.rewardGrants.size} reward grant(s)")
        for (grant in poll.rewardGrants) {
            GartelorLink.invokeOnInGameRewardGrantRequested(grant)
        }
    }

    /** Forgets the stream token after three consecutive non-transient refusals. */
    private suspend fun handleTokenRefusal(e: Throwable) {
        // A non-ApiError has no status and is treated as transient.
        val statusCode = (e as? GartelorLinkError.ApiError)?.statusCode
        // No HTTP status, 429 and 5xx are transient and don't count as refusals.
        if (statusCode == null || statusCode == 429 || statusCode in 500..599) {
            tokenRefusals = 0
            return
        }
        // Only the third consecutive non-transient refusal acts, and only while a token is held;
        // with no token there is nothing to forget.
        if (++tokenRefusals < 3 || messageToken == null) return
        if (closed) return
        warning(logger, LOG_TAG, "Token refused ${tokenRefusals}x - forgetting it, next poll bootstraps")
        messageToken = null
        stateStore.updateSettings { it.copy(messagesToken = "") }
        tokenRefusals = 0
    }

    private fun logDroppedMessages(dropped: List<*>) {
        val unknownTypes = dropped.filterIsInstance<UnknownType>().map { it.type }
        val unsupportedActions = dropped.filterIsInstance<UnsupportedAction>().map { it.type }
        // Anything that is neither an unknown type nor an unsupported action is counted as
        // malformed.
        val malformed = dropped.size - unknownTypes.size - unsupportedActions.size
        warning(logger, LOG_TAG,
            "Dropped ${dropped.size} message(s): unknown types $unknownTypes, unsupported actions $unsupportedActions, malformed $malformed")
    }
}

private const val LOG_TAG = "GartelorLink.Poll"
