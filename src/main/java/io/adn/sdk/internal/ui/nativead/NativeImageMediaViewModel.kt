/*
 * Holds the UI state for an image native ad and reports the media as displayed once the image has
 * rendered and the view is more than 1% visible, in whichever order those two events arrive. The
 * UI state starts as a mapping of the asset. An error rewrites the state's url from the asset
 * through a compare-and-set loop. The display notification goes through the base class, which
 * sends it at most once.
 */
package io.adn.sdk.internal.ui.nativead

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.repository.AdMeasurementController
import io.adn.sdk.internal.ui.nativead.mapper.mapToNativeAdImageUiState
import io.adn.sdk.internal.ui.nativead.state.NativeAdImageUiState
import io.adn.sdk.internal.ui.utils.ViewVisibilityTracker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class NativeImageMediaViewModel(
    val asset: NativeAdAsset.Media.Image,
    adMeasurementController: AdMeasurementController,
    diagnosticReporter: DiagnosticReporter,
    visibilityTracker: ViewVisibilityTracker = ViewVisibilityTracker(),
) : NativeMediaViewModel(
    asset = asset,
    visibilityTracker = visibilityTracker,
    adMeasurementController = adMeasurementController,
    diagnosticReporter = diagnosticReporter,
) {
    private val _uiState = MutableStateFlow(asset.mapToNativeAdImageUiState())
    val uiState: StateFlow<NativeAdImageUiState> = _uiState.asStateFlow()

    /**
     * Starts at 0, so a rendered image is not reported until at least one visibility update has
     * arrived.
     */
    private var currentVisiblePercent = 0f

    override fun onViewVisiblePercentChanged(visiblePercent: Float) {
        super.onViewVisiblePercentChanged(visiblePercent)
        currentVisiblePercent = visiblePercent
        // Rendering and visibility can finish in either order, so both this method and
        // onImageRendered run the same check, and whichever event comes second triggers it.
        tryNotifyMediaRendered()
    }

    override fun onError(error: String) {
        super.onError(error)
        _uiState.updateState { copy(url = asset.url) }
    }

    fun onImageRendered() {
        renderingState = RenderingState.Success
        tryNotifyMediaRendered()
    }

    private fun tryNotifyMediaRendered() {
        // The comparison is strict: 0.01 does not count as visible, but 0.02 does.
        if (renderingState is RenderingState.Success && currentVisiblePercent > 0.01f) {
            notifyMediaRendered()
        }
    }

    /**
     * Retries until no other writer has changed the value between the read and the set. The update
     * lambda may therefore run more than once and must have no side effects.
     */
    private inline fun MutableStateFlow<NativeAdImageUiState>.updateState(
        update: NativeAdImageUiState.() -> NativeAdImageUiState,
    ) {
        var compareAndSet: Boolean
        do {
            val stateValue = value
            compareAndSet = compareAndSet(stateValue, stateValue.update())
        } while (!compareAndSet)
    }
}
