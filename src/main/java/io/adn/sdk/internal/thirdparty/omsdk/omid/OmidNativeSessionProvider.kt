/*
 * Builds an Open Measurement native display ad session and routes the ad's lifecycle and tracking
 * calls to it. createNativeAdSession assembles a partner, the measurement JavaScript from the
 * repository and the verification scripts into a context. It then creates the session and its
 * event emitter and stores both as the active session. A failure in any creation step is rethrown
 * as an AdException with a step-specific error. The later calls (register view, start, load,
 * impression, stop) are wrapped in runCatching, so their failures are swallowed. Those calls
 * should follow createNativeAdSession, because with no active session they do nothing.
 */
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
import com.iab.omid.library.voodooio.adsession.VerificationScriptResource

import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.repository.AdMeasurementSessionProvider
import io.adn.sdk.internal.domain.repository.RemoteJsScriptRepository
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.thirdparty.omsdk.model.AdSessionWithEvents

internal class OmidNativeSessionProvider(
    private val adMeasurementJsRepository: RemoteJsScriptRepository
) : AdMeasurementSessionProvider {

    /**
     * Set only by createNativeAdSession and cleared by stopSession. While it is null, every
     * no-argument start, register and track call quietly does nothing.
     */
    private var activeSession: AdSessionWithEvents.NativeDisplayAdSessionWithEvents? = null

    /**
     * Keeps the cause's message in the AdException so the underlying OMID failure stays visible.
     */
    private fun createAdEvents(adSession: AdSession) = runCatching {
        AdEvents.createAdEvents(adSession)
    }.getOrElse {
        throw AdException(AdError.OmidAdEventFailure, it.message)
    }

    private fun createAdSession(
        adSessionConfiguration: AdSessionConfiguration,
        adSessionContext: AdSessionContext
    ) = runCatching {
        AdSession.createAdSession(adSessionConfiguration, adSessionContext)
    }.getOrElse {
        throw AdException(AdError.OmidSessionFailure, it.message)
    }

    private fun createAdSessionContext(
        partner: Partner,
        omidJs: String,
        verificationScripts: List<VerificationScriptResource>
    ) = runCatching {
        AdSessionContext.createNativeAdSessionContext(
            partner,
            omidJs,
            verificationScripts,
            null,
            null
        )
    }.getOrElse {
        // Unlike the session and event failures, this AdException carries no cause message.
        throw AdException(AdError.OmidContextFailure)
    }

    private fun createNativeSessionConfiguration() = runCatching {
        // Sets the creative type to native display and counts the impression at begin-to-render.
        // Impression events are owned by native code, and no owner is set for media events.
        AdSessionConfiguration.createAdSessionConfiguration(
            CreativeType.NATIVE_DISPLAY,
            ImpressionType.BEGIN_TO_RENDER,
            Owner.NATIVE,
            Owner.NONE,
            false
        )
    }.getOrElse {
        throw AdException(AdError.OmidConfigurationFailure)
    }

    // Runs the action on the active session; any failure is ignored.
    private fun runOnSession(
        block: (AdSessionWithEvents.NativeDisplayAdSessionWithEvents) -> Unit
    ) {
        runCatching {
            val session = activeSession
            requireNotNull(session) { "No active session" }
            block.invoke(session)
        }
    }

    fun createNativeAdSession(
        adMeasurementVerificationResources: List<AdMeasurementVerificationResource>
    ) {
        // Configuration and context are built before the session and events. Because activeSession
        // is assigned last, any throwing step leaves the previous session untouched.
        val session = createAdSession(
            createNativeSessionConfiguration(),
            createAdSessionContext(
                Partner.createPartner(
                    "Voodooio",
                    "4.30.0"
                ),
                adMeasurementJsRepository.jsContent,
                getVerificationScriptResources(adMeasurementVerificationResources)
            )
        )
        val events = createAdEvents(session)
        activeSession =
            AdSessionWithEvents.NativeDisplayAdSessionWithEvents(
                session,
                events
            )
    }

    override fun registerAdSessionView(view: View) =
        runOnSession {
            it.adSession.registerAdView(view)
        }

    /**
     * The overloads that take an AdSessionWithEvents act on the caller's session rather than
     * activeSession. They return the Result instead of hiding it.
     */
    fun registerAdSessionView(adSessionWithEvents: AdSessionWithEvents, view: View) =
        runCatching {
            adSessionWithEvents.adSession.registerAdView(view)
        }

    override fun startSession() {
        // Behaves like runOnSession, but the missing-session failure carries its own message,
        // which is discarded anyway.
        runCatching {
            val session = activeSession
            requireNotNull(session) { "No active session to start" }
            session.adSession.start()
        }
    }

    override fun stopSession() {
        runOnSession {
            it.adSession.finish()
        }
        // Cleared even when finish throws or there was no session. Later calls then become no-ops
        // until a new session is created.
        activeSession = null
    }

    fun stopSession(adSessionWithEvents: AdSessionWithEvents) =
        runCatching {
            adSessionWithEvents.adSession.finish()
        }

    override fun trackAdLoad() =
        runOnSession {
            it.adEvents.loaded()
        }

    override fun trackImpression() =
        runOnSession {
            it.adEvents.impressionOccurred()
        }

    fun trackImpression(adSessionWithEvents: AdSessionWithEvents) =
        runCatching {
            adSessionWithEvents.adEvents.impressionOccurred()
        }
}
