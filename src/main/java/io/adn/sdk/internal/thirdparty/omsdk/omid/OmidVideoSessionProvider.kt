package io.adn.sdk.internal.thirdparty.omsdk.omid

import android.view.View
import com.iab.omid.library.voodooio.adsession.AdEvents
import com.iab.omid.library.voodooio.adsession.AdSession
import com.iab.omid.library.voodooio.adsession.AdSessionConfiguration
import com.iab.omid.library.voodooio.adsession.AdSessionContext
import com.iab.omid.library.voodooio.adsession.CreativeType
import com.iab.omid.library.voodooio.adsession.ImpressionType
import com.iab.omid.library.voodooio.adsession.Owner
import com.iab.omid.library.voodooio.adsession.Partner
import com.iab.omid.library.voodooio.media.InteractionType
import com.iab.omid.library.voodooio.media.MediaEvents
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.repository.RemoteJsScriptRepository
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.thirdparty.omsdk.model.AdSessionWithEvents

/**
 * Measurement session of a video ad; tracking calls without an active session do nothing.
 */
internal class OmidVideoSessionProvider(private val adMeasurementJsRepository: RemoteJsScriptRepository) {
    private var activeSession: AdSessionWithEvents.VideoAdSessionWithEvents? = null
    private var volume = 1f

    fun createVideoAdSession(resources: List<AdMeasurementVerificationResource>) {
        val configuration = runCatching {
            AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.VIDEO, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NATIVE, false,
            )
        }.getOrElse { throw AdException(AdError.OmidConfigurationFailure, it.message) }
        val context = runCatching {
            AdSessionContext.createNativeAdSessionContext(
                Partner.createPartner("Voodooio", "4.30.0"),
                adMeasurementJsRepository.jsContent,
                getVerificationScriptResources(resources),
                null,
                null,
            )
        }.getOrElse { throw AdException(AdError.OmidContextFailure, it.message) }
        val session = runCatching { AdSession.createAdSession(configuration, context) }
            .getOrElse { throw AdException(AdError.OmidSessionFailure, it.message) }
        val events = runCatching { AdEvents.createAdEvents(session) }
            .getOrElse { throw AdException(AdError.OmidAdEventFailure, it.message) }
        val media = runCatching { MediaEvents.createMediaEvents(session) }
            .getOrElse { throw AdException(AdError.OmidMediaEventFailure, it.message) }
        activeSession = AdSessionWithEvents.VideoAdSessionWithEvents(session, events, media)
    }

    private fun onSession(block: (AdSessionWithEvents.VideoAdSessionWithEvents) -> Unit) {
        activeSession?.let { runCatching { block(it) } }
    }

    fun startSession() = onSession { it.adSession.start() }
    fun registerAdSessionView(view: View) = onSession { it.adSession.registerAdView(view) }
    fun trackImpression() = onSession { it.adEvents.impressionOccurred() }
    fun trackVideoAdLoad() = onSession { it.adEvents.loaded() }
    fun trackAdClick() = onSession { it.mediaEvents.adUserInteraction(InteractionType.CLICK) }

    fun stopSession() {
        onSession { it.adSession.finish() }
        activeSession = null
    }

    fun trackMute(isMuted: Boolean) {
        volume = if (isMuted) 0f else 1f
        onSession { it.mediaEvents.volumeChange(volume) }
    }

    fun trackPlaybackStateChange(isPlaying: Boolean) = onSession {
        if (isPlaying) it.mediaEvents.resume() else it.mediaEvents.pause()
    }

    fun trackVideoStart(durationMs: Long) = onSession { it.mediaEvents.start(durationMs / 1000f, volume) }
    fun trackFirstQuartile() = onSession { it.mediaEvents.firstQuartile() }
    fun trackMidpoint() = onSession { it.mediaEvents.midpoint() }
    fun trackThirdQuartile() = onSession { it.mediaEvents.thirdQuartile() }
    fun trackComplete() = onSession { it.mediaEvents.complete() }
}
