package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.internal.ui.common.design.compose.BubbleOverlay
import io.adn.sdk.internal.ui.common.design.compose.CloseButton
import io.adn.sdk.internal.ui.common.design.compose.CtaButton
import io.adn.sdk.internal.ui.common.design.compose.PrivacyButton
import io.adn.sdk.internal.ui.common.design.compose.StoreOverlay
import io.adn.sdk.internal.ui.fullscreen.model.BubbleOverlayState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneViewModel
import io.adn.sdk.publisher.AdnClickElement

/**
 * Renders the interactive controls layered above a full-screen ad. Nothing is drawn while
 * [FullscreenAdSceneUiState.areControlsVisible] is false.
 *
 * Composable order, later components are drawn above earlier ones:
 * 1. [BubbleOverlay] - shown while the bubble overlay state is visible and a promoted app exists.
 * 2. [PrivacyButton] - shown when the privacy config is enabled.
 * 3. [CtaButton] - shown when the CTA config is enabled.
 * 4. [StoreOverlay] - shown when the store config is enabled, a promoted app exists and the
 *    state is not loading.
 * 5. [CloseButton] - always drawn last, driven by [FullscreenSceneViewModel.closeCountdown].
 *
 * Click callbacks are forwarded to the [FullscreenSceneViewModel].
 */
@Composable
internal fun BoxScope.FullscreenAdSceneControls(
    model: FullscreenSceneViewModel,
    state: FullscreenAdSceneUiState<*>,
) {
    // Returning before any composable is emitted removes every control, the close button included,
    // while the flag is false.
    if (!state.areControlsVisible) return
    val config = state.asset.config
    val promotedApp = state.promotedApp

    // The effective close config, not config's own close settings, drives both the close click
    // behaviour and the close button.
    val effectiveCloseConfig = state.effectiveCloseConfig
    val overlay = state.bubbleOverlayState
    // Both conditions are needed: a visible overlay state without a promoted app draws nothing.
    if (overlay is BubbleOverlayState.Visible && promotedApp != null) {
        BubbleOverlay(
            position = overlay.position,
            app = promotedApp,
            config = config.bubbleOverlayConfig,
            text = config.ctaConfig.text,
            // Remembered per view model so the callbacks stay stable across recompositions.
            onClick = remember(model) { { model.onClickThrough(AdnClickElement.BubbleOverlay) } },
            onHide = remember(model) { { model.hideBubbleOverlay() } },
        )
    }

    if (config.privacyConfig.enabled) {
        val privacyPolicyClicked = remember(model) { { model.onPrivacyPolicyClicked() } }
        val privacyConfig = config.privacyConfig
        PrivacyButton(config = privacyConfig, onClick = privacyPolicyClicked)
    }

    if (config.ctaConfig.enabled) {
        // Keyed only on model, so the lambda is reused across recompositions even as the config
        // changes; the click element is fixed.
        val ctaClick = remember(model) { { model.onClickThrough(AdnClickElement.Cta) } }
        val ctaConfig = config.ctaConfig
        CtaButton(config = ctaConfig, promotedApp = promotedApp, onClick = ctaClick)
    }

    // The store overlay waits for loading to finish, so its delay presumably starts only once
    // content is ready; CtaButton, by contrast, is drawn even with a null promoted app.
    if (config.storeConfig.enabled && promotedApp != null && !state.isLoading()) {
        val storeClick = remember(model) { { model.onClickThrough(AdnClickElement.StoreOverlay) } }
        val storeDelay = config.storeConfig.delay
        val storeDismissable = config.storeConfig.dismissable
        val ctaConfig = config.ctaConfig
        StoreOverlay(
            delay = storeDelay,
            isDismissable = storeDismissable,
            onStoreClick = storeClick,
            promotedApp = promotedApp,
            ctaConfig = ctaConfig,
        )
    }

    // Read from the view model rather than the ui state, so the countdown can advance
    // independently of state updates.
    val closeCountdown = model.closeCountdown

    // Remembered per close config and view model; the close type decides whether the click
    // opens the store or closes the ad.
    val onCloseClick =
        remember(effectiveCloseConfig, model) {
            {
                // Read inside the lambda, but the remember key includes the config, so a new close
                // type yields a new lambda.
                when (effectiveCloseConfig.type) {
                    // A go-to-store close button acts as a store click-through.
                    CloseButtonType.GoToStore -> {
                        model.onClickThrough(AdnClickElement.GoToStore)
                    }
                    // Every other type closes the ad without forcing.
                    else -> model.onClose(false)
                }
            }
        }
    val closeIcon = state.effectiveCloseIcon
    // This callback is distinct from onCloseClick: the icon always reports a Close click-through,
    // whatever the close type.
    val closeClick = remember(model) { { model.onClickThrough(AdnClickElement.Close) } }
    // Drawn last so it sits above the other controls.
    CloseButton(
        countdown = closeCountdown,
        config = effectiveCloseConfig,
        onCloseClick = onCloseClick,
        icon = closeIcon,
        onCloseIconClick = closeClick,
        closeIconContentDescription = state.closeButtonContentDescription,
    )
}
