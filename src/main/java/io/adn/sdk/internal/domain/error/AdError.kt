/*
 * Lists the SDK's internal error kinds, each pairing a numeric code with the string used in
 * diagnostics, and converts them to the public AdnAdError type. Declaration order does not follow
 * code order.
 */
package io.adn.sdk.internal.domain.error

import io.adn.sdk.publisher.AdnAdError

/**
 * SDK 공용 오류 코드.
 */
enum class AdError(
    val code: Int,
    val value: String,
) {
    // SDK 초기화
    SdkNotInit(1, "SDK_NOT_INIT"),
    SdkInitError(2, "SDK_INIT_ERROR"),
    /**
     * The diagnostic string differs from the constant name here, so diagnostics show
     * INIT_CONFIG_FAILURE. AssetCacheError likewise shows ASSET_SAVING_ERROR.
     */
    InitApiCallFailure(3, "INIT_CONFIG_FAILURE"),

    // 광고 로드
    LoadTimeout(101, "LOAD_TIMEOUT"),
    BadRequest(102, "BAD_REQUEST"),
    ParseResponseError(103, "PARSE_RESPONSE_ERROR"),

    /**
     * The VAST entries use codes in the 200s even though they are listed among the load errors.
     */
    VastXmlParsingError(202, "VAST_XML_PARSING_ERROR"),
    NoCreativesError(104, "NO_CREATIVES_ERROR"),
    NoImpressionTrackersError(105, "NO_IMPRESSION_TRACKERS_ERROR"),
    NoClickTrackingError(106, "NO_CLICK_TRACKING"),
    AssetDownloadError(107, "ASSET_DOWNLOAD_ERROR"),
    AssetNotReady(108, "ASSET_NOT_READY"),
    AssetPreloadError(109, "ASSET_PRELOAD_ERROR"),
    AssetCacheError(110, "ASSET_SAVING_ERROR"),
    NoCompanionCreativesError(111, "NO_COMPANION_CREATIVES_ERROR"),
    VastLinearNotSupportedMediaError(204, "VAST_LINEAR_NOT_SUPPORTED_MEDIA_ERROR"),
    VastWrapperXmlLoadError(206, "VAST_WRAPPER_XML_LOAD_ERROR"),
    VastWrapperError(207, "VAST_WRAPPER_ERROR"),
    VastWrapperLimitError(208, "VAST_WRAPPER_LIMIT_ERROR"),
    VastWrapperNoAdsError(209, "VAST_WRAPPER_NO_ADS_ERROR"),

    // 네트워크 및 렌더링
    WebviewLoadError(301, "WEBVIEW_LOAD_ERROR"),
    HttpRequestError(302, "HTTP_REQUEST_ERROR"),
    NoFillError(303, "NO_FILL_ERROR"),
    ProtoFieldConversionError(304, "PROTO_FIELD_CONVERSION_ERROR"),
    TrackerSendError(305, "TRACKER_SEND_FAILURE"),
    TokenEncryptError(307, "TOKEN_ENCRYPT_ERROR"),
    PublisherSignalsParseError(308, "PUBLISHER_SIGNALS_PARSE_ERROR"),
    AssetRenderingError(403, "ASSET_RENDERING_ERROR"),

    // 광고 렌더링
    AdRenderingError(404, "AD_ALL_ASSET_RENDERING_ERROR"),

    // OMID
    OmidVerificationScriptLoadError(501, "VERIFICATION_SCRIPT_LOAD_ERROR"),
    OmidConfigurationFailure(502, "CONFIGURATION_FAILURE"),
    OmidContextFailure(503, "CONTEXT_FAILURE"),
    OmidSessionFailure(504, "SESSION_FAILURE"),
    OmidAdEventFailure(505, "AD_EVENT_FAILURE"),
    OmidMediaEventFailure(506, "MEDIA_EVENT_FAILURE"),

    // 기타
    UnknownError(-1, "UNKNOWN_ERROR"),
    ;

    /**
     * 진단용 오류 문자열로 `value`를 반환한다.
     */
    fun toDiagnosticError(): String = value

    /** 공개 API용 AdnAdError로 변환한다. */
    fun toExternalError(): AdnAdError =
        when (this) {
            // Only six entries map to named public errors. Every other entry, including
            // UnknownError, becomes InternalError carrying its numeric code. For example,
            // AssetNotReady gives InternalError(108) and UnknownError gives InternalError(-1).
            SdkNotInit -> AdnAdError.SdkNotInitialized
            SdkInitError -> AdnAdError.SdkInitFailure
            LoadTimeout -> AdnAdError.Timeout
            NoFillError -> AdnAdError.NoFill
            // Every HTTP request failure reaches the public API as ServerError, whatever caused
            // it.
            HttpRequestError -> AdnAdError.ServerError
            BadRequest -> AdnAdError.BadRequest
            else -> AdnAdError.InternalError(code)
        }
}
