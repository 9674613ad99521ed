package io.adn.sdk.internal.data.parser

import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/** The linear video of a VAST document. */
internal data class VastAd(
    val mediaUrl: String,
    val impressionTrackers: List<String>,
    val clickThrough: String?,
    val wrapperUrl: String?,
)

/**
 * Reads the first Ad of a VAST document: MediaFile, Impression, ClickThrough, or a wrapper's
 * VASTAdTagURI.
 */
internal class VastParser {
    fun parse(xml: String): VastAd {
        val parser = runCatching {
            XmlPullParserFactory.newInstance().newPullParser().apply { setInput(StringReader(xml)) }
        }.getOrElse { throw AdException(AdError.VastXmlParsingError, it.message) }
        var mediaUrl: String? = null
        var clickThrough: String? = null
        var wrapperUrl: String? = null
        val impressions = mutableListOf<String>()
        runCatching {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "MediaFile" -> mediaUrl = mediaUrl ?: parser.nextText().trim()
                    "Impression" -> impressions += parser.nextText().trim()
                    "ClickThrough" -> clickThrough = parser.nextText().trim()
                    "VASTAdTagURI" -> wrapperUrl = parser.nextText().trim()
                }
            }
        }.onFailure { throw AdException(AdError.VastXmlParsingError, it.message) }
        if (mediaUrl == null && wrapperUrl == null) throw AdException(AdError.VastLinearNotSupportedMediaError)
        return VastAd(mediaUrl.orEmpty(), impressions, clickThrough, wrapperUrl)
    }
}
