/*
 * Builds a bid token by turning the token JSON into message bytes with AdnDataConverter,
 * optionally passing them through EncryptorDataSource, and Base64-encoding the result. encode and
 * encrypt share codec and differ only in the byte transform and in the AdError they report. A
 * failure in conversion or encryption is reported to DiagnosticReporter, and the caller gets the
 * error token from bidTokenError instead of an exception.
 */
package io.adn.sdk.internal.data.repository

import adn.analytics.AdnDataConverter
import io.adn.sdk.internal.common.utils.toBase64
import io.adn.sdk.internal.domain.repository.BidTokenCodec
import io.adn.sdk.internal.data.api.local.EncryptorDataSource
import io.adn.sdk.internal.data.utils.bidTokenError
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import org.json.JSONObject

/**
 * Token = Base64 of the AnalyticsData message built from the token JSON, encrypted first when
 * asked; a failure gives the error token.
 */
internal class BidTokenCodecImpl(
    private val adnDataConverter: AdnDataConverter,
    private val encryptorDataSource: EncryptorDataSource,
    private val diagnosticReporter: DiagnosticReporter,
) : BidTokenCodec {
    /**
     * The identity transform leaves the bytes unencrypted; failures here report
     * ProtoFieldConversionError.
     */
    override fun encode(token: JSONObject): String = codec(token, AdError.ProtoFieldConversionError) { it }

    override fun encrypt(token: JSONObject): String = codec(token, AdError.TokenEncryptError, encryptorDataSource::encrypt)

    /**
     * The steps run in a fixed order: convert, then transform, then Base64, so encryption works on
     * the raw message bytes.
     */
    private fun codec(token: JSONObject, error: AdError, transform: (ByteArray) -> ByteArray): String =
        runCatching { transform(adnDataConverter.convert(token).toByteArray()).toBase64() }.getOrElse {
            diagnosticReporter.reportFailure(DiagnosticEventBuilder.TokenGeneration(), AdException(error, it.message))
            bidTokenError(error)
        }
}
