package io.adn.sdk.internal.domain.error

/**
 * JSON 파싱 실패 시 원본 페이로드 문자열을 함께 전달하는 예외.
 */
class AdJsonParseException(
    details: String?,
    val payload: String?,
    error: AdError = AdError.ParseResponseError,
) : AdException(error, details)
