/*
 * Embeds an MRAID controller's existing web view in Compose and routes the controller's events to
 * the caller's callbacks. If the controller has no view, nothing is composed. Otherwise one effect
 * forwards each event kind to its matching callback, and a second effect applies the redirection
 * strategy and then shows the ad. Lifecycle resume and pause update the foreground state, and each
 * layout pass sends updated metrics. The view is detached from any earlier parent before
 * AndroidView adopts it.
 */
package io.adn.sdk.internal.ui.common.design.compose

import android.content.Context
import android.view.View
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.viewinterop.AndroidView
import io.adn.sdk.internal.domain.model.ad.PlayableAnalyticsEvent
import io.adn.sdk.internal.domain.model.ad.RedirectionStrategy
import io.adn.sdk.internal.ui.common.lifecycle.ObserveLifecycle
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.common.mraid.MraidController
import io.adn.sdk.internal.ui.common.mraid.MraidControllerEvent
import io.adn.sdk.internal.ui.common.mraid.toAdLayoutMetrics
import io.adn.sdk.internal.ui.utils.detachFromParent
import io.adn.sdk.publisher.AdnClickElement
import kotlinx.coroutines.launch

@Composable
@Suppress("LongMethod")
internal fun AdHtmlWebView(
    controller: MraidController,
    strategy: RedirectionStrategy?,
    modifier: Modifier = Modifier,
    onDisplayed: () -> Unit,
    onDismiss: () -> Unit,
    onClickThrough: (hasUserClicked: Boolean, clickElement: AdnClickElement?, position: ClickPosition?) -> Unit,
    onUserInteraction: (MraidControllerEvent.UserInteraction) -> Unit = {},
    onPlayableAnalyticsEvent: (PlayableAnalyticsEvent, Long) -> Unit = { _, _ -> },
) {
    // An early return here also skips both effects, so no events are collected and show is never
    // called.
    val view = controller.getView() ?: return
    val density = LocalDensity.current.density

    LaunchedEffect(controller) {
        launch {
            // Collection runs until the effect is cancelled, which happens when the controller
            // changes or the composable leaves composition.
            controller.event.collect { event ->
                when (event) {
                    is MraidControllerEvent.Displayed -> onDisplayed()
                    is MraidControllerEvent.Dismiss -> onDismiss()
                    is MraidControllerEvent.ClickThrough -> {
                        onClickThrough(event.hasUserClicked, event.clickElement, event.clickPosition)
                    }
                    is MraidControllerEvent.UserInteraction -> onUserInteraction(event)
                    is MraidControllerEvent.PlayableAnalytics -> {
                        onPlayableAnalyticsEvent(event.event, event.receivedAtMs)
                    }
                }
            }
        }
    }
    // Runs once per controller; later strategy changes do not restart it.
    LaunchedEffect(controller) {
        // The strategy is applied before show so the first display already uses it, and a null
        // strategy leaves the controller's setting unchanged.
        strategy?.let(controller::setRedirectionStrategy)
        controller.show()
    }
    ObserveLifecycle(
        onResume = { controller.updateForegroundState(true) },
        onPause = { controller.updateForegroundState(false) },
    ) {}
    // Keyed on controller and density so the captured density stays current and the modifier does
    // not get a new lambda on every recomposition.
    val onGloballyPositioned = remember(controller, density) {
        { coordinates: LayoutCoordinates ->
            controller.updateLayoutMetrics(coordinates.toAdLayoutMetrics(density))
        }
    }
    val factory = remember(view) {
        { _: Context ->
            view.detachFromParent()
            view
        }
    }
    val androidViewModifier = modifier
        .fillMaxSize()
        .onGloballyPositioned(onGloballyPositioned)
    AndroidView(
        factory = factory,
        modifier = androidViewModifier,
    )
}
