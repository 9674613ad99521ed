/*
 * Reads a VAST document in one forward pull-parser pass, collecting the media URL and size,
 * impression, click and event trackers and any wrapper URL until the first closing Ad tag, then
 * packs them into a VastAd. The event URLs reach the shared videoTracking function through a
 * lookup function, which maps the quartile events to percentages and sorts the time offsets;
 * FullscreenAdLoaderImpl feeds the same function from markup. Every parser setup or read failure
 * becomes AdException with VastXmlParsingError, and a document with neither a media URL nor a
 * wrapper URL is rejected with VastLinearNotSupportedMediaError.
 */
package io.adn.sdk.internal.data.parser

import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/** The linear video of a VAST document. */
internal data class VastAd(
    val mediaUrl: String,
    val impressionTrackers: List<String>,
    val clickThrough: String?,
    val wrapperUrl: String?,
    val clickTrackers: List<String> = emptyList(),
    val tracking: AdVideoTracking = AdVideoTracking(),
    val aspectRatio: Float = 0f,
)

/**
 * Reads the first Ad of a VAST document: MediaFile (and its size), Impression, ClickThrough,
 * ClickTracking, the linear TrackingEvents, or a wrapper's VASTAdTagURI.
 */
internal class VastParser {
    fun parse(xml: String): VastAd {
        // Creating the parser can fail as well; the failure is rethrown as AdException so callers
        // only ever see that type, with the original message kept.
        val parser = runCatching {
            XmlPullParserFactory.newInstance().newPullParser().apply { setInput(StringReader(xml)) }
        }.getOrElse { throw AdException(AdError.VastXmlParsingError, it.message) }
        // mediaUrl keeps the first MediaFile met, while clickThrough and wrapperUrl are
        // overwritten, so the last occurrence of those tags wins.
        var mediaUrl: String? = null
        var clickThrough: String? = null
        var wrapperUrl: String? = null
        var aspectRatio = 0f
        val impressions = mutableListOf<String>()
        val clickTrackers = mutableListOf<String>()
        // Tracking URLs grouped by their event attribute in document order; an event with no name
        // is stored under an empty key, which videoTracking never asks for.
        val events = mutableMapOf<String, MutableList<String>>()
        // Only "progress" events whose offset is a clock time end up here; all other events go to
        // the events map.
        val progress = mutableListOf<AdVideoTracking.TimeTracker>()
        // Any exception thrown while reading is caught here and rethrown as AdException; the throw
        // in onFailure runs outside runCatching, so it reaches the caller.
        runCatching {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // Reading stops at the first closing Ad tag, so any later Ad elements in the
                // document are ignored.
                if (parser.eventType == XmlPullParser.END_TAG && parser.name == "Ad") break
                // Only start tags carry what is read; text, end tags and other events are skipped.
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "MediaFile" -> if (mediaUrl == null) {
                        // Attributes must be read before nextText moves the parser past this start
                        // tag. Width 1280 and height 720 give 1280 / 720 = 1.777…; a missing,
                        // unparsable or non-positive size leaves the ratio at 0.
                        val width = parser.getAttributeValue(null, "width")?.toFloatOrNull() ?: 0f
                        val height = parser.getAttributeValue(null, "height")?.toFloatOrNull() ?: 0f
                        if (width > 0 && height > 0) aspectRatio = width / height
                        // nextText returns the element's text; trim drops the whitespace and
                        // newlines that usually surround a URL in VAST markup.
                        mediaUrl = parser.nextText().trim()
                    }
                    "Impression" -> impressions += parser.nextText().trim()
                    "ClickThrough" -> clickThrough = parser.nextText().trim()
                    "ClickTracking" -> clickTrackers += parser.nextText().trim()
                    "VASTAdTagURI" -> wrapperUrl = parser.nextText().trim()
                    "Tracking" -> {
                        // Attributes are read first for the same reason as in MediaFile; a missing
                        // event attribute becomes an empty name.
                        val event = parser.getAttributeValue(null, "event").orEmpty()
                        val offset = parser.getAttributeValue(null, "offset")
                        val url = parser.nextText().trim()
                        // An offset of "00:00:05.500" becomes a 5500 ms tracker, while a
                        // percentage offset such as "25%" gives null and that progress tracker is
                        // dropped. Other events append to their list, so repeated event names keep
                        // every URL.
                        if (event == "progress") offset?.let(::offsetMillis)?.let { progress += AdVideoTracking.TimeTracker(it, url) }
                        else events.getOrPut(event) { mutableListOf() } += url
                    }
                }
            }
        }.onFailure { throw AdException(AdError.VastXmlParsingError, it.message) }
        // A wrapper without its own MediaFile passes here, and its mediaUrl then becomes an empty
        // string.
        if (mediaUrl == null && wrapperUrl == null) throw AdException(AdError.VastLinearNotSupportedMediaError)
        // events::get returns null for an event that never appeared, and videoTracking turns that
        // into an empty list.
        return VastAd(
            mediaUrl = mediaUrl.orEmpty(),
            impressionTrackers = impressions,
            clickThrough = clickThrough,
            wrapperUrl = wrapperUrl,
            clickTrackers = clickTrackers,
            tracking = videoTracking(events::get, progress),
            aspectRatio = aspectRatio,
        )
    }

    /** "HH:MM:SS(.mmm)" in milliseconds; a percentage offset is not read. */
    private fun offsetMillis(offset: String): Long? {
        // Exactly three colon-separated parts are required: "01:02:03.250" gives (1 × 3600 + 2 ×
        // 60) × 1000 + 3250 = 3 723 250 ms; "25%" splits into one part and gives null.
        val parts = offset.trim().split(":")
        if (parts.size != 3) return null
        // Seconds are parsed as a Double so fractional milliseconds survive; toLong then
        // truncates, so 3.2505 s becomes 3250 ms.
        val seconds = parts[2].toDoubleOrNull() ?: return null
        val hours = parts[0].toLongOrNull() ?: return null
        val minutes = parts[1].toLongOrNull() ?: return null
        return (hours * 3600 + minutes * 60) * 1000 + (seconds * 1000).toLong()
    }
}

/**
 * The video trackers of the VAST events named by [urls] (start, firstQuartile, midpoint,
 * thirdQuartile, complete: 0, 25, 50, 75 and 100 % of the video; mute, unmute, pause, resume)
 * and of the time offsets in [progress].
 */
internal fun videoTracking(urls: (String) -> List<String>?, progress: List<AdVideoTracking.TimeTracker>) = AdVideoTracking(
    mute = urls("mute").orEmpty(),
    unMute = urls("unmute").orEmpty(),
    resume = urls("resume").orEmpty(),
    pause = urls("pause").orEmpty(),
    percentageProgressTrackers = listOf("start" to 0, "firstQuartile" to 25, "midpoint" to 50, "thirdQuartile" to 75, "complete" to 100)
        .flatMap { (event, percents) -> urls(event).orEmpty().map { AdVideoTracking.PercentageTracker(percents, it) } },
    timeProgressTrackers = progress.sortedBy { it.millis },
)
