package co.gartelor.link.api

import android.content.Context
import android.os.Build
import co.gartelor.internal.EventStore
import co.gartelor.internal.LinkManager
import co.gartelor.internal.OfferClosed
import co.gartelor.internal.OfferOpened
import co.gartelor.internal.ScreenState
import co.gartelor.internal.PrefsStore
import co.gartelor.internal.RewardHubClosed
import co.gartelor.internal.RewardHubOpened
import co.gartelor.internal.RewardHubUrlProperty
import java.io.File
import kotlin.jvm.Volatile
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Main entry point for integrating Gartelor Link into a game.
 *
 * Call [init] to set up the SDK, then follow [status] and the callbacks
 * to know the user's link state. [startLinking] opens the linking flow.
 */
object GartelorLink {
    /**
     * Minimum Android SDK level required to run the Gartelor Link SDK.
     */
    const val MIN_SUPPORTED_SDK_INT = 25

    /**
     * SupervisorJob keeps one failed init launch from cancelling the scope, so a later init call
     * can still launch; the handler only logs what escapes, the try/catch below turns builder
     * failures into onError.
     */
    internal var initScope: CoroutineScope =
        CoroutineScope(
            SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, t ->
                with(logger) {
                    error(
                        "GartelorLink.Lifecycle",
                        "Unhandled exception during SDK initialization: $t",
                    )
                }
            }
        )

    /**
     * Serializes init bodies: two init calls run one after the other, and the later one's logger
     * and engine are the ones that stay.
     */
    internal val linkMutex = Mutex()
    /**
     * Read once at object creation; a var so the API-level check in init can be driven without a
     * real device level.
     */
    internal var currentSdkInt = Build.VERSION.SDK_INT

    /**
     * Logger used for SDK diagnostics; set by [init].
     */
    @Volatile
    var logger: GartelorLogger = GartelorLogger.noOp
        internal set

    /** Called when the [status] changes. */
    @Volatile
    var onStatusChanged: (Status) -> Unit = {}

    /** Called with the detailed reason while the status is [Status.NotAvailable]. */
    @Volatile
    var onNotAvailableRawReasonChanged: (Status.NotAvailable) -> Unit = {}

    /** Called when the [screenAvailability] changes. */
    @Volatile
    var onScreenAvailabilityChanged: (ScreenAvailability) -> Unit = {}

    /** Called with the link time when linking completes. */
    @Volatile
    var onLinkCompleted: (String) -> Unit = {}

    /** Called when the user cancels linking. */
    @Volatile
    var onLinkCancelled: () -> Unit = {}

    /** Called when linking fails. */
    @Volatile
    var onLinkFailed: (GartelorLinkError) -> Unit = {}

    /** Called with fetched notifications. */
    @Volatile
    var onNotifications: (List<LinkNotification>) -> Unit = {}

    /** Called when the game should grant a reward itself. */
    @Volatile
    var onInGameRewardGrantRequested: (InGameRewardGrant) -> Unit = {}

    /** Called when the SDK reports an error. */
    @Volatile
    var onError: (GartelorLinkError) -> Unit = {}

    /** Called when an in-app screen is shown. */
    @Volatile
    var onScreenPresented: (InAppScreenType) -> Unit = {}

    /** Called when an in-app screen is closed. */
    @Volatile
    var onScreenDismissed: (InAppScreenType, InAppScreenResult) -> Unit = { _, _ -> }

    /**
     * The account ID of the current configuration, or `null` if the SDK
     * has not been initialized.
     */
    internal val currentAccountId: String? get() = engine?.config?.accountId

    /**
     * Created at most once per process through getOrCreateSdkPreferencesStore and kept across init
     * calls, so a second init reuses the same file-backed store.
     */
    @Volatile
    private var preferencesStore: PrefsStore? = null

    @Volatile
    internal var engine: LinkManager? = null

    @Volatile
    private var trackingEventsStore: EventStore? = null

    /**
     * Initializes the Gartelor Link SDK.
     *
     * The setup work is launched in a background coroutine.
     *
     * @param context Android [Context] used to initialize SDK services.
     * @param config Configuration of the SDK.
     * @param logger Logger used for SDK diagnostics. Defaults to [GartelorLogger.noOp].
     */
    fun init(
        context: Context,
        config: Config,
        logger: GartelorLogger = GartelorLogger.noOp,
    ) {
        // init returns before setup finishes; until initialize assigns engine, every API call
        // goes through requireEngine, which reports InvalidState.
        initScope.launch { initialize(logger, config, context) }
    }

    /**
     * Check-then-set without a lock; it is reached from inside init's mutex, which keeps two
     * creations from racing there.
     */
    internal fun getOrCreateSdkPreferencesStore(context: Context): PrefsStore =
        preferencesStore ?: PrefsStore(
            File(context.filesDir, "datastore/link_sdk_preferences.json"),
            File(context.filesDir, "datastore/link_sdk_preferences.preferences_pb"),
        ).also { preferencesStore = it }

    /**
     * Uses dataDir, which needs API 24; the API 25 minimum above covers it.
     */
    internal fun getOrCreateTrackingEventsStore(context: Context): EventStore =
        trackingEventsStore ?: EventStore(
            context.dataDir.resolve("datastore/tracking_events.json")
        ).also { trackingEventsStore = it }

    /**
     * Engages the SDK with the given context.
     *
     * Reports an error through [onError] if the SDK is not initialized.
     */
    suspend fun engage(context: Context) {
        // Returns quietly after requireEngine has reported the missing engine; the caller gets no
        // exception.
        requireEngine()?.engage(context)
    }

    /**
     * Starts the link flow with the given [placement].
     *
     * Reports an error through [onError] if the SDK is not initialized.
     *
     * @param context Context used to show the link flow.
     * @param placement How the link flow is presented. Defaults to [PlacementType.POPUP].
     */
    suspend fun startLinking(context: Context, placement: PlacementType = PlacementType.POPUP) {
        requireEngine()?.startLinking(context, placement)
    }

    // Runs the callback on the main thread and captures any exception it throws.
    private suspend fun dispatch(block: () -> Unit): Result<Unit> = withContext(Dispatchers.Main) {
        // A throwing game callback cannot break the SDK coroutine; the failure comes back as
        // Result.failure for the caller to handle.
        runCatching {
            block()
        }
    }

    /**
     * Returns null before init or after a failed init, having already logged and reported it, so
     * callers just stop with ?.
     */
    private fun requireEngine(): LinkManager? {
        val currentEngine = engine
        if (currentEngine == null) {
            logger.warning("GartelorLink.Lifecycle", "SDK API called before init()")
            // Calls onError directly on the calling thread, not through dispatch, so this one
            // error may not arrive on the main thread.
            onError(GartelorLinkError.InvalidState("Operation not allowed: GartelorLink not initialized"))
        }
        return currentEngine
    }

    internal suspend fun invokeOnScreenPresented(screenType: InAppScreenType): Result<Unit> =
        dispatch { onScreenPresented(screenType) }

    internal suspend fun invokeOnScreenDismissed(
        screenType: InAppScreenType,
        result: InAppScreenResult
    ): Result<Unit> = dispatch { onScreenDismissed(screenType, result) }

    /**
     * Fetches notifications for the current account.
     */
    suspend fun fetchNotifications() {
        requireEngine()?.fetchNotifications()
    }

    /**
     * Shows the Gartelor Offer screen.
     *
     * Only allowed while the status is [Status.Linked].
     *
     * @param context Context used to show the screen.
     */
    suspend fun showOffer(context: Context) {
        // The engine checks the status against allowedStatuses; only a Linked status lets the
        // offer screen open.
        requireEngine()?.openScreen(
            context,
            InAppScreenType.OFFER,
            setOf(Status.Linked::class),
            ScreenState::offerUrl,
            OfferOpened.INSTANCE,
            OfferClosed.INSTANCE,
        )
    }

    /**
     * Shows the Gartelor Reward Hub screen.
     *
     * Only allowed while the status is [Status.Linked].
     *
     * @param context Context used to show the screen.
     */
    suspend fun showRewardHub(context: Context) {
        requireEngine()?.openScreen(
            context,
            InAppScreenType.REWARD_HUB,
            setOf(Status.Linked::class),
            RewardHubUrlProperty,
            RewardHubOpened.INSTANCE,
            RewardHubClosed.INSTANCE,
        )
    }

    /**
     * Starts polling for notifications.
     */
    suspend fun startNotificationPolling() {
        requireEngine()?.startNotificationPolling()
    }

    /**
     * Stops any active notification polling.
     */
    suspend fun stopNotificationPolling() {
        requireEngine()?.stopNotificationPolling()
    }

    /**
     * Tracks an Gartelor analytics event.
     *
     * The call is ignored while the SDK is disabled.
     */
    suspend fun trackEvent(event: TrackingEventType) {
        val currentEngine = requireEngine() ?: return
        // Disabled drops the event with no error, unlike a missing engine, which reports one.
        if (currentEngine.currentState.status is Status.Disabled) return

        // The when has no else branch, so a new TrackingEventType fails to compile until its
        // properties are mapped here.
        val eventPropertiesJson: JsonObject =
            when (event) {
                is TrackingEventType.PromoLoad ->
                    buildJsonObject {
                        // PromoLoad's state goes in as it is, while PromoClick's is unwrapped
                        // through .value.
                        put("state", event.state)
                    }
                is TrackingEventType.PromoClick ->
                    buildJsonObject {
                        put("state", event.state.value)
                    }
                is TrackingEventType.NotificationsReceive ->
                    buildJsonObject {
                        // An empty id list still writes notification_ids as an empty array rather
                        // than leaving the key out.
                        putJsonArray("notification_ids") {
                            event.notificationIds.forEach { add(JsonPrimitive(it)) }
                        }
                    }
                is TrackingEventType.NotificationsShow ->
                    buildJsonObject {
                        putJsonArray("notification_ids") {
                            event.notificationIds.forEach { add(JsonPrimitive(it)) }
                        }
                    }
                is TrackingEventType.NotificationClick ->
                    buildJsonObject {
                        put("notification_id", event.notificationId)
                    }
                // Popup events carry no properties; an empty JSON object is sent, never null.
                TrackingEventType.PopupShow -> buildJsonObject {}
                TrackingEventType.PopupDismiss -> buildJsonObject {}
                TrackingEventType.PopupCtaClick -> buildJsonObject {}
            }

        currentEngine.eventTracker.enqueueEvent(event.type, eventPropertiesJson)
    }

    /**
     * Delivers a reward grant to [onInGameRewardGrantRequested] on the main thread.
     */
    internal suspend fun invokeOnInGameRewardGrantRequested(grant: InGameRewardGrant): Result<Unit> =
        dispatch { onInGameRewardGrantRequested(grant) }

    /**
     * Delivers a successful link completion to [onLinkCompleted] on the main thread.
     */
    internal suspend fun invokeOnLinkCompleted(linkedAt: String): Result<Unit> = dispatch { onLinkCompleted(linkedAt) }

    /**
     * Delivers a link cancellation to [onLinkCancelled] on the main thread.
     */
    internal suspend fun invokeOnLinkCancelled(): Result<Unit> = dispatch { onLinkCancelled() }

    /**
     * Delivers a link failure to [onLinkFailed] on the main thread.
     */
    internal suspend fun invokeOnLinkFailed(error: GartelorLinkError): Result<Unit> = dispatch { onLinkFailed(error) }

    /**
     * Delivers fetched notifications to [onNotifications] on the main thread.
     */
    internal suspend fun invokeOnNotifications(notifications: List<LinkNotification>): Result<Unit> =
        dispatch { onNotifications(notifications) }

    /**
     * Delivers an error to [onError] on the main thread.
     *
     * @param error The specific Gartelor error describing the problem.
     */
    internal suspend fun invokeOnError(error: GartelorLinkError): Result<Unit> = dispatch { onError(error) }

    /**
     * Delivers a status change to [onStatusChanged] on the main thread.
     */
    internal suspend fun invokeOnStatusChanged(status: Status): Result<Unit> = dispatch { onStatusChanged(status) }

    /**
     * Delivers the detailed not-available reason to [onNotAvailableRawReasonChanged] on the main thread.
     */
    internal suspend fun invokeOnNotAvailableRawReasonChanged(rawStatus: Status.NotAvailable): Result<Unit> =
        dispatch { onNotAvailableRawReasonChanged(rawStatus) }

    /**
     * Delivers a screen availability update to [onScreenAvailabilityChanged] on the main thread.
     */
    internal suspend fun invokeOnScreenAvailabilityChanged(screenAvailability: ScreenAvailability): Result<Unit> =
        dispatch { onScreenAvailabilityChanged(screenAvailability) }

    /**
     * Current screen availability, or a default [ScreenAvailability] before [init].
     */
    val screenAvailability: ScreenAvailability
        get() = engine?.currentState?.toAvailability() ?: ScreenAvailability()

    /**
     * Current status of the SDK, or [Status.NotInitialized] before [init].
     */
    val status: Status
        get() = engine?.currentState?.status ?: Status.NotInitialized
}
