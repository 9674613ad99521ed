/*
 * Turns a JSON request string into a typed RpcRequest. parse reads the root object, takes its
 * "method" string and its "params" object, and passes the params to one private builder per
 * method; methods without parameters return their request object directly. The three top-level opt
 * helpers are shared by those builders to read tri-state booleans, nullable strings and string
 * arrays. Each builder reads every field with a fallback, so a missing field gives a default
 * instead of an exception. The only failures raised here are malformed JSON and an unknown method.
 */
package com.appsflyer.pluginbridge.parser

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
import com.appsflyer.sdk_base.util.JsonUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Null-safe JSONObject helper - returns null instead of false/empty string
 * when the key is missing or explicitly JSON null.
 */
internal fun optNullableBoolean(json: JSONObject, key: String): Boolean? =
    if (json.has(key) && !json.isNull(key)) json.optBoolean(key, false) else null

/**
 * Tells an absent or JSON-null key (null) apart from a present value. Plain optString would hand
 * back its fallback for a missing key, so builders whose request fields are nullable use this
 * helper instead.
 */
internal fun optNullableString(json: JSONObject, key: String): String? =
    if (json.has(key) && !json.isNull(key)) json.optString(key, "") else null

/**
 * Reads a JSON array into a list of strings. A missing key, or a value that is not an array, gives
 * an empty list rather than null, so callers never null-check the result.
 */
internal fun optStringList(json: JSONObject, key: String): List<String> {
    val arr = json.optJSONArray(key) ?: return emptyList()
    // Produces one entry per array slot, each read with optString and an empty-string fallback, so
    // the list length always equals the array length; e.g. ["a","b"] gives [a, b].
    return (0 until arr.length()).map { arr.optString(it, "") }
}

/**
 * Holds no fields. Each parse call works only on the JSONObject it creates from its own input.
 */
class JsonRpcRequestParser {

    /**
     * Matches the method string exactly and case-sensitively. Text that is not a JSON object
     * raises IllegalArgumentException, and an unknown, empty or absent method raises
     * MethodNotFoundException; any other input reaches a builder.
     */
    fun parse(jsonString: String): RpcRequest {
        val rootJson: JSONObject = try {
            JSONObject(jsonString)
        } catch (e: JSONException) {
            // Keeps the JSONException as the cause, so callers catch one exception type for
            // malformed input while the parser's message is kept. For example, an input of "[]" or
            // "abc" fails here because neither is a JSON object.
            throw IllegalArgumentException("Invalid JSON format: ${e.message}", e)
        }

        // A missing method key gives the empty string. No branch matches it, so it reaches the
        // else branch and is reported as ''.
        val method = rootJson.optString("method", "")
        // Missing or non-object params become an empty object, so every builder can read with
        // defaults instead of null-checking.
        val paramsJson: JSONObject = rootJson.optJSONObject("params") ?: JSONObject()

        // Branches that name a request object directly carry no parameters and ignore params
        // entirely. The "isDebug" method builds a SetDebugLogRequest from a key that has the same
        // name.
        return when (method) {
            "init" -> parseInitRequest(paramsJson)
            "start" -> parseStartRequest(paramsJson)
            "stop" -> parseStopRequest(paramsJson)
            "setAppId" -> parseSetAppIdRequest(paramsJson)
            "setCustomerUserId" -> parseSetCustomerUserIdRequest(paramsJson)
            "setCurrencyCode" -> parseSetCurrencyCodeRequest(paramsJson)
            "setAdditionalData" -> parseSetAdditionalDataRequest(paramsJson)
            "isDebug" -> parseSetDebugLogRequest(paramsJson)
            "setDisableAdvertisingIdentifiers" -> parseSetDisableAdvertisingIdentifiersRequest(
                paramsJson
            )

            "setCollectAndroidID" -> parseSetCollectAndroidIDRequest(paramsJson)
            "setMinTimeBetweenSessions" -> parseSetMinTimeBetweenSessionsRequest(paramsJson)
            "setIsUpdate" -> parseSetIsUpdateRequest(paramsJson)
            "setImeiData" -> parseSetImeiDataRequest(paramsJson)
            "setAndroidIdData" -> parseSetAndroidIdDataRequest(paramsJson)
            "setInstallId" -> parseSetInstallIdRequest(paramsJson)
            "enableFacebookDeferredApplinks" -> parseEnableFacebookDeferredApplinksRequest(
                paramsJson
            )

            "addPushNotificationDeepLinkPath" -> parseAddPushNotificationDeepLinkPathRequest(
                paramsJson
            )

            "setOaidData" -> parseSetOaidDataRequest(paramsJson)
            "enableTCFDataCollection" -> parseEnableTCFDataCollectionRequest(paramsJson)
            "setConsentData" -> parseSetConsentDataRequest(paramsJson)
            "logEvent" -> parseLogEventRequest(paramsJson)
            "logInvite" -> parseLogInviteRequest(paramsJson)
            "setPartnerData" -> parseSetPartnerDataRequest(paramsJson)
            "setUserEmail" -> parseSetUserEmailRequest(paramsJson)
            "setUserFirstName" -> parseSetUserFirstNameRequest(paramsJson)
            "setUserLastName" -> parseSetUserLastNameRequest(paramsJson)
            "setUserPhone" -> parseSetUserPhoneRequest(paramsJson)
            "setUserFbLoginId" -> parseSetUserFbLoginIdRequest(paramsJson)
            "anonymizeUser" -> parseAnonymizeUserRequest(paramsJson)
            "clearUserPii" -> ClearUserPiiRequest
            "setDeepLinkTimeout" -> parseSetDeepLinkTimeoutRequest(paramsJson)
            "sendPushNotificationData" -> parseSendPushNotificationDataRequest(paramsJson)
            "logLocation" -> parseLogLocationRequest(paramsJson)
            "setPreinstallAttribution" -> parseSetPreinstallAttributionRequest(paramsJson)
            "logSession" -> LogSessionRequest
            "setPluginInfo" -> parseSetPluginInfoRequest(paramsJson)
            "generateInviteLink" -> parseGenerateInviteLinkRequest(paramsJson)
            "logAndOpenStore" -> parseLogAndOpenStoreRequest(paramsJson)
            "appendParametersToDeepLinkingURL" -> parseAppendParametersToDeepLinkingURLRequest(
                paramsJson
            )

            "setResolveDeepLinkURLs" -> parseSetResolveDeepLinkURLsRequest(paramsJson)
            "performDeepLinking" -> parsePerformDeepLinkingRequest(paramsJson)
            "getHostPrefix" -> GetHostPrefixRequest
            "getHostName" -> GetHostNameRequest
            "setHost" -> parseSetHostRequest(paramsJson)
            "setAppInviteOneLink" -> parseSetAppInviteOneLinkRequest(paramsJson)
            "setSharingFilterForPartners" -> parseSetSharingFilterForPartnersRequest(paramsJson)
            "setDisableNetworkData" -> parseSetDisableNetworkDataRequest(paramsJson)
            "setOutOfStore" -> parseSetOutOfStoreRequest(paramsJson)
            "getOutOfStore" -> GetOutOfStoreRequest
            "getAppsFlyerUID" -> GetAppsFlyerUIDRequest
            "isSessionReady" -> IsSessionReadyRequest
            "setLogLevel" -> parseSetLogLevelRequest(paramsJson)
            "getSdkVersion" -> GetSdkVersionRequest
            "subscribeForDeepLink" -> SubscribeForDeepLinkRequest

            "isPreInstalledApp" -> IsPreInstalledAppRequest
            "logCrossPromoteImpression" -> parseLogCrossPromoteImpressionRequest(paramsJson)
            "setOneLinkCustomDomain" -> parseSetOneLinkCustomDomainRequest(paramsJson)
            "registerConversionListener" -> RegisterConversionListenerRequest
            "unregisterConversionListener" -> UnregisterConversionListenerRequest
            "onPause" -> OnPauseRequest
            "isStopped" -> IsStoppedRequest
            "registerSessionReadyListener" -> RegisterSessionReadyListenerRequest
            "unregisterSessionReadyListener" -> UnregisterSessionReadyListenerRequest
            "logAdRevenue" -> parseLogAdRevenueRequest(paramsJson)

            "collectDataFromLauncherActivity" -> CollectDataFromLauncherActivityRequest
            "updateServerUninstallToken" -> parseUpdateServerUninstallTokenRequest(paramsJson)
            "unsubscribeForDeepLink" -> UnsubscribeForDeepLinkRequest
            "getAttributionId" -> GetAttributionIdRequest
            "disableAppSetId" -> DisableAppSetIdRequest
            "validateAndLogInAppPurchase" -> parseValidateAndLogInAppPurchaseRequest(paramsJson)
            else -> {
                // The message quotes the received name, so an absent method shows up as ''.
                throw MethodNotFoundException("Unknown or missing method: '$method'")
            }
        }
    }


    /**
     * A missing devKey becomes an empty string; nothing here rejects it.
     */
    private fun parseInitRequest(params: JSONObject): InitRequest {
        return InitRequest(devKey = params.optString("devKey", ""))
    }

    /**
     * awaitResponse defaults to false when absent.
     */
    private fun parseStartRequest(params: JSONObject): StartRequest {
        return StartRequest(awaitResponse = params.optBoolean("awaitResponse", false))
    }

    /**
     * Unlike most flags here, shouldStop defaults to true, so a "stop" call with no params asks to
     * stop.
     */
    private fun parseStopRequest(params: JSONObject): StopRequest {
        return StopRequest(shouldStop = params.optBoolean("shouldStop", true))
    }

    /**
     * A missing appId gives an empty string, not null.
     */
    private fun parseSetAppIdRequest(params: JSONObject): SetAppIdRequest {
        return SetAppIdRequest(appId = params.optString("appId", ""))
    }

    /**
     * A missing customerId gives an empty string, not null.
     */
    private fun parseSetCustomerUserIdRequest(params: JSONObject): SetCustomerUserIdRequest {
        return SetCustomerUserIdRequest(customerId = params.optString("customerId", ""))
    }

    /**
     * The currency code is passed through as given; an absent key gives an empty string.
     */
    private fun parseSetCurrencyCodeRequest(params: JSONObject): SetCurrencyCodeRequest {
        return SetCurrencyCodeRequest(currencyCode = params.optString("currencyCode", ""))
    }

    /**
     * A missing or non-object customData gives an empty map, never null. Contrast eventValues in
     * parseLogEventRequest, which stays null.
     */
    private fun parseSetAdditionalDataRequest(params: JSONObject): SetAdditionalDataRequest {
        val customDataJson = params.optJSONObject("customData")
        return SetAdditionalDataRequest(
            customData = customDataJson?.let { JsonUtils.toMap(it) } ?: emptyMap()
        )
    }

    /**
     * Reads the flag from the key "isDebug", the same name as the method, and stores it as
     * shouldEnable; absent means false.
     */
    private fun parseSetDebugLogRequest(params: JSONObject): SetDebugLogRequest {
        return SetDebugLogRequest(shouldEnable = params.optBoolean("isDebug", false))
    }

    /**
     * isDisable defaults to false when absent.
     */
    private fun parseSetDisableAdvertisingIdentifiersRequest(params: JSONObject): SetDisableAdvertisingIdentifiersRequest {
        return SetDisableAdvertisingIdentifiersRequest(isDisable = params.optBoolean("isDisable", false))
    }

    /**
     * isCollect defaults to false when absent.
     */
    private fun parseSetCollectAndroidIDRequest(params: JSONObject): SetCollectAndroidIDRequest {
        return SetCollectAndroidIDRequest(isCollect = params.optBoolean("isCollect", false))
    }

    /**
     * seconds defaults to 0 when the key is missing.
     */
    private fun parseSetMinTimeBetweenSessionsRequest(params: JSONObject): SetMinTimeBetweenSessionsRequest {
        val seconds = params.optInt("seconds", 0)
        return SetMinTimeBetweenSessionsRequest(seconds = seconds)
    }

    /**
     * isUpdate defaults to false when absent.
     */
    private fun parseSetIsUpdateRequest(params: JSONObject): SetIsUpdateRequest {
        return SetIsUpdateRequest(isUpdate = params.optBoolean("isUpdate", false))
    }

    /**
     * Like the other single-string builders, an absent key yields an empty string rather than
     * null.
     */
    private fun parseSetImeiDataRequest(params: JSONObject): SetImeiDataRequest {
        return SetImeiDataRequest(imei = params.optString("imei", ""))
    }

    /**
     * An absent androidId gives an empty string.
     */
    private fun parseSetAndroidIdDataRequest(params: JSONObject): SetAndroidIdDataRequest {
        return SetAndroidIdDataRequest(androidId = params.optString("androidId", ""))
    }

    /**
     * An absent installId gives an empty string.
     */
    private fun parseSetInstallIdRequest(params: JSONObject): SetInstallIdRequest {
        return SetInstallIdRequest(installId = params.optString("installId", ""))
    }

    /**
     * isEnabled defaults to false when absent.
     */
    private fun parseEnableFacebookDeferredApplinksRequest(params: JSONObject): EnableFacebookDeferredApplinksRequest {
        return EnableFacebookDeferredApplinksRequest(isEnabled = params.optBoolean("isEnabled", false))
    }

    /**
     * A missing or non-array deepLinkPath gives an empty list through optStringList.
     */
    private fun parseAddPushNotificationDeepLinkPathRequest(params: JSONObject): AddPushNotificationDeepLinkPathRequest {
        return AddPushNotificationDeepLinkPathRequest(deepLinkPath = optStringList(params, "deepLinkPath"))
    }

    /**
     * An absent oaid gives an empty string.
     */
    private fun parseSetOaidDataRequest(params: JSONObject): SetOaidDataRequest {
        return SetOaidDataRequest(oaid = params.optString("oaid", ""))
    }

    /**
     * shouldCollect defaults to false when absent.
     */
    private fun parseEnableTCFDataCollectionRequest(params: JSONObject): EnableTCFDataCollectionRequest {
        return EnableTCFDataCollectionRequest(shouldCollect = params.optBoolean("shouldCollect", false))
    }

    /**
     * Each consent flag is tri-state: absent or JSON null stays null, so a receiver can tell "not
     * given" from false. For example, {"isUserSubjectToGDPR":true} gives true, null, null, null.
     */
    private fun parseSetConsentDataRequest(params: JSONObject): SetConsentDataRequest {
        return SetConsentDataRequest(
            isUserSubjectToGDPR = optNullableBoolean(params, "isUserSubjectToGDPR"),
            hasConsentForDataUsage = optNullableBoolean(params, "hasConsentForDataUsage"),
            hasConsentForAdsPersonalization = optNullableBoolean(params, "hasConsentForAdsPersonalization"),
            hasConsentForAdStorage = optNullableBoolean(params, "hasConsentForAdStorage")
        )
    }

    /**
     * eventValues stays null when absent, unlike customData, so downstream code can tell "no
     * values" from an empty object. The event name falls back to an empty string, and
     * awaitResponse to false.
     */
    private fun parseLogEventRequest(params: JSONObject): LogEventRequest {
        val eventValuesJson = params.optJSONObject("eventValues")
        return LogEventRequest(
            eventName = params.optString("eventName", ""),
            eventValues = eventValuesJson?.let { JsonUtils.toMap(it) },
            awaitResponse = params.optBoolean("awaitResponse", false)
        )
    }

    /**
     * eventParameters goes through toStringMap rather than toMap and stays null when absent.
     * channel defaults to an empty string.
     */
    private fun parseLogInviteRequest(params: JSONObject): LogInviteRequest {
        val eventParametersJson = params.optJSONObject("eventParameters")
        return LogInviteRequest(
            channel = params.optString("channel", ""),
            eventParameters = eventParametersJson?.let { JsonUtils.toStringMap(it) }
        )
    }

    /**
     * A missing data object becomes an empty map, so partnerId is always paired with a non-null
     * map.
     */
    private fun parseSetPartnerDataRequest(params: JSONObject): SetPartnerDataRequest {
        val dataJson = params.optJSONObject("data")
        return SetPartnerDataRequest(
            partnerId = params.optString("partnerId", ""),
            data = dataJson?.let { JsonUtils.toMap(it) } ?: emptyMap()
        )
    }

    /**
     * An absent email gives an empty string.
     */
    private fun parseSetUserEmailRequest(params: JSONObject): SetUserEmailRequest {
        return SetUserEmailRequest(email = params.optString("email", ""))
    }

    /**
     * An absent firstName gives an empty string.
     */
    private fun parseSetUserFirstNameRequest(params: JSONObject): SetUserFirstNameRequest {
        return SetUserFirstNameRequest(firstName = params.optString("firstName", ""))
    }

    /**
     * An absent lastName gives an empty string.
     */
    private fun parseSetUserLastNameRequest(params: JSONObject): SetUserLastNameRequest {
        return SetUserLastNameRequest(lastName = params.optString("lastName", ""))
    }

    /**
     * Each part defaults to an empty string on its own, so a request can carry a phone number with
     * no country code.
     */
    private fun parseSetUserPhoneRequest(params: JSONObject): SetUserPhoneRequest {
        return SetUserPhoneRequest(
            countryCode = params.optString("countryCode", ""),
            phoneNumber = params.optString("phoneNumber", "")
        )
    }

    private fun parseSetUserFbLoginIdRequest(params: JSONObject): SetUserFbLoginIdRequest {
        // The id may arrive either as a numeric string or as a JSON number
        val fbLoginIdParam = params.optString("fbLoginId")
        // Tries the text form first: "123" and 123 both give 123L through toLongOrNull. optLong
        // runs only when that fails, e.g. for an absent key (optString then gives "") or for
        // non-numeric text. It yields 0L unless org.json can coerce the value.
        val longValue = fbLoginIdParam.toLongOrNull() ?: params.optLong("fbLoginId", 0L)
        return SetUserFbLoginIdRequest(fbLoginId = longValue)
    }

    /**
     * shouldAnonymize defaults to false when absent.
     */
    private fun parseAnonymizeUserRequest(params: JSONObject): AnonymizeUserRequest {
        return AnonymizeUserRequest(shouldAnonymize = params.optBoolean("shouldAnonymize", false))
    }

    /**
     * timeout is read as a Long, with 0 when missing; no unit conversion happens here.
     */
    private fun parseSetDeepLinkTimeoutRequest(params: JSONObject): SetDeepLinkTimeoutRequest {
        return SetDeepLinkTimeoutRequest(timeout = params.optLong("timeout", 0L))
    }

    /**
     * additionalParameters stays null when absent. isRetargeting defaults to false, and campaign
     * and pid default to empty strings.
     */
    private fun parseSendPushNotificationDataRequest(params: JSONObject): SendPushNotificationDataRequest {
        val additionalParametersJson = params.optJSONObject("additionalParameters")
        return SendPushNotificationDataRequest(
            campaign = params.optString("campaign", ""),
            pid = params.optString("pid", ""),
            isRetargeting = params.optBoolean("isRetargeting", false),
            additionalParameters = additionalParametersJson?.let { JsonUtils.toMap(it) }
        )
    }

    /**
     * Each missing coordinate defaults to 0.0 on its own, so a half-filled request gives a point
     * rather than an error.
     */
    private fun parseLogLocationRequest(params: JSONObject): LogLocationRequest {
        return LogLocationRequest(
            latitude = params.optDouble("latitude", 0.0),
            longitude = params.optDouble("longitude", 0.0)
        )
    }

    /**
     * All three attribution strings default to empty on their own.
     */
    private fun parseSetPreinstallAttributionRequest(params: JSONObject): SetPreinstallAttributionRequest {
        return SetPreinstallAttributionRequest(
            mediaSource = params.optString("mediaSource", ""),
            campaign = params.optString("campaign", ""),
            siteId = params.optString("siteId", "")
        )
    }

    /**
     * Both plugin fields default to empty strings when absent.
     */
    private fun parseSetPluginInfoRequest(params: JSONObject): SetPluginInfoRequest {
        return SetPluginInfoRequest(
            plugin = params.optString("plugin", ""),
            pluginVersion = params.optString("pluginVersion", "")
        )
    }

    /**
     * Every string field goes through optNullableString, so absent or JSON-null values stay null
     * rather than becoming empty strings. awaitResponse defaults to true here, unlike in
     * parseStartRequest and parseLogEventRequest.
     */
    private fun parseGenerateInviteLinkRequest(params: JSONObject): GenerateInviteLinkRequest {
        val userParamsJson = params.optJSONObject("userParams")
        return GenerateInviteLinkRequest(
            channel = optNullableString(params, "channel"),
            campaign = optNullableString(params, "campaign"),
            referrerName = optNullableString(params, "referrerName"),
            referrerImageUrl = optNullableString(params, "referrerImageUrl"),
            customerId = optNullableString(params, "customerId"),
            baseDeepLink = optNullableString(params, "baseDeepLink"),
            brandDomain = optNullableString(params, "brandDomain"),
            userParams = userParamsJson?.let { JsonUtils.toStringMap(it) },
            awaitResponse = params.optBoolean("awaitResponse", true)
        )
    }

    /**
     * userParams stays null when absent, while promotedAppId and campaign fall back to empty
     * strings.
     */
    private fun parseLogAndOpenStoreRequest(params: JSONObject): LogAndOpenStoreRequest {
        val userParamsJson = params.optJSONObject("userParams")
        return LogAndOpenStoreRequest(
            promotedAppId = params.optString("promotedAppId", ""),
            campaign = params.optString("campaign", ""),
            userParams = userParamsJson?.let { JsonUtils.toStringMap(it) }
        )
    }

    /**
     * parameters falls back to an empty map, never null. contains defaults to an empty string.
     */
    private fun parseAppendParametersToDeepLinkingURLRequest(params: JSONObject): AppendParametersToDeepLinkingURLRequest {
        val parametersJson = params.optJSONObject("parameters")
        return AppendParametersToDeepLinkingURLRequest(
            contains = params.optString("contains", ""),
            parameters = parametersJson?.let { JsonUtils.toStringMap(it) } ?: emptyMap()
        )
    }

    /**
     * A missing or non-array urls value yields an empty list.
     */
    private fun parseSetResolveDeepLinkURLsRequest(params: JSONObject): SetResolveDeepLinkURLsRequest {
        return SetResolveDeepLinkURLsRequest(urls = optStringList(params, "urls"))
    }

    /**
     * url falls back to an empty string and shouldTriggerSession to false.
     */
    private fun parsePerformDeepLinkingRequest(params: JSONObject): PerformDeepLinkingRequest {
        return PerformDeepLinkingRequest(
            url = params.optString("url", ""),
            shouldTriggerSession = params.optBoolean("shouldTriggerSession", false)
        )
    }

    /**
     * userParams stays null when absent, while appId and campaign fall back to empty strings.
     */
    private fun parseLogCrossPromoteImpressionRequest(params: JSONObject): LogCrossPromoteImpressionRequest {
        val userParamsJson = params.optJSONObject("userParams")
        return LogCrossPromoteImpressionRequest(
            appId = params.optString("appId", ""),
            campaign = params.optString("campaign", ""),
            userParams = userParamsJson?.let { JsonUtils.toStringMap(it) }
        )
    }

    /**
     * An absent sourceName gives an empty string.
     */
    private fun parseSetOutOfStoreRequest(params: JSONObject): SetOutOfStoreRequest {
        return SetOutOfStoreRequest(sourceName = params.optString("sourceName", ""))
    }

    /**
     * Nullability is mixed here: hostPrefixName stays null when absent or JSON null, while
     * hostName falls back to an empty string. For example, {"hostName":"h"} gives (null, "h").
     */
    private fun parseSetHostRequest(params: JSONObject): SetHostRequest {
        return SetHostRequest(
            hostPrefixName = optNullableString(params, "hostPrefixName"),
            hostName = params.optString("hostName", "")
        )
    }

    /**
     * A missing or non-array partners value gives an empty list.
     */
    private fun parseSetSharingFilterForPartnersRequest(params: JSONObject): SetSharingFilterForPartnersRequest {
        return SetSharingFilterForPartnersRequest(partners = optStringList(params, "partners"))
    }

    /**
     * An absent oneLinkId gives an empty string.
     */
    private fun parseSetAppInviteOneLinkRequest(params: JSONObject): SetAppInviteOneLinkRequest {
        return SetAppInviteOneLinkRequest(oneLinkId = params.optString("oneLinkId", ""))
    }

    /**
     * isDisable defaults to false when absent.
     */
    private fun parseSetDisableNetworkDataRequest(params: JSONObject): SetDisableNetworkDataRequest {
        return SetDisableNetworkDataRequest(isDisable = params.optBoolean("isDisable", false))
    }

    /**
     * logLevel is passed through as raw text; nothing here checks it against known levels.
     */
    private fun parseSetLogLevelRequest(params: JSONObject): SetLogLevelRequest {
        return SetLogLevelRequest(logLevel = params.optString("logLevel", ""))
    }

    /**
     * A missing or non-array domains value gives an empty list.
     */
    private fun parseSetOneLinkCustomDomainRequest(params: JSONObject): SetOneLinkCustomDomainRequest {
        return SetOneLinkCustomDomainRequest(domains = optStringList(params, "domains"))
    }

    /**
     * revenue defaults to 0.0 and the three network and currency strings to empty.
     * additionalParameters uses toMap and stays null when absent.
     */
    private fun parseLogAdRevenueRequest(params: JSONObject): LogAdRevenueRequest {
        val additionalParametersJson = params.optJSONObject("additionalParameters")
        return LogAdRevenueRequest(
            monetizationNetwork = params.optString("monetizationNetwork", ""),
            mediationNetwork = params.optString("mediationNetwork", ""),
            currencyIso4217Code = params.optString("currencyIso4217Code", ""),
            revenue = params.optDouble("revenue", 0.0),
            additionalParameters = additionalParametersJson?.let { JsonUtils.toMap(it) }
        )
    }

    /**
     * An absent token gives an empty string.
     */
    private fun parseUpdateServerUninstallTokenRequest(params: JSONObject): UpdateServerUninstallTokenRequest {
        return UpdateServerUninstallTokenRequest(token = params.optString("token", ""))
    }

    /**
     * Unlike parseLogAdRevenueRequest, additionalParameters goes through toStringMap here. It
     * stays null when absent, and the three purchase strings default to empty.
     */
    private fun parseValidateAndLogInAppPurchaseRequest(params: JSONObject): ValidateAndLogInAppPurchaseRequest {
        val additionalParametersJson = params.optJSONObject("additionalParameters")
        return ValidateAndLogInAppPurchaseRequest(
            purchaseType = params.optString("purchaseType", ""),
            purchaseToken = params.optString("purchaseToken", ""),
            productId = params.optString("productId", ""),
            additionalParameters = additionalParametersJson?.let { JsonUtils.toStringMap(it) }
        )
    }
}
