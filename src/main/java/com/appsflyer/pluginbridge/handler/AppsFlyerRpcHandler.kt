/*
 * Turns JSON-RPC style requests from a cross-platform plugin into calls on the AppsFlyer Android
 * SDK, and pushes SDK callbacks back to the plugin as formatted event strings. A JSON string goes
 * through the parser into a typed RpcRequest. The request-based execute then dispatches it by type
 * to one private handler, and every outcome, including thrown exceptions, becomes an RpcResponse
 * with a numeric code. Most handlers call the SDK and return at once. Start, logEvent, purchase
 * validation and invite-link generation can instead block the calling thread on a latch until the
 * SDK callback answers or a fixed timeout passes. The conversion, session-ready and deep-link
 * listeners are kept in fields, so repeated subscribe calls reuse one instance until an
 * unsubscribe clears it.
 */
package com.appsflyer.pluginbridge.handler

import android.app.Activity
import android.content.Context

import com.appsflyer.AFLogger
import com.appsflyer.AppsFlyerLib
import com.appsflyer.pluginbridge.model.AddPushNotificationDeepLinkPathRequest
import com.appsflyer.pluginbridge.model.AnonymizeUserRequest
import com.appsflyer.pluginbridge.model.AppendParametersToDeepLinkingURLRequest
import com.appsflyer.pluginbridge.model.ClearUserPiiRequest
import com.appsflyer.pluginbridge.model.CollectDataFromLauncherActivityRequest
import com.appsflyer.pluginbridge.model.DisableAppSetIdRequest
import com.appsflyer.pluginbridge.model.EnableFacebookDeferredApplinksRequest
import com.appsflyer.pluginbridge.model.EnableTCFDataCollectionRequest
import com.appsflyer.pluginbridge.model.GenerateInviteLinkRequest
import com.appsflyer.pluginbridge.model.GetAppsFlyerUIDRequest
import com.appsflyer.pluginbridge.model.GetAttributionIdRequest
import com.appsflyer.pluginbridge.model.GetHostNameRequest
import com.appsflyer.pluginbridge.model.GetHostPrefixRequest
import com.appsflyer.pluginbridge.model.GetOutOfStoreRequest
import com.appsflyer.pluginbridge.model.GetSdkVersionRequest
import com.appsflyer.pluginbridge.model.InitRequest
import com.appsflyer.pluginbridge.model.IsPreInstalledAppRequest
import com.appsflyer.pluginbridge.model.IsSessionReadyRequest
import com.appsflyer.pluginbridge.model.IsStoppedRequest
import com.appsflyer.pluginbridge.model.LogAdRevenueRequest
import com.appsflyer.pluginbridge.model.LogAndOpenStoreRequest
import com.appsflyer.pluginbridge.model.LogCrossPromoteImpressionRequest
import com.appsflyer.pluginbridge.model.LogEventRequest
import com.appsflyer.pluginbridge.model.LogInviteRequest
import com.appsflyer.pluginbridge.model.LogLocationRequest
import com.appsflyer.pluginbridge.model.LogSessionRequest
import com.appsflyer.pluginbridge.model.MethodNotFoundException
import com.appsflyer.pluginbridge.model.OnPauseRequest
import com.appsflyer.pluginbridge.model.PerformDeepLinkingRequest
import com.appsflyer.pluginbridge.model.RegisterConversionListenerRequest
import com.appsflyer.pluginbridge.model.RegisterSessionReadyListenerRequest
import com.appsflyer.pluginbridge.model.RpcRequest
import com.appsflyer.pluginbridge.model.RpcResponse
import com.appsflyer.pluginbridge.model.SendPushNotificationDataRequest
import com.appsflyer.pluginbridge.model.SetAdditionalDataRequest
import com.appsflyer.pluginbridge.model.SetAndroidIdDataRequest
import com.appsflyer.pluginbridge.model.SetAppIdRequest
import com.appsflyer.pluginbridge.model.SetAppInviteOneLinkRequest
import com.appsflyer.pluginbridge.model.SetCollectAndroidIDRequest
import com.appsflyer.pluginbridge.model.SetConsentDataRequest
import com.appsflyer.pluginbridge.model.SetCurrencyCodeRequest
import com.appsflyer.pluginbridge.model.SetCustomerUserIdRequest
import com.appsflyer.pluginbridge.model.SetDebugLogRequest
import com.appsflyer.pluginbridge.model.SetDeepLinkTimeoutRequest
import com.appsflyer.pluginbridge.model.SetDisableAdvertisingIdentifiersRequest
import com.appsflyer.pluginbridge.model.SetDisableNetworkDataRequest
import com.appsflyer.pluginbridge.model.SetHostRequest
import com.appsflyer.pluginbridge.model.SetImeiDataRequest
import com.appsflyer.pluginbridge.model.SetInstallIdRequest
import com.appsflyer.pluginbridge.model.SetIsUpdateRequest
import com.appsflyer.pluginbridge.model.SetLogLevelRequest
import com.appsflyer.pluginbridge.model.SetMinTimeBetweenSessionsRequest
import com.appsflyer.pluginbridge.model.SetOaidDataRequest
import com.appsflyer.pluginbridge.model.SetOneLinkCustomDomainRequest
import com.appsflyer.pluginbridge.model.SetOutOfStoreRequest
import com.appsflyer.pluginbridge.model.SetPartnerDataRequest
import com.appsflyer.pluginbridge.model.SetPluginInfoRequest
import com.appsflyer.pluginbridge.model.SetPreinstallAttributionRequest
import com.appsflyer.pluginbridge.model.SetResolveDeepLinkURLsRequest
import com.appsflyer.pluginbridge.model.SetSharingFilterForPartnersRequest
import com.appsflyer.pluginbridge.model.SetUserEmailRequest
import com.appsflyer.pluginbridge.model.SetUserFbLoginIdRequest
import com.appsflyer.pluginbridge.model.SetUserFirstNameRequest
import com.appsflyer.pluginbridge.model.SetUserLastNameRequest
import com.appsflyer.pluginbridge.model.SetUserPhoneRequest
import com.appsflyer.pluginbridge.model.StartRequest
import com.appsflyer.pluginbridge.model.StopRequest
import com.appsflyer.pluginbridge.model.SubscribeForDeepLinkRequest
import com.appsflyer.pluginbridge.model.UnregisterConversionListenerRequest
import com.appsflyer.pluginbridge.model.UnregisterSessionReadyListenerRequest
import com.appsflyer.pluginbridge.model.UnsubscribeForDeepLinkRequest
import com.appsflyer.pluginbridge.model.UpdateServerUninstallTokenRequest
import com.appsflyer.pluginbridge.model.ValidateAndLogInAppPurchaseRequest
import com.appsflyer.pluginbridge.notifier.RpcEventFormatter
import com.appsflyer.pluginbridge.parser.JsonRpcRequestParser
import com.appsflyer.sdk_base.logger.LogTag
import com.appsflyer.share.AFAdRevenueData
import com.appsflyer.share.AFPurchaseDetails
import com.appsflyer.share.AFPurchaseType
import com.appsflyer.share.AFPushData
import com.appsflyer.share.AppsFlyerConsent
import com.appsflyer.share.AppsFlyerConversionListener
import com.appsflyer.share.AppsFlyerInAppPurchaseValidationCallback
import com.appsflyer.share.CrossPromotionHelper
import com.appsflyer.share.LinkGenerator
import com.appsflyer.share.MediationNetwork
import com.appsflyer.share.SessionReadyListener
import com.appsflyer.share.ShareInviteHelper
import com.appsflyer.share.attribution.AppsFlyerRequestListener
import com.appsflyer.share.deeplink.DeepLinkListener
import com.appsflyer.share.deeplink.DeepLinkResult
import com.appsflyer.share.platform_extension.Plugin
import com.appsflyer.share.platform_extension.PluginInfo

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One handler holds the listener fields and lazily cached application context, so the plugin side
 * is expected to route all calls for a session through the same instance. contextProvider is
 * invoked again by init and collectDataFromLauncherActivity on every call, while other handlers
 * use the context cached on first use. pluginNotifier receives each event already formatted by
 * RpcEventFormatter, and its exceptions are contained in notifyPlugin.
 */
class AppsFlyerRpcHandler
constructor(
    private val contextProvider: () -> Context,
    private val pluginNotifier: (String) -> Unit,
    internal val appsFlyerLib: AppsFlyerLib = AppsFlyerLib.getInstance(),
    private val requestParser: JsonRpcRequestParser = JsonRpcRequestParser(),
) {

    // Resolved only when a handler first needs it; after that the same application context is
    // reused even if contextProvider later returns a different context.
    private val appContext: Context by lazy { contextProvider().applicationContext }
    // Stays null until the register-conversion-listener request runs, and unregistering sets it
    // back to null. handleInit passes whatever value this field holds at that moment to the SDK.
    private var conversionListener: AppsFlyerConversionListener? = null
    // Besides holding the instance for reuse, this field is the on/off switch that the deep-link
    // listener reads each time it receives a result.
    private var deepLinkListener: DeepLinkListener? = null
    // Created on the first register request and cleared by unregister, so a register after an
    // unregister builds a fresh listener.
    private var sessionReadyListener: SessionReadyListener? = null

    private companion object {
        /**
         * Used only when the start request asks to await the result. After 5,000 ms without a
         * callback, the caller gets a 500 error carrying the timeout message.
         */
        private const val START_TIMEOUT_MILLIS = 5_000L
        private const val LOG_EVENT_TIMEOUT_MILLIS = 5_000L
        private const val PURCHASE_VALIDATION_TIMEOUT_MILLIS = 5_000L
        /**
         * Invite-link generation waits twice as long as the other awaited calls, 10,000 ms, before
         * giving up with a 500 error.
         */
        private const val GENERATE_INVITE_LINK_TIMEOUT_MILLIS = 10_000L
        /**
         * These event names are the first argument to RpcEventFormatter.formatEvent, so the plugin
         * side has to listen for exactly these strings.
         */
        private const val DEEP_LINK_EVENT_NAME = "onDeepLinking"
        private const val SESSION_READY_EVENT_NAME = "onSessionReady"
        /**
         * Used in both directions: it keys the payload of the conversion-failure event, and it is
         * the key read from the SDK's purchase-validation error map.
         */
        private const val ERROR_KEY = "error"
    }

    // Returns a response for every input instead of throwing. Handler failures are already
    // converted inside the request-based execute, so these catch blocks mostly see failures from
    // parsing the JSON.
    fun execute(jsonString: String): RpcResponse {
        return try {
            // Parsing and dispatch sit in one try block, so an exception escaping the second
            // execute is also mapped to the codes below.
            val request = requestParser.parse(jsonString)
            execute(request)
        } catch (e: MethodNotFoundException) {
            logDebug("RPC parse error: ${e.message}")
            RpcResponse.Error(404, e.message ?: "Unknown method")
        } catch (e: IllegalArgumentException) {
            logDebug("RPC parse error: ${e.message}")
            RpcResponse.Error(422, e.message ?: "Invalid parameters")
        } catch (throwable: Throwable) {
            logDebug("RPC parse error: ${throwable.message}")
            RpcResponse.Error(500, throwable.message ?: "Unknown error")
        }
    }

    // Dispatches an already parsed request and always returns a response. Handlers can return
    // their own Error responses (for example 422 for an unknown enum name) without throwing, and
    // anything a handler throws is converted in getOrElse.
    fun execute(request: RpcRequest): RpcResponse {
        logDebug("RPC execute: ${request.methodName}")
        // runCatching catches every Throwable raised by a handler, including NullPointerException
        // from the !! operators below, so no handler failure escapes this method.
        val response = runCatching {
            // The when is an expression with no else branch, so each subtype of RpcRequest needs a
            // branch here. Adding a request type without a branch stops the expression from
            // compiling.
            when (request) {
                is InitRequest -> handleInit(request)
                is StartRequest -> handleStart(request)
                is CollectDataFromLauncherActivityRequest -> handleCollectDataFromLauncherActivity()
                is LogEventRequest -> handleLogEvent(request)
                is SetDebugLogRequest -> handleSetDebugLog(request)

                is RegisterConversionListenerRequest -> handleRegisterConversionListener()
                is UnregisterConversionListenerRequest -> handleUnregisterConversionListener()
                is RegisterSessionReadyListenerRequest -> handleRegisterSessionReadyListener()
                is UnregisterSessionReadyListenerRequest -> handleUnregisterSessionReadyListener()
                is IsSessionReadyRequest -> handleIsSessionReady()

                is SetPluginInfoRequest -> handleSetPluginInfo(request)
                is SetCustomerUserIdRequest -> handleSetCustomerUserId(request)
                is SetCurrencyCodeRequest -> handleSetCurrencyCode(request)
                is SetAdditionalDataRequest -> handleSetAdditionalData(request)
                is SetAppInviteOneLinkRequest -> handleSetAppInviteOneLink(request)
                is SetMinTimeBetweenSessionsRequest -> handleSetMinTimeBetweenSessions(request)
                is SetHostRequest -> handleSetHost(request)
                is SetOutOfStoreRequest -> handleSetOutOfStore(request)
                is SetUserEmailRequest -> handleSetUserEmail(request)
                is SetUserPhoneRequest -> handleSetUserPhone(request)
                is SetUserFirstNameRequest -> handleSetUserFirstName(request)
                is SetUserLastNameRequest -> handleSetUserLastName(request)
                is SetUserFbLoginIdRequest -> handleSetUserFbLoginId(request)
                is ClearUserPiiRequest -> handleClearUserPii()
                is SetPartnerDataRequest -> handleSetPartnerData(request)
                is SetSharingFilterForPartnersRequest -> handleSetSharingFilterForPartners(request)
                is SetPreinstallAttributionRequest -> handleSetPreinstallAttribution(request)
                is SetConsentDataRequest -> handleSetConsentData(request)
                is SetLogLevelRequest -> handleSetLogLevel(request)
                is SetIsUpdateRequest -> handleSetIsUpdate(request)
                is SetAppIdRequest -> handleSetAppId(request)
                is SetInstallIdRequest -> handleSetInstallId(request)
                is SetImeiDataRequest -> handleSetImeiData(request)
                is SetOaidDataRequest -> handleSetOaidData(request)
                is SetAndroidIdDataRequest -> handleSetAndroidIdData(request)
                is AnonymizeUserRequest -> handleAnonymizeUser(request)

                is GetAppsFlyerUIDRequest -> handleGetAppsFlyerUID()
                is GetSdkVersionRequest -> handleGetSdkVersion()
                is GetHostNameRequest -> handleGetHostName()
                is GetHostPrefixRequest -> handleGetHostPrefix()
                is GetOutOfStoreRequest -> handleGetOutOfStore()
                is GetAttributionIdRequest -> handleGetAttributionId()
                is IsStoppedRequest -> handleIsStopped()
                is IsPreInstalledAppRequest -> handleIsPreInstalledApp()

                is SetCollectAndroidIDRequest -> handleSetCollectAndroidID(request)
                is SetDisableAdvertisingIdentifiersRequest ->
                    handleSetDisableAdvertisingIdentifiers(request)
                is SetDisableNetworkDataRequest -> handleSetDisableNetworkData(request)
                is EnableTCFDataCollectionRequest -> handleEnableTCFDataCollection(request)
                is DisableAppSetIdRequest -> handleDisableAppSetId()
                is SubscribeForDeepLinkRequest -> handleSubscribeForDeepLink()
                is UnsubscribeForDeepLinkRequest -> handleUnsubscribeForDeepLink()
                is PerformDeepLinkingRequest -> handlePerformDeepLinking(request)
                is SetDeepLinkTimeoutRequest -> handleSetDeepLinkTimeout(request)
                is SetResolveDeepLinkURLsRequest -> handleSetResolveDeepLinkURLs(request)
                is SetOneLinkCustomDomainRequest -> handleSetOneLinkCustomDomain(request)
                is AppendParametersToDeepLinkingURLRequest ->
                    handleAppendParametersToDeepLinkingURL(request)
                is AddPushNotificationDeepLinkPathRequest ->
                    handleAddPushNotificationDeepLinkPath(request)
                is EnableFacebookDeferredApplinksRequest ->
                    handleEnableFacebookDeferredApplinks(request)
                is LogCrossPromoteImpressionRequest -> handleLogCrossPromoteImpression(request)
                is LogAndOpenStoreRequest -> handleLogAndOpenStore(request)
                is LogInviteRequest -> handleLogInvite(request)
                is GenerateInviteLinkRequest -> handleGenerateInviteLink(request)
                is LogAdRevenueRequest -> handleLogAdRevenue(request)
                is LogLocationRequest -> handleLogLocation(request)
                is LogSessionRequest -> handleLogSession()
                is ValidateAndLogInAppPurchaseRequest ->
                    handleValidateAndLogInAppPurchase(request)
                is SendPushNotificationDataRequest -> handleSendPushNotificationData(request)
                is UpdateServerUninstallTokenRequest ->
                    handleUpdateServerUninstallToken(request)
                is StopRequest -> handleStop(request)
                is OnPauseRequest -> handleOnPause()

            }
        }.getOrElse { throwable ->
            logDebug("RPC execution error: ${throwable.message}")
            // Only IllegalArgumentException is treated as a client error (422); every other
            // failure, such as a NullPointerException, becomes a 500.
            when (throwable) {
                is IllegalArgumentException ->
                    RpcResponse.Error(422, throwable.message ?: "Invalid parameters")
                else -> RpcResponse.Error(500, throwable.message ?: "Unknown error")
            }
        }
        // Only the response's class name is logged, never its payload, so values returned by the
        // SDK don't reach the debug log.
        logDebug("RPC response: ${response::class.java.simpleName}")
        return response
    }

    // The conversion listener is taken from the field at init time. It only reaches init if the
    // register-conversion-listener request ran before this one; otherwise null is passed.
    private fun handleInit(request: InitRequest): RpcResponse {
        // Receives the raw context from contextProvider rather than the cached application
        // context.
        appsFlyerLib.init(request.devKey, conversionListener, contextProvider())
        return RpcResponse.VoidSuccess
    }

    // The request's awaitResponse flag picks between a fire-and-forget start and a blocking start
    // that reports the SDK's success or error code.
    private fun handleStart(request: StartRequest): RpcResponse {
        // Without awaiting, VoidSuccess only means the call was issued; any later SDK error is not
        // reported to the caller.
        if (!request.awaitResponse) {
            appsFlyerLib.start()
            return RpcResponse.VoidSuccess
        }

        // The listener is built by createRequestListener and passed into the lambda, which hands
        // it to start. SDK onError(code, desc) comes back as Error with the SDK's own code, not
        // 500.
        return awaitCallback(
            timeoutMillis = START_TIMEOUT_MILLIS,
            interruptedErrorMessage = "Interrupted while waiting for start callback",
            timeoutErrorMessage = "Timed out waiting for start callback",
            createCallback = ::createRequestListener,
        ) { listener ->
            appsFlyerLib.start(listener)
        }
    }

    // Follows the same two paths as handleStart: immediate VoidSuccess, or a wait of up to
    // LOG_EVENT_TIMEOUT_MILLIS for the SDK listener.
    private fun handleLogEvent(request: LogEventRequest): RpcResponse {
        // The fire-and-forget path calls the listener-less logEvent overload, so no result is
        // tracked.
        if (!request.awaitResponse) {
            appsFlyerLib.logEvent(appContext, request.eventName, request.eventValues)
            return RpcResponse.VoidSuccess
        }

        return awaitCallback(
            timeoutMillis = LOG_EVENT_TIMEOUT_MILLIS,
            interruptedErrorMessage = "Interrupted while waiting for logEvent callback",
            timeoutErrorMessage = "Timed out waiting for logEvent callback",
            createCallback = ::createRequestListener,
        ) { listener ->
            appsFlyerLib.logEvent(appContext, request.eventName, request.eventValues, listener)
        }
    }

    // Unlike start and logEvent, this request always blocks for the SDK callback; there is no
    // fire-and-forget path.
    private fun handleValidateAndLogInAppPurchase(
        request: ValidateAndLogInAppPurchaseRequest,
    ): RpcResponse {
        // An unknown purchase type returns a 422 that lists the accepted value strings, before any
        // SDK call or wait happens.
        val purchaseType =
            resolvePurchaseType(request.purchaseType)
                ?: return RpcResponse.Error(
                    422,
                    "Unknown purchaseType: ${request.purchaseType}. " +
                        "Valid values: ${AFPurchaseType.entries.map { it.value }}",
                )
        // The purchase details are fully built before awaitCallback, so a construction failure
        // surfaces through runCatching in execute rather than as a timeout.
        val purchaseDetails =
            AFPurchaseDetails(
                purchaseType,
                request.purchaseToken,
                request.productId,
            )

        // A finished validation returns Success with the SDK's result map. An error map becomes a
        // 500 whose message is the map's error entry, and no callback within 5,000 ms gives the
        // timeout error.
        return awaitCallback(
            timeoutMillis = PURCHASE_VALIDATION_TIMEOUT_MILLIS,
            interruptedErrorMessage = "Interrupted while waiting for purchase validation callback",
            timeoutErrorMessage = "Timed out waiting for purchase validation callback",
            createCallback = ::createPurchaseValidationCallback,
        ) { callback ->
            appsFlyerLib.validateAndLogInAppPurchase(
                purchaseDetails,
                request.additionalParameters,
                callback,
            )
        }
    }

    // Registering again reuses the stored instance, so calling this twice hands the SDK the same
    // listener object both times.
    private fun handleRegisterConversionListener(): RpcResponse {
        if (conversionListener == null) {
            conversionListener = createConversionListener()
        }

        // The !! relies on the field having been set just above, with nothing clearing it between
        // the two lines.
        appsFlyerLib.registerConversionListener(conversionListener!!)
        return RpcResponse.VoidSuccess
    }

    // Fails with 422 when the provider's current context is not an Activity, for example when it
    // returns an application context.
    private fun handleCollectDataFromLauncherActivity(): RpcResponse {
        // The provider is called fresh here, so this works only while the provider returns an
        // Activity at the moment of the request.
        val activity = contextProvider() as? Activity
            ?: return RpcResponse.Error(
                code = 422,
                message = "collectDataFromLauncherActivity requires an Activity context",
            )
        appsFlyerLib.collectDataFromLauncherActivity(activity)
        return RpcResponse.VoidSuccess
    }

    // Clearing the field also means a later init request passes null as its conversion listener
    // until register is called again.
    private fun handleUnregisterConversionListener(): RpcResponse {
        appsFlyerLib.unregisterConversionListener()
        conversionListener = null
        return RpcResponse.VoidSuccess
    }

    // Works like the conversion-listener registration: the instance is created once and then
    // reused until unregister clears the field.
    private fun handleRegisterSessionReadyListener(): RpcResponse {
        if (sessionReadyListener == null) {
            sessionReadyListener = createSessionReadyListener()
        }

        appsFlyerLib.registerSessionReadyListener(sessionReadyListener!!)
        return RpcResponse.VoidSuccess
    }

    // The SDK unregister runs before the field is cleared. The next register then builds a new
    // listener object.
    private fun handleUnregisterSessionReadyListener(): RpcResponse {
        appsFlyerLib.unregisterSessionReadyListener()
        sessionReadyListener = null
        return RpcResponse.VoidSuccess
    }

    // Returns the SDK's current flag synchronously. It reflects the state at the moment of the
    // call and does not wait for the session.
    private fun handleIsSessionReady(): RpcResponse {
        return RpcResponse.Success(appsFlyerLib.isSessionReady())
    }

    // Conversion results are forwarded as events. On success the SDK's map is the payload as is;
    // on failure the payload is a one-entry map, e.g. {"error": "<message>"}.
    private fun createConversionListener(): AppsFlyerConversionListener {
        return object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
                notifyPlugin("onConversionDataSuccess", conversionData)
            }

            /**
             * Wrapping the message in a map keyed by ERROR_KEY gives the plugin a structured
             * payload instead of a bare string.
             */
            override fun onConversionDataFail(errorMessage: String) {
                notifyPlugin("onConversionDataFail", mapOf(ERROR_KEY to errorMessage))
            }
        }
    }

    // The session-ready event carries null as its data, so the plugin only learns that the session
    // became ready.
    private fun createSessionReadyListener(): SessionReadyListener {
        return SessionReadyListener {
            notifyPlugin(SESSION_READY_EVENT_NAME, null)
        }
    }

    // Unknown plugin names are rejected with 422 listing each entry's pluginName, so the SDK never
    // receives an unresolved plugin.
    private fun handleSetPluginInfo(request: SetPluginInfoRequest): RpcResponse {
        // Matching goes through resolvePlugin, which ignores letter case and also accepts the
        // pluginName without its android_ prefix.
        val plugin =
            resolvePlugin(request.plugin)
                ?: return RpcResponse.Error(
                    422,
                    "Unknown plugin: ${request.plugin}. " +
                        "Valid values: ${Plugin.entries.map { it.pluginName }}",
                )
        val pluginInfo =
            PluginInfo(
                plugin,
                request.pluginVersion,
            )

        appsFlyerLib.setPluginInfo(pluginInfo)
        return RpcResponse.VoidSuccess
    }

    // Like the other single-value setters below, this one forwards the request field unchanged and
    // reports VoidSuccess without reading anything back from the SDK.
    private fun handleSetCustomerUserId(request: SetCustomerUserIdRequest): RpcResponse {
        appsFlyerLib.setCustomerUserId(request.customerId)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetCurrencyCode(request: SetCurrencyCodeRequest): RpcResponse {
        appsFlyerLib.setCurrencyCode(request.currencyCode)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetAdditionalData(request: SetAdditionalDataRequest): RpcResponse {
        appsFlyerLib.setAdditionalData(request.customData as Map<String, Any>)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetAppInviteOneLink(request: SetAppInviteOneLinkRequest): RpcResponse {
        appsFlyerLib.setAppInviteOneLink(request.oneLinkId)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetMinTimeBetweenSessions(request: SetMinTimeBetweenSessionsRequest): RpcResponse {
        appsFlyerLib.setMinTimeBetweenSessions(request.seconds)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetHost(request: SetHostRequest): RpcResponse {
        appsFlyerLib.setHost(request.hostPrefixName, request.hostName)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetOutOfStore(request: SetOutOfStoreRequest): RpcResponse {
        appsFlyerLib.setOutOfStore(request.sourceName)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetUserEmail(request: SetUserEmailRequest): RpcResponse {
        appsFlyerLib.setUserEmail(request.email)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetUserPhone(request: SetUserPhoneRequest): RpcResponse {
        appsFlyerLib.setUserPhone(request.countryCode, request.phoneNumber)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetUserFirstName(request: SetUserFirstNameRequest): RpcResponse {
        appsFlyerLib.setUserFirstName(request.firstName)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetUserLastName(request: SetUserLastNameRequest): RpcResponse {
        appsFlyerLib.setUserLastName(request.lastName)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetUserFbLoginId(request: SetUserFbLoginIdRequest): RpcResponse {
        appsFlyerLib.setUserFbLoginId(request.fbLoginId)
        return RpcResponse.VoidSuccess
    }

    private fun handleClearUserPii(): RpcResponse {
        appsFlyerLib.clearUserPii()
        return RpcResponse.VoidSuccess
    }

    private fun handleSetPartnerData(request: SetPartnerDataRequest): RpcResponse {
        appsFlyerLib.setPartnerData(request.partnerId, request.data as Map<String, Any>)
        return RpcResponse.VoidSuccess
    }

    // The list is spread into the SDK's vararg parameter, so an empty list calls it with no
    // partner arguments at all.
    private fun handleSetSharingFilterForPartners(request: SetSharingFilterForPartnersRequest): RpcResponse {
        appsFlyerLib.setSharingFilterForPartners(*request.partners.toTypedArray())
        return RpcResponse.VoidSuccess
    }

    private fun handleSetPreinstallAttribution(request: SetPreinstallAttributionRequest): RpcResponse {
        appsFlyerLib.setPreinstallAttribution(
            request.mediaSource,
            request.campaign,
            request.siteId,
        )
        return RpcResponse.VoidSuccess
    }

    // The four consent values are passed to the AppsFlyerConsent constructor in this order: GDPR
    // subject, data usage, ads personalization, ad storage. Reordering them would silently swap
    // meanings.
    private fun handleSetConsentData(request: SetConsentDataRequest): RpcResponse {
        val consentData =
            AppsFlyerConsent(
                request.isUserSubjectToGDPR,
                request.hasConsentForDataUsage,
                request.hasConsentForAdsPersonalization,
                request.hasConsentForAdStorage,
            )

        appsFlyerLib.setConsentData(consentData)
        return RpcResponse.VoidSuccess
    }

    // Accepts a log-level name in any letter case. A name that doesn't match returns 422 listing
    // the enum names.
    private fun handleSetLogLevel(request: SetLogLevelRequest): RpcResponse {
        val logLevel =
            resolveLogLevel(request.logLevel)
                ?: return RpcResponse.Error(
                    422,
                    "Unknown logLevel: ${request.logLevel}. " +
                        "Valid values: ${AFLogger.LogLevel.entries.map { it.name }}",
                )
        appsFlyerLib.setLogLevel(logLevel)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetIsUpdate(request: SetIsUpdateRequest): RpcResponse {
        appsFlyerLib.setIsUpdate(request.isUpdate)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetAppId(request: SetAppIdRequest): RpcResponse {
        appsFlyerLib.setAppId(request.appId)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetInstallId(request: SetInstallIdRequest): RpcResponse {
        appsFlyerLib.setInstallId(request.installId)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetImeiData(request: SetImeiDataRequest): RpcResponse {
        appsFlyerLib.setImeiData(request.imei)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetOaidData(request: SetOaidDataRequest): RpcResponse {
        appsFlyerLib.setOaidData(request.oaid)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetAndroidIdData(request: SetAndroidIdDataRequest): RpcResponse {
        appsFlyerLib.setAndroidIdData(request.androidId)
        return RpcResponse.VoidSuccess
    }

    private fun handleAnonymizeUser(request: AnonymizeUserRequest): RpcResponse {
        appsFlyerLib.anonymizeUser(request.shouldAnonymize)
        return RpcResponse.VoidSuccess
    }

    // The getters below return the SDK's value wrapped in Success. Those that need a context use
    // the cached application context.
    private fun handleGetAppsFlyerUID(): RpcResponse {
        return RpcResponse.Success(appsFlyerLib.getAppsFlyerUID(appContext))
    }

    private fun handleGetSdkVersion(): RpcResponse {
        return RpcResponse.Success(appsFlyerLib.getSdkVersion())
    }

    private fun handleGetHostName(): RpcResponse {
        return RpcResponse.Success(appsFlyerLib.hostName)
    }

    private fun handleGetHostPrefix(): RpcResponse {
        return RpcResponse.Success(appsFlyerLib.hostPrefix)
    }

    private fun handleGetOutOfStore(): RpcResponse {
        return RpcResponse.Success(appsFlyerLib.getOutOfStore(appContext))
    }

    private fun handleGetAttributionId(): RpcResponse {
        return RpcResponse.Success(appsFlyerLib.getAttributionId(appContext))
    }

    private fun handleIsStopped(): RpcResponse {
        return RpcResponse.Success(appsFlyerLib.isStopped())
    }

    private fun handleIsPreInstalledApp(): RpcResponse {
        return RpcResponse.Success(appsFlyerLib.isPreInstalledApp(appContext))
    }

    private fun handleSetCollectAndroidID(request: SetCollectAndroidIDRequest): RpcResponse {
        appsFlyerLib.setCollectAndroidID(request.isCollect)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetDisableAdvertisingIdentifiers(
        request: SetDisableAdvertisingIdentifiersRequest,
    ): RpcResponse {
        appsFlyerLib.setDisableAdvertisingIdentifiers(request.isDisable)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetDisableNetworkData(request: SetDisableNetworkDataRequest): RpcResponse {
        appsFlyerLib.setDisableNetworkData(request.isDisable)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetDeepLinkTimeout(request: SetDeepLinkTimeoutRequest): RpcResponse {
        appsFlyerLib.setDeepLinkTimeout(request.timeout)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetResolveDeepLinkURLs(request: SetResolveDeepLinkURLsRequest): RpcResponse {
        // Passed as a vararg spread, like the domain and push-path lists below; an empty list
        // means no arguments.
        appsFlyerLib.setResolveDeepLinkURLs(*request.urls.toTypedArray())
        return RpcResponse.VoidSuccess
    }

    private fun handleSetOneLinkCustomDomain(request: SetOneLinkCustomDomainRequest): RpcResponse {
        appsFlyerLib.setOneLinkCustomDomain(*request.domains.toTypedArray())
        return RpcResponse.VoidSuccess
    }

    private fun handleAppendParametersToDeepLinkingURL(
        request: AppendParametersToDeepLinkingURLRequest,
    ): RpcResponse {
        appsFlyerLib.appendParametersToDeepLinkingURL(request.contains, request.parameters)
        return RpcResponse.VoidSuccess
    }

    private fun handleAddPushNotificationDeepLinkPath(
        request: AddPushNotificationDeepLinkPathRequest,
    ): RpcResponse {
        appsFlyerLib.addPushNotificationDeepLinkPath(*request.deepLinkPath.toTypedArray())
        return RpcResponse.VoidSuccess
    }

    private fun handleEnableFacebookDeferredApplinks(
        request: EnableFacebookDeferredApplinksRequest,
    ): RpcResponse {
        appsFlyerLib.enableFacebookDeferredApplinks(request.isEnabled)
        return RpcResponse.VoidSuccess
    }

    private fun handleLogCrossPromoteImpression(
        request: LogCrossPromoteImpressionRequest,
    ): RpcResponse {
        // Cross-promotion and invite logging go through static helpers instead of appsFlyerLib,
        // but still receive the cached application context.
        CrossPromotionHelper.logCrossPromoteImpression(
            appContext,
            request.appId,
            request.campaign,
            request.userParams,
        )
        return RpcResponse.VoidSuccess
    }

    private fun handleLogAndOpenStore(request: LogAndOpenStoreRequest): RpcResponse {
        CrossPromotionHelper.logAndOpenStore(
            appContext,
            request.promotedAppId,
            request.campaign,
            request.userParams,
        )
        return RpcResponse.VoidSuccess
    }

    private fun handleLogInvite(request: LogInviteRequest): RpcResponse {
        ShareInviteHelper.logInvite(appContext, request.channel, request.eventParameters)
        return RpcResponse.VoidSuccess
    }

    // Builds a link generator, applies the optional fields, then either returns a link built
    // synchronously or waits up to 10,000 ms for the SDK's asynchronous result.
    private fun handleGenerateInviteLink(request: GenerateInviteLinkRequest): RpcResponse {
        // If generateInviteUrl returns null, the !! throws NullPointerException. runCatching in
        // execute turns that into a 500 response.
        val linkGenerator = ShareInviteHelper.generateInviteUrl(appContext)!!
        // Options must be applied before either generateLink call, because both paths read the
        // configured generator.
        applyInviteLinkOptions(linkGenerator, request)

        // On this path the link is produced by generateLink() and returned directly, with no
        // callback or timeout involved.
        if (!request.awaitResponse) {
            val link = linkGenerator.generateLink()
            return RpcResponse.Success(link)
        }

        // The callback reports a null link as Success(""), so an empty string is a possible
        // success value on this path.
        return awaitCallback(
            timeoutMillis = GENERATE_INVITE_LINK_TIMEOUT_MILLIS,
            interruptedErrorMessage =
                "Interrupted while waiting for generateInviteLink callback",
            timeoutErrorMessage = "Timed out waiting for generateInviteLink callback",
            createCallback = ::createGenerateInviteLinkCallback,
        ) { listener ->
            linkGenerator.generateLink(appContext, listener)
        }
    }

    // The mediation network is matched by enum name or by value, ignoring case; an unknown one
    // returns 422 before anything is logged.
    private fun handleLogAdRevenue(request: LogAdRevenueRequest): RpcResponse {
        val mediationNetwork =
            resolveMediationNetwork(request.mediationNetwork)
                ?: return RpcResponse.Error(
                    422,
                    "Unknown mediationNetwork: ${request.mediationNetwork}. " +
                        "Valid values: ${MediationNetwork.entries.map { it.value }}",
                )
        // Constructor order is monetization network, resolved mediation network, ISO 4217 currency
        // code, then revenue.
        val adRevenueData =
            AFAdRevenueData(
                request.monetizationNetwork,
                mediationNetwork,
                request.currencyIso4217Code,
                request.revenue,
            )

        appsFlyerLib.logAdRevenue(adRevenueData, request.additionalParameters)
        return RpcResponse.VoidSuccess
    }

    private fun handleLogLocation(request: LogLocationRequest): RpcResponse {
        appsFlyerLib.logLocation(appContext, request.latitude, request.longitude)
        return RpcResponse.VoidSuccess
    }

    private fun handleLogSession(): RpcResponse {
        appsFlyerLib.logSession(appContext)
        return RpcResponse.VoidSuccess
    }

    // The push payload is built from four request fields in constructor order: campaign, pid,
    // retargeting flag and additional parameters.
    private fun handleSendPushNotificationData(request: SendPushNotificationDataRequest): RpcResponse {
        val pushData =
            AFPushData(
                request.campaign,
                request.pid,
                request.isRetargeting,
                request.additionalParameters,
            )
        appsFlyerLib.sendPushNotificationData(pushData)
        return RpcResponse.VoidSuccess
    }

    private fun handleUpdateServerUninstallToken(request: UpdateServerUninstallTokenRequest): RpcResponse {
        appsFlyerLib.updateServerUninstallToken(appContext, request.token)
        return RpcResponse.VoidSuccess
    }

    private fun handleSetDebugLog(request: SetDebugLogRequest): RpcResponse {
        appsFlyerLib.setDebugLog(request.shouldEnable)
        return RpcResponse.VoidSuccess
    }

    private fun handleEnableTCFDataCollection(request: EnableTCFDataCollectionRequest): RpcResponse {
        appsFlyerLib.enableTCFDataCollection(request.shouldCollect)
        return RpcResponse.VoidSuccess
    }

    private fun handleDisableAppSetId(): RpcResponse {
        appsFlyerLib.disableAppSetId()
        return RpcResponse.VoidSuccess
    }

    // shouldStop is passed straight through, so the same request can both stop and resume the SDK
    // depending on the flag.
    private fun handleStop(request: StopRequest): RpcResponse {
        appsFlyerLib.stop(request.shouldStop, appContext)
        return RpcResponse.VoidSuccess
    }

    private fun handleOnPause(): RpcResponse {
        appsFlyerLib.onPause(appContext)
        return RpcResponse.VoidSuccess
    }

    // Reuses the stored listener when there is one. After an unsubscribe a new instance is created
    // and subscribed.
    private fun handleSubscribeForDeepLink(): RpcResponse {
        if (deepLinkListener == null) {
            deepLinkListener = createDeepLinkListener()
        }

        appsFlyerLib.subscribeForDeepLink(deepLinkListener!!)
        return RpcResponse.VoidSuccess
    }

    private fun handleUnsubscribeForDeepLink(): RpcResponse {
        // Only the local reference is dropped. The SDK is not called here, so a listener that was
        // already subscribed stays registered with the SDK, but it passes no event on while the
        // reference is null.
        deepLinkListener = null
        return RpcResponse.VoidSuccess
    }

    // Both the URL and the session-trigger flag are forwarded unchanged to the SDK.
    private fun handlePerformDeepLinking(request: PerformDeepLinkingRequest): RpcResponse {
        appsFlyerLib.performDeepLinking(request.url, request.shouldTriggerSession)
        return RpcResponse.VoidSuccess
    }

    private fun createDeepLinkListener(): DeepLinkListener {
        // The check reads the handler's shared field, not this instance's identity. Any instance
        // this method created forwards results whenever some deep-link listener is currently
        // stored, and drops them while the field is null.
        return DeepLinkListener { deepLinkResult ->
            if (deepLinkListener != null) notifyPlugin(DEEP_LINK_EVENT_NAME, buildDeepLinkResultMap(deepLinkResult))
        }
    }

    // Each string option is applied only when it is present and non-empty, so an empty string
    // leaves the generator's default in place instead of overwriting it with blank text.
    private fun applyInviteLinkOptions(
        linkGenerator: LinkGenerator,
        request: GenerateInviteLinkRequest,
    ) {
        request.channel
            ?.takeIf { it.isNotEmpty() }
            ?.let(linkGenerator::setChannel)
        request.campaign
            ?.takeIf { it.isNotEmpty() }
            ?.let(linkGenerator::setCampaign)
        request.referrerName
            ?.takeIf { it.isNotEmpty() }
            ?.let(linkGenerator::setReferrerName)
        request.referrerImageUrl
            ?.takeIf { it.isNotEmpty() }
            ?.let(linkGenerator::setReferrerImageURL)
        request.customerId
            ?.takeIf { it.isNotEmpty() }
            ?.let(linkGenerator::setReferrerCustomerId)
        request.baseDeepLink
            ?.takeIf { it.isNotEmpty() }
            ?.let(linkGenerator::setBaseDeeplink)
        request.brandDomain
            ?.takeIf { it.isNotEmpty() }
            ?.let(linkGenerator::setBrandDomain)
        // userParams has no emptiness check: a non-null empty map is still passed to
        // addParameters.
        request.userParams?.let(linkGenerator::addParameters)
    }

    // Flattens the deep-link result into a map the event formatter can serialize. For example, a
    // result with no error and no deep link yields a map with only the status key.
    private fun buildDeepLinkResultMap(deepLinkResult: DeepLinkResult): Map<String, Any> {
        // Status is always present and uses the enum constant's name.
        val resultMap = mutableMapOf<String, Any>("status" to deepLinkResult.status.name)
        // Added only when the SDK reports an error; the value is the error enum's name.
        deepLinkResult.error?.let { error -> resultMap["error"] = error.name }
        // The deep link is represented only by the string form of its click event; no other
        // deep-link fields are included.
        deepLinkResult.deepLink?.let { deepLink -> resultMap["deepLink"] = deepLink.clickEvent.toString() }
        return resultMap
    }

    // Blocks the calling thread until the SDK callback reports a result or the timeout expires.
    private fun <T : Any> awaitCallback(
        timeoutMillis: Long,
        interruptedErrorMessage: String,
        timeoutErrorMessage: String,
        createCallback: (onComplete: (RpcResponse) -> Unit) -> T,
        executeWithCallback: (T) -> Unit,
    ): RpcResponse {
        // A count of one means the first callback releases the wait. Any later calls only
        // overwrite response after the value has already been returned.
        val latch = CountDownLatch(1)
        // This default is returned only if the latch opened, and the latch opens only after the
        // callback has stored its result, so the default itself is never observed.
        var response: RpcResponse = RpcResponse.VoidSuccess
        // The completion lambda stores the result before counting down. The countDown/await pair
        // makes that write visible to the waiting thread.
        val callback = createCallback { result: RpcResponse ->
            response = result
            latch.countDown()
        }

        // The SDK call is issued before waiting. If the callback fires synchronously inside this
        // call, the latch is already at zero and await returns at once. If the call throws, the
        // exception propagates to runCatching in execute.
        executeWithCallback(callback)

        return try {
            // Returns true only when the latch reached zero within the timeout. With a 5,000 ms
            // timeout and no callback, await returns false after 5,000 ms.
            if (latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                response
            } else {
                // A timeout is reported as 500. A callback that arrives later is not reported to
                // anyone.
                RpcResponse.Error(500, timeoutErrorMessage)
            }
        } catch (e: InterruptedException) {
            // Restores the interrupt flag cleared by await, so code further up the calling thread
            // can still see the interruption.
            Thread.currentThread().interrupt()
            RpcResponse.Error(500, interruptedErrorMessage)
        }
    }

    // Adapts the SDK's success/error listener to a single completion callback. The AtomicBoolean
    // lets only the first of onSuccess or onError through, even if both fire or one fires twice.
    private fun createRequestListener(onComplete: (RpcResponse) -> Unit): AppsFlyerRequestListener {
        // Each listener gets its own flag, so awaited calls don't share completion state.
        val completed = AtomicBoolean(false)
        return object : AppsFlyerRequestListener {
            override fun onSuccess() {
                if (completed.compareAndSet(false, true)) {
                    onComplete(RpcResponse.VoidSuccess)
                }
            }

            // The SDK's error code becomes the response code, so awaited start or logEvent errors
            // may carry codes other than 404, 422 or 500.
            override fun onError(errorCode: Int, errorDesc: String) {
                if (completed.compareAndSet(false, true)) {
                    onComplete(RpcResponse.Error(errorCode, errorDesc))
                }
            }
        }
    }

    // Validation success returns the SDK result map as Success payload; only the first of the two
    // callbacks is delivered.
    private fun createPurchaseValidationCallback(
        onComplete: (RpcResponse) -> Unit,
    ): AppsFlyerInAppPurchaseValidationCallback {
        val completed = AtomicBoolean(false)
        return object : AppsFlyerInAppPurchaseValidationCallback {
            override fun onInAppPurchaseValidationFinished(validationResult: Map<String, Any>) {
                if (completed.compareAndSet(false, true)) {
                    onComplete(RpcResponse.Success(validationResult))
                }
            }

            override fun onInAppPurchaseValidationError(validationError: Map<String, Any>) {
                if (completed.compareAndSet(false, true)) {
                    // Reads the error key of the SDK's map and falls back to a fixed message when
                    // the key is absent or null. Validation errors are always reported as 500.
                    val errorMessage =
                        validationError[ERROR_KEY]?.toString() ?: "Purchase validation failed"
                    onComplete(RpcResponse.Error(500, errorMessage))
                }
            }
        }
    }

    // Same at-most-once pattern as the other callbacks, applied to the invite-link listener.
    private fun createGenerateInviteLinkCallback(onComplete: (RpcResponse) -> Unit): LinkGenerator.ResponseListener {
        val completed = AtomicBoolean(false)
        return object : LinkGenerator.ResponseListener {
            override fun onResponse(link: String?) {
                if (completed.compareAndSet(false, true)) {
                    // A null link is turned into an empty string, so callers can see Success("")
                    // rather than null.
                    onComplete(RpcResponse.Success(link ?: ""))
                }
            }

            override fun onResponseError(error: String?) {
                if (completed.compareAndSet(false, true)) {
                    onComplete(
                        RpcResponse.Error(
                            500,
                            error ?: "Failed to generate invite link",
                        ),
                    )
                }
            }
        }
    }

    // Formats and sends one event to the plugin. Anything thrown by formatting or by
    // pluginNotifier is logged and swallowed, so SDK callback code that calls this never sees an
    // exception from the plugin side.
    private fun notifyPlugin(
        eventName: String,
        data: Any?,
    ) {
        try {
            logDebug("RPC event emitted: $eventName")
            // Formatting happens inside the try block, so a payload the formatter cannot handle is
            // logged instead of thrown.
            val message = RpcEventFormatter.formatEvent(eventName, data)
            pluginNotifier(message)
        } catch (throwable: Throwable) {
            // Failures are logged through AFLogger under the same PLUGIN_BRIDGE tag as the debug
            // messages, with the throwable attached.
            AFLogger.e(
                LogTag.PLUGIN_BRIDGE,
                "Failed to notify plugin",
                throwable,
                true,
                true,
                false,
                false,
            )
        }
    }

    // Case-insensitive match on the enum name or its value, with the first match in entry order
    // winning. For example, an input equal to an entry's name in upper or lower case resolves to
    // that entry; no match returns null, which the caller turns into 422.
    private fun resolveMediationNetwork(mediationNetworkName: String): MediationNetwork? {
        val normalizedName = mediationNetworkName.lowercase()
        return MediationNetwork.entries.firstOrNull {
            it.name.lowercase() == normalizedName || it.value.lowercase() == normalizedName
        }
    }

    // Kotlin's uppercase() is locale-independent, so the match does not depend on the device
    // locale. Only enum names are compared, not any other form.
    private fun resolveLogLevel(logLevelName: String): AFLogger.LogLevel? {
        val normalizedName = logLevelName.uppercase()
        return AFLogger.LogLevel.entries.firstOrNull { it.name == normalizedName }
    }

    // Besides case-insensitive name and value matches, underscores are removed on both sides for
    // the value comparison. For example, a value written as x_y also matches the inputs XY, xy or
    // x_y.
    private fun resolvePurchaseType(purchaseTypeName: String): AFPurchaseType? {
        val normalizedName = purchaseTypeName.lowercase()
        return AFPurchaseType.entries.firstOrNull {
            it.name.lowercase() == normalizedName ||
                it.value.lowercase() == normalizedName ||
                it.value.replace("_", "").lowercase() == normalizedName.replace("_", "")
        }
    }

    // Accepts the enum name, the pluginName, or the pluginName without a leading android_. For
    // example, a pluginName android_x matches X, x or ANDROID_X.
    private fun resolvePlugin(pluginName: String): Plugin? {
        val normalizedName = pluginName.lowercase()
        return Plugin.entries.firstOrNull {
            // removePrefix runs before lowercase and is case-sensitive, so the prefix is stripped
            // only when the entry's pluginName itself starts with lowercase android_.
            it.name.lowercase() == normalizedName ||
                it.pluginName.lowercase() == normalizedName ||
                it.pluginName.removePrefix("android_").lowercase() == normalizedName
        }
    }

    // Every debug line from this handler goes out under the PLUGIN_BRIDGE tag, including method
    // names and response class names.
    private fun logDebug(message: String) {
        AFLogger.d(LogTag.PLUGIN_BRIDGE, message)
    }
}
