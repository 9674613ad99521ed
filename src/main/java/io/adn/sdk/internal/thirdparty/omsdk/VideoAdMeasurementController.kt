/*
 * Forwards measurement calls for a video ad to an OmidVideoSessionProvider, wrapping session
 * creation and start with diagnostic reports and turning raw playback progress into one-time start
 * and quartile signals. The expected order is createAdSession, startAdSession, view registration
 * and tracking calls, then stopSession. The only state is triggeredQuartiles, which is emptied
 * when a session is created and when one is stopped, so each session run through this controller
 * gets its own milestones.
 */
package io.adn.sdk.internal.thirdparty.omsdk

import android.view.View
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.AdMeasurementController
import io.adn.sdk.internal.domain.repository.VideoAdTracking
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.thirdparty.omsdk.model.QuartileEvent
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidVideoSessionProvider

/**
 * 동영상 광고를 위한 OMID 측정 컨트롤러 구현체.
 *
 * [AdMeasurementController]와 동영상 전용 이벤트 추적 인터페이스 [VideoAdTracking]을 모두 구현합니다.
 * 재생 진행률에 따른 시작/퀄타일 이벤트는 중복 없이 한 번씩만 전달됩니다.
 *
 * @see OmidVideoSessionProvider
 */
internal class VideoAdMeasurementController(
    private val omidVideoSessionProvider: OmidVideoSessionProvider,
    private val adMeasurementVerificationResources: List<AdMeasurementVerificationResource>,
    private val diagnosticReporter: DiagnosticReporter,
) : AdMeasurementController,
    VideoAdTracking {
    // 재생 퀄타일 마일스톤 중복 방지 (시작, 25%, 50%, 75%, 100%)
    private val triggeredQuartiles = mutableSetOf<QuartileEvent>()

    /**
     * 동영상 측정 세션을 생성하고 검증 자원을 등록합니다. 실패 시 진단 리포터에 보고합니다.
     *
     * @param sceneType 진단 리포팅에 사용되는 씬 식별자
     */
    override fun createAdSession(sceneType: String) {
        // Any exception from clearing or creating the session is converted to an AdException and
        // reported under the scene's OmidSession event rather than thrown to the caller.
        runCatching {
            // Cleared before the new session exists so that milestones from an earlier session
            // cannot suppress this session's start and quartile events.
            triggeredQuartiles.clear()
            omidVideoSessionProvider.createVideoAdSession(adMeasurementVerificationResources)
        }.onFailure { cause ->
            diagnosticReporter.reportFailure(
                diagnosticEventBuilder = DiagnosticEventBuilder.OmidSession(sceneType),
                exception = cause.toAdException(),
            )
        }
    }

    /**
     * 측정 세션을 시작하고 시작 및 성공을 진단 리포터에 보고합니다.
     *
     * @param sceneType 진단 리포팅에 사용되는 씬 식별자
     */
    override fun startAdSession(sceneType: String) {
        runCatching {
                omidVideoSessionProvider.startSession()
                // This report runs only after startSession returns. An exception from either call
                // is caught here, and then no success is reported.
                diagnosticReporter.reportStart(DiagnosticEventBuilder.OmidSession(sceneType))
            }
            .onSuccess { diagnosticReporter.reportSuccess(DiagnosticEventBuilder.OmidSession(sceneType)) }
            .onFailure { cause ->
                diagnosticReporter.reportFailure(
                    diagnosticEventBuilder = DiagnosticEventBuilder.OmidSession(sceneType),
                    exception = cause.toAdException(),
                )
            }
    }

    /**
     * 측정 대상이 되는 광고 뷰를 등록합니다.
     *
     * @param view 측정 세션에 등록할 뷰
     */
    override fun registerAdSessionView(view: View) {
        omidVideoSessionProvider.registerAdSessionView(view)
    }

    /**
     * 노출 이벤트를 전달합니다.
     */
    override fun trackImpression() {
        omidVideoSessionProvider.trackImpression()
    }

    /**
     * 클릭 이벤트를 전달합니다.
     */
    override fun trackAdClick() {
        omidVideoSessionProvider.trackAdClick()
    }

    /**
     * 동영상 광고 로드 이벤트를 전달합니다.
     */
    override fun trackAdLoad() {
        omidVideoSessionProvider.trackVideoAdLoad()
    }

    /**
     * 측정 세션을 종료하고 퀄타일 기록을 초기화합니다.
     */
    override fun stopSession() {
        omidVideoSessionProvider.stopSession()
        // The set is cleared only after the provider call, so if stopSession throws, the recorded
        // milestones stay until the next createAdSession.
        triggeredQuartiles.clear()
    }

    // --- VideoAdTracking (동영상 전용 확장 연동 트랙킹) 인터페이스 구현 ---

    /**
     * 음소거 상태 변경을 전달합니다.
     */
    override fun trackMute(isMuted: Boolean) {
        omidVideoSessionProvider.trackMute(isMuted)
    }

    /**
     * 재생 상태 변경을 전달합니다.
     */
    override fun trackPlaybackStateChange(isPlaying: Boolean) {
        omidVideoSessionProvider.trackPlaybackStateChange(isPlaying)
    }

    /**
     * 재생 진행률에 따라 시작 및 퀄타일 이벤트를 전달합니다.
     *
     * 각 이벤트는 한 번만 전달되며, 호출당 퀄타일 이벤트는 최대 하나만 전달됩니다.
     */
    override fun trackPlaybackProgress(progress: PlaybackProgress) {
        // The first progress call of a session always sends the start event with the total
        // duration, whatever the percentage, even if playback begins past a quartile.
        if (!triggeredQuartiles.contains(QuartileEvent.START)) {
            omidVideoSessionProvider.trackVideoStart(progress.totalDuration)
            triggeredQuartiles.add(QuartileEvent.START)
        }

        // The percentage is treated as a fraction and truncated: 0.249 becomes 24 and fires no
        // quartile, while 0.25 becomes 25.
        val progressPercent = (progress.percentage * 100).toInt()
        // Only the first matching branch runs, so skipped milestones catch up one per call, in
        // order. A first call at 0.8 sends start and the first quartile, the next call sends the
        // midpoint, and the one after that sends the third quartile.
        when {
            progressPercent >= 25 && !triggeredQuartiles.contains(QuartileEvent.FIRST_QUARTILE) -> {
                omidVideoSessionProvider.trackFirstQuartile()
                triggeredQuartiles.add(QuartileEvent.FIRST_QUARTILE)
            }
            progressPercent >= 50 && !triggeredQuartiles.contains(QuartileEvent.MIDPOINT) -> {
                omidVideoSessionProvider.trackMidpoint()
                triggeredQuartiles.add(QuartileEvent.MIDPOINT)
            }
            progressPercent >= 75 && !triggeredQuartiles.contains(QuartileEvent.THIRD_QUARTILE) -> {
                omidVideoSessionProvider.trackThirdQuartile()
                triggeredQuartiles.add(QuartileEvent.THIRD_QUARTILE)
            }
            // Complete fires only once progress reaches 100 and all three earlier quartiles were
            // sent on previous calls.
            progressPercent >= 100 && !triggeredQuartiles.contains(QuartileEvent.COMPLETE) -> {
                omidVideoSessionProvider.trackComplete()
                triggeredQuartiles.add(QuartileEvent.COMPLETE)
            }
        }
    }

}
