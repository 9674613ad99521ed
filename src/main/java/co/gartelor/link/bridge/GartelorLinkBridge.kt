package co.gartelor.link.bridge

import android.content.Context

import co.gartelor.bridge.internal.BridgeErrorResponse
import co.gartelor.bridge.internal.BridgeInitializeRequest
import co.gartelor.bridge.internal.BridgeStatusResponse
import co.gartelor.bridge.internal.ErrorSender
import co.gartelor.bridge.internal.JsonConfig
import co.gartelor.bridge.internal.LinkCompletedSender
import co.gartelor.bridge.internal.LogPayloadLogger
import co.gartelor.bridge.internal.NativeLogNotifier
import co.gartelor.bridge.internal.BridgeNotificationIdsRequest
import co.gartelor.bridge.internal.NotificationsSender
import co.gartelor.bridge.internal.NotificationsShowTracker
import co.gartelor.bridge.internal.PopupCtaClickTracker
import co.gartelor.bridge.internal.PopupDismissTracker
import co.gartelor.bridge.internal.PopupShowTracker
import co.gartelor.bridge.internal.PromoClickTracker
import co.gartelor.bridge.internal.PromoLoadTracker
import co.gartelor.bridge.internal.RewardGrantSender
import co.gartelor.bridge.internal.ScreenDismissedSender
import co.gartelor.bridge.internal.ScreenPresentedNotifier
import co.gartelor.bridge.internal.TrackNotificationClickAction
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError
import co.gartelor.link.api.Config
import co.gartelor.link.api.PlacementType
import co.gartelor.link.api.PromoState
import co.gartelor.link.api.Status
import co.gartelor.link.api.error
import co.gartelor.link.api.toUnityBridgeConfig
import co.gartelor.link.api.warning

import com.unity3d.player.UnityPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

/**
 * Bridge API surface consumed by Unity through
 * `AndroidJavaClass("co.gartelor.link.bridge.GartelorLinkBridge")`.
 *
 * Calls are forwarded to [GartelorLink]; SDK callbacks are sent back to the
 * Unity "GartelorLink" game object via UnityPlayer.UnitySendMessage.
 *
 * The [playerQuitting] flag stops messages to Unity once
 * [notifyPlayerQuitting] has been called.
 */
object GartelorLinkBridge {

    private const val source = "GartelorLink.Bridge"

    /**
     * Process-lifetime CoroutineScope. SupervisorJob so a single child failure
     * does not cancel siblings.
     */
    private val scope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Set to `true` by [notifyPlayerQuitting]; while set, nothing is sent to
     * Unity. `@Volatile` makes the write visible to callback threads.
     */
    @Volatile
    internal var playerQuitting: Boolean = false
        private set

    /**
     * Sends an error payload to Unity's "OnError". A payload that cannot be
     * encoded is dropped.
     */
    private fun sendErrorToUnity(code: String, message: String) {
        val payload = BridgeErrorResponse(code, message)
        // While the player is quitting, nothing is encoded or sent; the payload is dropped.
        if (!playerQuitting) {
            // Encoding failures are swallowed so an error report can never throw back into the SDK
            // callback.
            runCatching {
                JsonConfig.json.encodeToString(BridgeErrorResponse.serializer(), payload)
            }.onSuccess {
                UnityPlayer.UnitySendMessage("GartelorLink", "OnError", it)
            }
        }
    }

    /** Maps an SDK error to its wire code and sends it to Unity. */
    internal fun sendError(error: GartelorLinkError) {
        val code = when (error) {
            is GartelorLinkError.InvalidConfiguration -> "invalidConfiguration"
            is GartelorLinkError.ApiError -> if (error.statusCode == 429) "rateLimited" else "serverError"
            is GartelorLinkError.NetworkError -> "networkFailure"
            is GartelorLinkError.SdkDisabled -> "disabled"
            is GartelorLinkError.LinkingError -> "linkingFailed"
            is GartelorLinkError.InvalidState -> "invalidState"
            is GartelorLinkError.UnknownError -> "unexpected"
        }
        sendErrorToUnity(code, error.message)
    }

    /**
     * Called by Unity before the player shuts down. Sets [playerQuitting] so
     * later SDK callbacks are no longer sent to Unity. Idempotent.
     */
    @JvmStatic
    fun notifyPlayerQuitting() {
        playerQuitting = true
    }

    /**
     * Calls [GartelorLink.init] with the given [jsonString] decoded as
     * [BridgeInitializeRequest]. Optional identifier strings that arrive
     * empty are passed on as `null`, since Unity sends empty strings instead
     * of `null`. A request that cannot be parsed is reported to Unity as
     * `invalidConfiguration`.
     */
    @JvmStatic
    fun initialize(context: Context, jsonString: String) {
        // Clears a quit flag left by an earlier player session, so a fresh initialize delivers
        // messages to Unity again; without this, every callback after a re-init would be dropped.
        playerQuitting = false
        val logger = LogPayloadLogger(NativeLogNotifier)
        val parsed = runCatching {
            JsonConfig.json.decodeFromString(BridgeInitializeRequest.serializer(), jsonString)
        }.getOrElse { cause ->
            error(
                logger,
                source,
                "Failed to parse initialize request: $cause"
            )
            // The parse failure is reported both to the native log, with the cause, and to Unity,
            // without the cause.
            sendErrorToUnity("invalidConfiguration", "Failed to parse initialize request")
            // Returns before any callbacks are assigned or init is called, so a bad request leaves
            // the SDK untouched.
            return
        }
        // Unity sends empty strings for absent values, so each optional identifier is mapped to
        // null when empty; integrationKey and pollingIntervalSec are passed through unchanged.
        val config = Config(
            integrationKey = parsed.integrationKey,
            accountId = parsed.accountId?.takeIf { it.isNotEmpty() },
            gaid = parsed.gaid?.takeIf { it.isNotEmpty() },
            asid = parsed.asid?.takeIf { it.isNotEmpty() },
            oaid = parsed.oaid?.takeIf { it.isNotEmpty() },
            adid = parsed.adid?.takeIf { it.isNotEmpty() },
            afid = parsed.afid?.takeIf { it.isNotEmpty() },
            notificationsPollingIntervalSec = parsed.notificationsPollingIntervalSec,
        )
        val bridgeConfig = config.toUnityBridgeConfig()
        // Holds the last status response sent for this initialize call only; a new initialize
        // starts with null, so its first status is always sent.
        val lastStatus = Ref.ObjectRef<BridgeStatusResponse?>()

        // Sends the status to Unity only when it differs from the last one sent.
        fun sendStatus(status: Status) {
            val screenAvailability = GartelorLink.screenAvailability
            val statusName = when (status) {
                is Status.NotInitialized -> "notInitialized"
                is Status.Disabled -> "disabled"
                is Status.Eligible -> "eligible"
                is Status.Linked -> "linked"
                is Status.NotAvailable -> "notAvailable"
                is Status.Blocked -> "blocked"
            }
            val response = BridgeStatusResponse(
                statusName,
                (status as? Status.NotAvailable)?.rawReason,
                screenAvailability.canShowRewardHub,
                screenAvailability.canShowOffer,
            )
            // The status callback fires for three separate triggers (status, screen availability,
            // raw reason), so the same response can be built several times in a row; comparing
            // with the last one keeps Unity from receiving duplicates. The comparison relies on
            // BridgeStatusResponse equality.
            if (response != lastStatus.element) {
                // The last response is recorded even while quitting, so a status that was
                // suppressed is not resent later when it has not changed.
                lastStatus.element = response
                if (!playerQuitting) {
                    runCatching {
                        JsonConfig.json.encodeToString(BridgeStatusResponse.serializer(), response)
                    }.onSuccess {
                        UnityPlayer.UnitySendMessage("GartelorLink", "OnStatusChanged", it)
                    }
                }
            }
        }

        GartelorLink.onStatusChanged = { sendStatus(it) }
        // Screen availability is part of the status payload, so a change there resends the current
        // status rather than a separate message.
        GartelorLink.onScreenAvailabilityChanged = { sendStatus(GartelorLink.status) }
        GartelorLink.onNotAvailableRawReasonChanged = { sendStatus(GartelorLink.status) }
        GartelorLink.onLinkCompleted = LinkCompletedSender
        GartelorLink.onLinkFailed = ErrorSender
        GartelorLink.onNotifications = NotificationsSender
        GartelorLink.onInGameRewardGrantRequested = RewardGrantSender
        GartelorLink.onError = { sendError(it) }
        GartelorLink.onScreenPresented = ScreenPresentedNotifier
        GartelorLink.onScreenDismissed = ScreenDismissedSender
        // All callbacks are assigned before init, so events raised during init already reach
        // Unity.
        GartelorLink.init(context, bridgeConfig, logger)
    }

    /**
     * Exposes the quit flag to tests without making its setter visible.
     */
    internal fun isPlayerTeardownInProgressForTest(): Boolean = playerQuitting

    internal fun resetForTest() {
        // Lets tests clear the quit flag between cases without calling initialize.
        playerQuitting = false
    }

    /** Starts linking; an unrecognised placement falls back to POPUP. */
    @JvmStatic
    fun startLinking(context: Context, placement: String) {
        // Placement strings that PlacementType.fromString does not recognise use POPUP.
        val resolved = PlacementType.fromString(placement) ?: PlacementType.POPUP
        // The call returns at once; the SDK call runs on the main dispatcher in the bridge scope.
        scope.launch { GartelorLink.startLinking(context, resolved) }
    }

    @JvmStatic
    fun showOffer(context: Context) {
        scope.launch { GartelorLink.showOffer(context) }
    }

    @JvmStatic
    fun showRewardHub(context: Context) {
        scope.launch { GartelorLink.showRewardHub(context) }
    }

    @JvmStatic
    fun engage(context: Context) {
        scope.launch { GartelorLink.engage(context) }
    }

    @JvmStatic
    fun fetchNotifications() {
        scope.launch { GartelorLink.fetchNotifications() }
    }

    @JvmStatic
    fun startNotificationPolling() {
        scope.launch { GartelorLink.startNotificationPolling() }
    }

    @JvmStatic
    fun stopNotificationPolling() {
        scope.launch { GartelorLink.stopNotificationPolling() }
    }

    @JvmStatic
    fun trackNotificationClick(notificationId: String) {
        scope.launch { TrackNotificationClickAction(notificationId)() }
    }

    @JvmStatic
    fun trackNotificationsShow(jsonString: String) {
        val ids = runCatching {
            JsonConfig.json.decodeFromString(BridgeNotificationIdsRequest.serializer(), jsonString)
        }.getOrElse { cause ->
            error(
                GartelorLink.logger,
                source,
                "Failed to parse notification IDs for NotificationsShow: $cause"
            )
            // A bad id list is reported as "unexpected" and nothing is tracked.
            sendErrorToUnity("unexpected", "Failed to parse notification ids")
            return
        }
        scope.launch { NotificationsShowTracker(ids).track() }
    }

    /**
     * Forwards a promo load with the raw [state] string to
     * [GartelorLink.trackEvent].
     */
    @JvmStatic
    fun trackPromoLoad(state: String) {
        // Unlike trackPromoClick, the state is passed through without validation.
        scope.launch { PromoLoadTracker(state).track() }
    }

    /**
     * Forwards a promo-button click to [GartelorLink.trackEvent]. [state]
     * is decoded through [PromoState.fromString]; unknown strings log a
     * warning and are ignored.
     */
    @JvmStatic
    fun trackPromoClick(state: String) {
        val promoState = PromoState.fromString(state)
        if (promoState == null) {
            warning(
                GartelorLink.logger,
                source,
                "trackPromoClick ignored - unknown state '$state'",
            )
            // An unknown state is only logged as a warning; no error is sent to Unity.
            return
        }
        scope.launch { PromoClickTracker(promoState).track() }
    }

    /** Tracks the PopUp widget becoming visible. */
    @JvmStatic
    fun trackPopupShow() {
        scope.launch { PopupShowTracker().track() }
    }

    /** Tracks the PopUp widget being dismissed. */
    @JvmStatic
    fun trackPopupDismiss() {
        scope.launch { PopupDismissTracker().track() }
    }

    /** Tracks a click on the PopUp call-to-action. */
    @JvmStatic
    fun trackPopupCtaClick() {
        scope.launch { PopupCtaClickTracker().track() }
    }
}
