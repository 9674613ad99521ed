package io.adn.sdk.internal.thirdparty.omsdk.model

import com.iab.omid.library.voodooio.adsession.AdEvents
import com.iab.omid.library.voodooio.adsession.AdSession
import com.iab.omid.library.voodooio.media.MediaEvents

/** A verification script that the ad asks the measurement session to load. */
internal data class AdMeasurementVerificationResource(
    val vendorKey: String?,
    val url: String,
    val params: String?,
)

internal sealed class AdSessionWithEvents(val adSession: AdSession, val adEvents: AdEvents) {
    class NativeDisplayAdSessionWithEvents(adSession: AdSession, adEvents: AdEvents) : AdSessionWithEvents(adSession, adEvents)

    class VideoAdSessionWithEvents(adSession: AdSession, adEvents: AdEvents, val mediaEvents: MediaEvents) :
        AdSessionWithEvents(adSession, adEvents)
}

internal enum class QuartileEvent {
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
}
