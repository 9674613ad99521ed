/*
 * Base view model for native media that drives the measurement session, diagnostic show events and
 * the one-time "media displayed" callback. Attaching a view creates and starts the session lazily,
 * then registers the view. Visibility changes that cross the 1% threshold open and close a
 * diagnostic show event. Whether that event closes as a success or a failure depends on
 * renderingState, which subclasses and onError set. notifyMediaRendered fires the listener and the
 * impression once, and destroy tears down the tracker and then the session.
 */
package io.adn.sdk.internal.ui.nativead

import android.view.View
import androidx.annotation.CallSuper
import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.toAnalyticsType
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.repository.AdMeasurementController
import io.adn.sdk.internal.ui.utils.ViewVisibilityTracker
import io.adn.sdk.publisher.AdnNativeMediaOptions

internal open class NativeMediaViewModel(
    private val asset: NativeAdAsset.Media,
    val visibilityTracker: ViewVisibilityTracker,
    private val adMeasurementController: AdMeasurementController,
    private val diagnosticReporter: DiagnosticReporter,
) : Destroyable {

    /**
     * Ensures that create, start and trackAdLoad run only once, even when the view is attached
     * repeatedly.
     */
    private var measurementSessionCreated = false
    private var mediaDisplayedNotified = false
    private var mediaListener: NativeAdMediaListener? = null
    /**
     * Starts false, so an initial "not visible" update reports nothing, and the first visible
     * update opens a show event.
     */
    private var savedIsVisible = false
    protected var renderingState: RenderingState = RenderingState.Progress
    protected val diagnosticAdShow = DiagnosticEventBuilder.NativeAdShow(asset)

    private fun createAdMeasurementSessionIfNeeded() {
        if (measurementSessionCreated) {
            return
        }
        measurementSessionCreated = true
        val adType = asset.toAnalyticsType()
        adMeasurementController.createAdSession(adType)
        adMeasurementController.startAdSession(adType)
        adMeasurementController.trackAdLoad()
    }

    private fun notifyMediaVisibilityChange(isVisible: Boolean) {
        // Only transitions report. For example, 0.5 followed by 0.8 produces one start, and a
        // later 0.0 produces one end.
        if (isVisible != savedIsVisible) {
            savedIsVisible = isVisible
            reportAdShow(isVisible = isVisible, renderingState = renderingState)
        }
    }

    /**
     * Becoming visible resets the builder and starts a new show event. Becoming hidden closes it
     * as a failure only if rendering failed, and as a success otherwise, including while still in
     * Progress.
     */
    private fun reportAdShow(isVisible: Boolean, renderingState: RenderingState) {
        if (isVisible) {
            diagnosticAdShow.resetState()
            diagnosticReporter.reportStart(diagnosticAdShow) {
                diagnosticReporter.updateShowStartedDate()
            }
        } else {
            if (renderingState is RenderingState.Failure) {
                diagnosticReporter.reportFailure(diagnosticAdShow, renderingState.exception)
            } else {
                diagnosticReporter.reportSuccess(diagnosticAdShow)
            }
        }
    }

    open fun onClicked() {
        // Ignored
    }

    fun setListener(listener: NativeAdMediaListener) {
        this.mediaListener = listener
    }

    open fun onViewAttached(view: View) {
        createAdMeasurementSessionIfNeeded()
        adMeasurementController.registerAdSessionView(view = view)
    }

    open fun onViewDetached() {
        // Ignored
    }

    open fun onViewVisiblePercentChanged(visiblePercent: Float) {
        notifyMediaVisibilityChange(isVisible = visiblePercent > 0.01f)
    }

    open fun applyMediaOptions(options: AdnNativeMediaOptions) {
        // Ignored
    }

    open fun onError(error: String) {
        // A later hide then reports a failure, unless notifyMediaRendered runs first and
        // overwrites the state with Success.
        renderingState = RenderingState.Failure(
            AdException(
                error = AdError.AssetRenderingError,
                message = error,
            )
        )
    }

    @CallSuper
    protected fun notifyMediaRendered() {
        // Guards the listener callback and trackImpression so each runs at most once per instance.
        if (mediaDisplayedNotified) return
        mediaDisplayedNotified = true
        renderingState = RenderingState.Success
        mediaListener?.onMediaDisplayed()
        adMeasurementController.trackImpression()
    }

    @CallSuper
    override fun destroy() {
        // Exceptions from either call are swallowed. stopSession runs only if the tracker's
        // destroy returns normally.
        runCatching {
            visibilityTracker.destroy()
            adMeasurementController.stopSession()
        }
    }
}
