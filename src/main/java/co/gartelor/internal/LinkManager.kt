/*
 * Coordinates an account-linking SDK instance. It keeps the current status snapshot, shows in-app
 * web screens or hands a linking URL to another app, re-fetches account status, and queues
 * analytics events. Status is held in volatile fields that callers read once into locals.
 * Transitions go through updateState under engageMutex, while background refreshes use a
 * non-blocking try-lock on statusMutex, so an overlapping refresh is skipped. The usual order is:
 * initialize loads config and identifiers, applies headers, refreshes status and sends
 * session_start; engage, startLinking and openScreen then present screens; shutdown dismisses any
 * open screen, flushes events and cancels the scope.
 */
package co.gartelor.internal

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError
import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.Config
import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import co.gartelor.link.api.NotAvailableReason
import co.gartelor.link.api.PlacementType
import co.gartelor.link.api.ScreenAvailability
import co.gartelor.link.api.Status
import co.gartelor.link.api.debug
import co.gartelor.link.api.error
import co.gartelor.link.api.info
import co.gartelor.link.api.verbose
import co.gartelor.link.api.warning
import java.io.IOException
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The constructor parameters are used by their methods, not their type names: configFetcher
 * supplies linkResult() and linkConfigRequest(), statusFetcher supplies fetchAccountState(),
 * settingsLoader resolves identifiers and settingsStore receives the full header map.
 */
internal class LinkManager(
    context: Context,
    val scope: CoroutineScope,
    val config: Config,
    val configFetcher: AccessTokenProvider,
    val statusFetcher: AccountStateApi,
    val notificationPoller: LinkPoller,
    val eventTracker: RequestSender,
    val keyValueStore: AdTrackingSync,
    val settingsLoader: IdentifierResolver,
    val settingsStore: HttpClient,
    deviceInfo: DeviceInfo,
    val logger: GartelorLogger,
) {

    /**
     * Used to find the foreground Activity and shared with the screen controller; registered in
     * init and reset in shutdown.
     */
    val activityTracker = ActivityTracker(logger)
    /**
     * Its isShowing flag is checked before every present call, so only one in-app screen is shown
     * at a time.
     */
    val webViewManager = InAppScreenController(logger, activityTracker)
    /**
     * Starts as NotInitialized and is replaced only as a whole object. Methods copy it into a
     * local so the status and the URLs they read come from the same snapshot.
     */
    @Volatile var currentState: ScreenState = ScreenState(Status.NotInitialized)
    @Volatile var pendingUrl: String? = null
    /**
     * Records whether the last browser-mode startLinking call managed to launch an activity.
     */
    @Volatile var browserOpened: Boolean = false
    @Volatile var screenAvailability: ScreenAvailability? = null

    /**
     * Taken only with tryLock in refreshStatusIfNeeded, so a second refresh that overlaps is
     * dropped rather than queued.
     */
    val statusMutex = Mutex()
    /**
     * True for the whole of initialize; the finally block clears it on early returns and on
     * exceptions.
     */
    val syncing = AtomicBoolean(false)
    val sessionController: LifecycleState
    val extrasMapper = SessionMapLambda(context, this)
    /**
     * Replaced with a new map instead of being mutated, so a reader sees either the old set or the
     * new one; it is passed to every screen as its parameters.
     */
    @Volatile var filteredHeaders: LinkedHashMap<String, String>
    /**
     * Serialises status transitions through withLinkingLock.
     */
    val engageMutex = Mutex()

    init {
        // Header map built from the constructor's device info; applySettings later rebuilds it
        // from resolved identifiers.
        val headers = extrasMapper(deviceInfo)
        // Only the whitelisted headers are forwarded to the in-app screens
        filteredHeaders = LinkedHashMap<String, String>().also { dest ->
            for (entry in headers) {
                // Key matching is exact and case-sensitive, because it is a plain Set<String>
                // lookup.
                if (allowedHeaders.contains(entry.key)) {
                    dest[entry.key] = entry.value
                }
            }
        }
        // Must be assigned in init because it is a val with no initializer; its callbacks capture
        // this manager.
        sessionController = LifecycleState(
            context = context,
            scope = scope,
            onForeground = ForegroundRefreshCoroutine(this, context),
            onBackground = BackgroundTriggerLambda(this),
            onLifecycleFailed = SdkStopCoroutine(this),
            logger = logger,
        )
        // Launched on the given scope, so it stops when shutdown cancels that scope.
        scope.launch(block = MainDispatchLambda(this))
        activityTracker.register(context)
    }

    /**
     * A null result is reported as Cancelled. The host callback runs before PendingLinkCompletion,
     * and that completion runs under engageMutex.
     */
    suspend fun notifyScreenDismissed(type: InAppScreenType, result: InAppScreenResult?) {
        val actual = result ?: InAppScreenResult.Cancelled
        GartelorLink.invokeOnScreenDismissed(type, actual)
        withLinkingLock(PendingLinkCompletion(this))
    }

    /**
     * Runs under NonCancellable, so closing still completes when the calling coroutine has been
     * cancelled.
     */
    suspend fun closeScreen(type: InAppScreenType) =
        withContext(NonCancellable) { ScreenPresentedCall(type)() }

    suspend fun trackSessionChange(state: String, orientation: String) {
        val params = buildJsonObject {
            put("state", state)
            put("orientation", orientation)
        }
        eventTracker.enqueueEvent("session_change", params)
    }

    // Drops the reserved query keys from the URL and appends fresh values for them
    fun buildLinkUrl(uri: String, tracking_id: UUID, partner_id: String?, app_hash: String?): String {
        val reservedKeys = mutableSetOf("click_id", "account_id")
        if (partner_id != null) {
            reservedKeys.add("sub2")
        }

        // Splits at the first '?'. Without one, the whole string is the base and the result still
        // gains a '?', because click_id is always appended.
        val hashIndex = uri.indexOf('?')
        val base: String
        val query: String
        if (hashIndex >= 0) {
            base = uri.substring(0, hashIndex)
            query = uri.substring(hashIndex + 1)
        } else {
            base = uri
            query = ""
        }

        val params = ArrayList<String>()
        if (query.isNotEmpty()) {
            // A segment with no '=' uses its whole text as its key, so a bare "click_id" is
            // dropped too. Keys are compared without URL-decoding.
            query.split("&").forEach { part ->
                val key = part.substringBefore('=')
                if (!reservedKeys.contains(key)) {
                    params.add(part)
                }
            }
        }
        val encodedAppHash = app_hash?.let { URLEncoder.encode(it, "UTF-8") }
        // The UUID string contains only hex digits and hyphens, so it needs no encoding.
        params.add("click_id=$tracking_id")
        if (partner_id != null) {
            params.add("sub2=${URLEncoder.encode(partner_id, "UTF-8")}")
        }
        if (encodedAppHash != null) {
            params.add("account_id=$encodedAppHash")
        }

        // Surviving original parameters keep their order and come first, followed by click_id,
        // sub2 and account_id.
        return "$base?${params.joinToString("&")}"
    }

    fun errorReason(throwable: Throwable): String {
        // An GartelorLinkError that has a cause is classified by that cause. Without a cause, the
        // error itself is used.
        val unwrapped = (throwable as? GartelorLinkError)?.cause ?: throwable
        // The first matching branch wins. Example: a GartelorLinkError wrapping an ApiError with
        // status 429 gives "rate_limited", and any other status gives "server". A
        // GartelorLinkError with no cause maps to "network" only if it is a NetworkError.
        return when (unwrapped) {
            is ResponseParseException -> "decoding"
            is ApiError -> when (unwrapped.statusCode) {
                // The codes 429 and 403 get their own labels; every other API status falls back to
                // "server".
                429 -> "rate_limited"
                403 -> "forbidden"
                else -> "server"
            }
            is IOException -> "network"
            is GartelorLinkError.NetworkError -> "network"
            else -> "server"
        }
    }

    suspend fun openScreen(
        context: Context,
        type: InAppScreenType,
        allowedStates: Set<KClass<*>>,
        getUrl: (ScreenState) -> String?,
        openEvent: AnalyticsEvent,
        closeEvent: AnalyticsEvent,
    ) {
        // The guards run in order: disabled, status class, URL, screen already showing, then
        // Activity. Only the missing-Activity case reports an error to the host; the others just
        // log.
        if (currentState.status is Status.Disabled) {
            debug(
                logger = logger,
                tag = "GartelorLink.WebView",
                "$type requested but SDK is disabled - no-op",
            )
            return
        }
        val snapshot = currentState
        val state = snapshot.status
        // The runtime class must equal one of the listed classes exactly, so a subclass of an
        // allowed status does not match.
        if (state::class !in allowedStates) {
            val allowed = allowedStates.joinToString { k -> k.simpleName.orEmpty() }
            val current = state::class.simpleName
            debug(
                logger = logger,
                tag = "GartelorLink.WebView",
                "$type requires status in [$allowed], current status is $current - no-op",
            )
            return
        }
        val screenUrl = getUrl(snapshot)
        if (screenUrl == null) {
            debug(
                logger = logger,
                tag = "GartelorLink.WebView",
                "$type requested but no URL is currently available - no-op",
            )
            return
        }
        if (webViewManager.isShowing) {
            logScreenAlreadyActive(type)
            return
        }
        val activity = resolveForegroundActivity(context, type) ?: return
        // Each opening gets a new click id. No partner id is passed, so any sub2 already in the
        // URL is kept.
        val tracking_id = UUID.randomUUID()
        val url = buildLinkUrl(screenUrl, tracking_id, null, config.accountId)
        // The open event is queued before present, so it is recorded even if presenting throws.
        eventTracker.enqueueEvent(openEvent.eventName, openEvent.parameters)
        info(
            logger = logger,
            tag = "GartelorLink.WebView",
            "Opening $type WebView",
        )
        // Set once the close event has been sent by the dismiss handler
        val closed = Ref.BooleanRef()
        var pending: Throwable? = null
        try {
            webViewManager.present(
                activity = activity,
                type = type,
                url = url,
                parameters = filteredHeaders,
                beforeShow = CloseInAppScreenLambda(this, type),
                onResult = ScreenResultHandler(this, type, closeEvent, closed),
                onCleanup = InAppScreenResultLambda(this, type),
                onReady = StartInitAction(this),
            )
        } catch (t: Throwable) {
            pending = t
        }
        // If the result handler has not set the flag, for example because present threw, the close
        // block runs here under NonCancellable. The open event is therefore always matched by a
        // close, and any captured exception is rethrown afterwards.
        if (!closed.element) {
            withContext(NonCancellable, ProcessRequestLambda(this, closeEvent))
        }
        if (pending != null) {
            throw pending
        }
    }

    /**
     * A null result is logged and reported to the host as InvalidState; callers stop with ?:
     * return.
     */
    suspend fun resolveForegroundActivity(context: Context, type: InAppScreenType): Activity? {
        val activity = activityTracker.findActivity(context)
        if (activity == null) {
            val reason = "$type needs a foreground Activity: pass the host Activity as the context (Unity: UnityPlayer.currentActivity)"
            error(logger = logger, tag = "GartelorLink.WebView", reason)
            GartelorLink.invokeOnError(GartelorLinkError.InvalidState("Operation not allowed: $reason"))
        }
        return activity
    }

    /**
     * A disabled SDK reports SdkDisabled instead of acting silently. The mode is fetched before
     * the status is checked, so the fetch happens even when the status is not Eligible.
     */
    suspend fun startLinking(context: Context, tracking_id: PlacementType) {
        if (currentState.status is Status.Disabled) {
            GartelorLink.invokeOnError(GartelorLinkError.SdkDisabled())
            return
        }
        val mode = configFetcher.linkResult()
        val snapshot = currentState
        val state = snapshot.status
        if (state is Status.Eligible) {
            val baseUrl = snapshot.linkingUrl
            // An Eligible status without a linking URL is treated as a link failure with reason
            // "unknown", not as an invalid state.
            if (baseUrl == null) {
                val reason = "startLinking called but no linking URL is available"
                debug(
                    logger = logger,
                    tag = "GartelorLink.Linking",
                    reason,
                )
                eventTracker.enqueueEvent("link_failed", buildJsonObject { put("reason", "unknown") })
                GartelorLink.invokeOnLinkFailed(GartelorLinkError.LinkingError("Account linking failed: $reason"))
                return
            }
            val tracking = UUID.randomUUID()
            // The placement value becomes the sub2 parameter and the "placement" field of
            // link_started.
            val url = buildLinkUrl(baseUrl, tracking, tracking_id.value, config.accountId)
            // Only the exact string "webview" selects the in-app screen; any other mode goes to
            // the intent path.
            if (mode == "webview") {
                if (webViewManager.isShowing) {
                    logScreenAlreadyActive(InAppScreenType.LINKING)
                    return
                }
                val activity = resolveForegroundActivity(context, InAppScreenType.LINKING) ?: return
                info(
                    logger = logger,
                    tag = "GartelorLink.Linking",
                    "Opening WebView (placement=$tracking_id, clickId=$tracking)",
                )
                // In the in-app branch, link_started is queued only after the screen and Activity
                // checks pass. In the browser branch, it is queued before the launch attempt.
                eventTracker.enqueueEvent(
                    "link_started",
                    buildJsonObject {
                        put("strategy", mode)
                        put("placement", tracking_id.value)
                    },
                )
                webViewManager.present(
                    activity = activity,
                    type = InAppScreenType.LINKING,
                    url = url,
                    parameters = filteredHeaders,
                    beforeShow = { StartLinkingLambda(this) },
                    onResult = { handleScreenDismissResult(it) },
                    onCleanup = { collectScreenResult(it) },
                    onReady = LaunchLinkingLambda(this),
                )
            } else {
                info(
                    logger = logger,
                    tag = "GartelorLink.Linking",
                    "Opening system browser (placement=$tracking_id, clickId=$tracking)",
                )
                eventTracker.enqueueEvent(
                    "link_started",
                    buildJsonObject {
                        put("strategy", mode)
                        put("placement", tracking_id.value)
                    },
                )
                val opened = openLinkingUrl(context, url)
                // Set whether or not the launch succeeded, so a failed attempt clears any earlier
                // true value.
                browserOpened = opened
                if (opened) {
                    eventTracker.enqueueEvent("link_browser_opened", BrowserOpened.parameters)
                }
            }
        } else {
            val reason = "startLinking requires status Eligible, current status is ${state::class.simpleName}"
            debug(
                logger = logger,
                tag = "GartelorLink.Linking",
                reason,
            )
            GartelorLink.invokeOnError(GartelorLinkError.InvalidState("Operation not allowed: $reason"))
        }
    }

    suspend fun openLinkingUrl(context: Context, url: String): Boolean {
        val uri = Uri.parse(url)
        // First try an installed app that handles the link, then any browser
        try {
            // On API 30 and later, FLAG_ACTIVITY_REQUIRE_NON_BROWSER makes this attempt resolve
            // only to non-browser handlers. Below that level the flag is 0, so this attempt may
            // already open a browser. NEW_TASK is needed because the context may not be an
            // Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER else 0)
            })
            return true
        } catch (_: ActivityNotFoundException) {
            info(logger = logger, tag = "GartelorLink.Linking", "Freecash app not found, falling back to system browser")
        }
        // Fallback with no browser restriction. Only ActivityNotFoundException is caught; other
        // exceptions from startActivity propagate to the caller.
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
            return true
        } catch (_: ActivityNotFoundException) {
            error(logger = logger, tag = "GartelorLink.Linking", "No browser available to handle linking URL")
            eventTracker.enqueueEvent("link_failed", buildJsonObject { put("reason", "browser_open_failed") })
        }
        // Reached only when both attempts fail, after link_failed with reason browser_open_failed
        // has been queued; the caller then records browserOpened as false.
        GartelorLink.invokeOnLinkFailed(GartelorLinkError.LinkingError("Account linking failed: No app available to open the linking URL"))
        return false
    }

    /**
     * Eligible starts linking with the REWARD_HUB placement, and Linked opens the reward hub
     * screen. openScreen reads the status again, so a change in between turns that call into a
     * no-op.
     */
    suspend fun engage(context: Context) {
        val state = currentState.status
        when {
            state is Status.Eligible ->
                startLinking(context, PlacementType.REWARD_HUB)
            state is Status.Linked ->
                openScreen(
                    context = context,
                    type = InAppScreenType.REWARD_HUB,
                    allowedStates = setOf(Status.Linked::class),
                    getUrl = RewardHubUrlProperty,
                    openEvent = RewardHubOpened.INSTANCE,
                    closeEvent = RewardHubClosed.INSTANCE,
                )
            else -> debug(
                logger = logger,
                tag = "GartelorLink.WebView",
                "engage called but current status is ${state::class.simpleName} - no-op",
            )
        }
    }

    suspend fun sendSessionStart() {
        val context = sessionController.context
        // Any orientation other than landscape, including undefined, is reported as "portrait".
        val isLandscape = context.resources.configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
        val orientation = if (isLandscape) "landscape" else "portrait"
        eventTracker.enqueueEvent("session_start", buildJsonObject {
            put("orientation", orientation)
        })
    }

    suspend fun updateState(newState: ScreenState, fireBlockedTransition: Boolean) {
        val newStatus = newState.status
        // The transition and its Boolean result come from handleStatusChange under engageMutex.
        // link_completed is queued after the lock is released.
        val fired = withLinkingLock { handleStatusChange(newState, newStatus, fireBlockedTransition) }
        if (fired) {
            eventTracker.enqueueEvent("link_completed", LinkCompleted.parameters)
        }
    }

    suspend fun handleLinkingResult(result: InAppScreenResult) {
        // After shutdown has cancelled the scope, or once the status is Linked, late results are
        // ignored, so no cancel or failure is reported after a successful link.
        if (!scope.isActive) {
            return
        }
        val terminal = currentState.status
        if (terminal is Status.Linked) {
            return
        }
        when (result) {
            is InAppScreenResult.Completed -> {}
            is InAppScreenResult.Cancelled -> {
                eventTracker.enqueueEvent("link_failed", buildJsonObject { put("reason", "user_cancelled") })
                GartelorLink.invokeOnLinkCancelled()
            }
            is InAppScreenResult.Failed -> {
                eventTracker.enqueueEvent("link_failed", buildJsonObject { put("reason", "load_failed") })
                GartelorLink.invokeOnLinkFailed(GartelorLinkError.LinkingError("Account linking failed: ${result.reason}"))
            }
        }
    }

    /**
     * Same flow as trackLinkEvent but passes true for fireBlockedTransition. getOrThrow cannot
     * throw here, because exceptionOrNull returned null.
     */
    suspend fun refreshStatusAfterScreen(type: InAppScreenType) {
        val result = statusFetcher.fetchAccountState()
        val exception = result.exceptionOrNull()
        if (exception == null) {
            val newState = AvailabilityMapper.mapResponseToStatus(result.getOrThrow(), UnsupportedStatusLogger(this))
            updateState(newState, true)
            info(
                logger = logger,
                tag = "GartelorLink.WebView",
                "$type closed, status refreshed: ${newState.status}",
            )
        } else {
            error(
                logger = logger,
                tag = "GartelorLink.WebView",
                "$type closed, status refresh failed: $exception",
            )
            GartelorLink.invokeOnError(CoroutineBridge.toLinkError(exception))
        }
    }

    /**
     * Used by refreshStatusIfNeeded; it passes false for fireBlockedTransition, and fetch errors
     * are reported to the host.
     */
    suspend fun trackLinkEvent(successMsg: String, errorMsg: String) {
        val result = statusFetcher.fetchAccountState()
        val exception = result.exceptionOrNull()
        if (exception == null) {
            val newState = AvailabilityMapper.mapResponseToStatus(result.getOrThrow(), UnsupportedStatusLogger(this))
            updateState(newState, false)
            info(
                logger = logger,
                tag = "GartelorLink.Linking",
                "$successMsg: ${newState.status}",
            )
        } else {
            error(
                logger = logger,
                tag = "GartelorLink.Linking",
                "$errorMsg: $exception",
            )
            GartelorLink.invokeOnError(CoroutineBridge.toLinkError(exception))
        }
    }

    suspend fun handleConfigFailure(throwable: Throwable) {
        // Once Disabled, later failures do nothing, so the event and the host error fire only
        // once.
        if (currentState.status is Status.Disabled) {
            return
        }
        // The failure event is queued before periodic sending stops, so it can still be flushed
        // later.
        reportConfigFailure(throwable)
        error(
            logger = logger,
            tag = "GartelorLink.Lifecycle",
            "Config fetch failed - killswitch activated: $throwable",
        )
        // Setting Disabled turns most public operations into no-ops or SdkDisabled errors.
        updateState(ScreenState(Status.Disabled), false)
        notificationPoller.stop()
        eventTracker.stopPeriodicSending()
        GartelorLink.invokeOnError(GartelorLinkError.SdkDisabled())
    }

    suspend fun fetchNotifications() {
        val state = currentState.status
        if (state is Status.Disabled) {
            return
        }
        // A Disabled status returns silently, while any other non-Linked status is reported as
        // InvalidState.
        if (state !is Status.Linked) {
            val reason = "fetchNotifications requires status Linked"
            GartelorLink.invokeOnError(GartelorLinkError.InvalidState("Operation not allowed: $reason"))
            return
        }
        notificationPoller.resetStreamToken()
    }

    suspend fun startNotificationPolling() {
        if (currentState.status is Status.Disabled) {
            return
        }
        val state = currentState.status
        if (state !is Status.Linked) {
            val reason = "startNotificationPolling requires status Linked, current status is ${state::class.simpleName}"
            GartelorLink.invokeOnError(GartelorLinkError.InvalidState("Operation not allowed: $reason"))
            return
        }
        // The polling preference is saved as on before the poller starts.
        notificationPoller.stateStore.updateSettings(UpdateNotificationPollingLambda(true))
        notificationPoller.start()
    }

    suspend fun stopNotificationPolling() {
        if (currentState.status is Status.Disabled) {
            return
        }
        // Allowed in any status except Disabled; it saves the preference as off, then stops the
        // poller.
        notificationPoller.stateStore.updateSettings(UpdateNotificationPollingLambda(false))
        notificationPoller.stop()
    }

    suspend fun reportConfigFailure(throwable: Throwable) {
        try {
            val reason = errorReason(throwable)
            eventTracker.enqueueEvent("link_sdk_disabled", buildJsonObject {
                put("reason", "config_fetch_failed")
                put("error", reason)
            })
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error(
                logger = logger,
                tag = "GartelorLink.Lifecycle",
                "Failed to enqueue link_sdk_disabled: $e",
            )
        }
    }

    suspend fun shutdown() {
        info(
            logger = logger,
            tag = "GartelorLink.Lifecycle",
            "Shutting down SDK instance",
        )
        // A screen still on display is closed with a Cancelled result before the other parts are
        // torn down.
        val cancelled = InAppScreenResult.Cancelled
        // Dismiss a screen that is still showing as cancelled
        if (webViewManager.isShowing) {
            webViewManager.pendingResult = cancelled
            val holder = webViewManager.currentSession
            if (holder != null) {
                // currentSession is expected to be an InAppScreenDialog here, and the Cancelled
                // result is dispatched on its main thread.
                val activity = holder as InAppScreenDialog
                activity.runOnMainThread(InAppResultDispatchLambda(activity, cancelled))
            } else {
                // When no session exists yet, the presenter callback is invoked if one is set.
                webViewManager.presenter?.invoke()
            }
        }
        activityTracker.reset()
        notificationPoller.close()
        eventTracker.logger.let { log ->
            verbose(
                logger = log,
                tag = "GartelorLink.Tracking",
                "Flush requested",
            )
        }
        // Queued events are flushed before periodic sending stops.
        eventTracker.flush("timer")
        eventTracker.stopPeriodicSending()
        withContext(Dispatchers.Main) { sessionController.stop() }
        // Cancelled last so the suspending steps above still run. Afterwards handleLinkingResult
        // and fetchPostLinkStatus see an inactive scope.
        scope.cancel()
    }

    suspend fun initialize() {
        syncing.set(true)
        try {
            // The poller is told the account id before the config request.
            notificationPoller.onAccountChanged(config.accountId)
            val result = configFetcher.linkConfigRequest()
            val exception = result.exceptionOrNull()
            if (exception != null) {
                handleConfigFailure(exception)
                return
            }
            info(
                logger = logger,
                tag = "GartelorLink.Lifecycle",
                "Config loaded successfully",
            )
            // Identifiers are resolved using the config's opportunisticIdCollection setting.
            // Headers are applied even when the resolved set is empty.
            val devId = settingsLoader.resolveIdentifiers(config, result.getOrThrow().opportunisticIdCollection)
            applySettings(devId)
            // With no identifiers, the status becomes NotAvailable(UNKNOWN), an error is reported,
            // and neither a status refresh nor session_start happens.
            if (devId.isEmpty()) {
                warning(
                    logger = logger,
                    tag = "GartelorLink.Lifecycle",
                    "No device or partner identifiers available after applying collection settings",
                )
                updateState(ScreenState(Status.NotAvailable(NotAvailableReason.UNKNOWN)), false)
                GartelorLink.invokeOnError(GartelorLinkError.InvalidState("Operation not allowed: No device or partner identifiers available"))
                return
            }
            // This may be skipped if another refresh holds statusMutex; session_start is sent
            // either way.
            refreshStatusIfNeeded()
            sendSessionStart()
        } finally {
            syncing.set(false)
        }
    }

    /**
     * Unlike refreshStatusAfterScreen, a failure here is only logged and not reported to the host.
     */
    suspend fun syncStatus() {
        statusFetcher.fetchAccountState().onSuccess { response ->
            val newState = AvailabilityMapper.mapResponseToStatus(response, UnsupportedStatusLogger(this))
            updateState(newState, true)
            info(
                logger = logger,
                tag = "GartelorLink.WebView",
                "Status synced during WebView session",
            )
        }.onFailure { throwable ->
            error(
                logger = logger,
                tag = "GartelorLink.WebView",
                "Status sync during WebView session failed: $throwable",
            )
        }
    }

    suspend fun fetchPostLinkStatus(): Result<Unit> {
        val result = statusFetcher.fetchAccountState()
        // The fetch runs first; if the scope was cancelled meanwhile, the result, even a failure,
        // is discarded and success is returned.
        if (!scope.isActive) {
            return Result.success(Unit)
        }
        val exception = result.exceptionOrNull()
        if (exception != null) {
            error(
                logger = logger,
                tag = "GartelorLink.Linking",
                "Post-linking status fetch failed: $exception",
            )
            return Result.failure(exception)
        }
        // Uses LogUnsupportedStatusReference instead of the UnsupportedStatusLogger used by the
        // other status mappings.
        val newState = AvailabilityMapper.mapResponseToStatus(result.getOrThrow(), LogUnsupportedStatusReference(this))
        updateState(newState, true)
        info(
            logger = logger,
            tag = "GartelorLink.Linking",
            "Post-linking status: ${newState.status}",
        )
        return Result.success(Unit)
    }

    // Skipped when a refresh is already running
    suspend fun refreshStatusIfNeeded() {
        // tryLock does not suspend. Blocked and Disabled statuses skip the fetch, and unlock runs
        // in finally on every path.
        if (!statusMutex.tryLock()) return
        try {
            val state = currentState.status
            if (state is Status.Blocked || state is Status.Disabled) {
                return
            }
            trackLinkEvent("Status resolved", "State fetch failed")
        } finally {
            statusMutex.unlock()
        }
    }

    suspend fun <T> withLinkingLock(block: suspend () -> T): T =
        engageMutex.withLock(owner = coroutineContext[Job]) { block() }

    /**
     * settingsStore receives every header, while screens get only the allowedHeaders subset,
     * filtered in the same way as in init.
     */
    fun applySettings(deviceInfo: DeviceInfo) {
        val all = extrasMapper(deviceInfo)
        settingsStore.defaultHeaders = all
        filteredHeaders = LinkedHashMap<String, String>().also { dest ->
            for (entry in all) {
                if (allowedHeaders.contains(entry.key)) {
                    dest[entry.key] = entry.value
                }
            }
        }
    }

    /**
     * Logging only: Completed and Cancelled are logged at info level, Failed at error level with
     * its reason.
     */
    fun logScreenResult(result: InAppScreenResult) {
        when (result) {
            is InAppScreenResult.Completed ->
                info(
                    logger = logger,
                    tag = "GartelorLink.Linking",
                    "WebView closed by web client, verifying status...",
                )
            is InAppScreenResult.Cancelled ->
                info(
                    logger = logger,
                    tag = "GartelorLink.Linking",
                    "Linking cancelled by user, verifying status...",
                )
            is InAppScreenResult.Failed ->
                error(
                    logger = logger,
                    tag = "GartelorLink.Linking",
                    "Linking failed: ${result.reason}",
                )
        }
    }

    fun logScreenAlreadyActive(type: InAppScreenType) {
        debug(
            logger = logger,
            tag = "GartelorLink.WebView",
            "$type requested while another in-app screen is already active - not shown",
        )
    }

    /**
     * Same as logScreenResult but tagged for WebView and including the screen type.
     */
    fun logScreenClosed(type: InAppScreenType, result: InAppScreenResult) {
        when (result) {
            is InAppScreenResult.Completed ->
                info(
                    logger = logger,
                    tag = "GartelorLink.WebView",
                    "$type screen closed by web client, refreshing status...",
                )
            is InAppScreenResult.Cancelled ->
                info(
                    logger = logger,
                    tag = "GartelorLink.WebView",
                    "$type screen cancelled by user, refreshing status...",
                )
            is InAppScreenResult.Failed ->
                error(
                    logger = logger,
                    tag = "GartelorLink.WebView",
                    "$type screen failed: ${result.reason}",
                )
        }
    }

    companion object {
        /**
         * The only header names forwarded to in-app screens, matched exactly and case-sensitively;
         * all other headers go only to settingsStore.
         */
        val allowedHeaders: Set<String> = setOf(
            "User-Agent",
            "X-Integration-Key",
            "X-Sdk-Version",
            "X-Sdk-Platform",
            "X-Gaid",
            "X-Asid",
            "X-Adid",
            "X-Afid",
            "X-Oaid",
            "X-App-Bundle-Id",
            "X-App-Version",
            "X-Os-Version",
            "X-Device-Model",
            "Accept-Language",
        )
    }
}
