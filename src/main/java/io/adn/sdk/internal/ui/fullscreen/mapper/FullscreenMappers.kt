package io.adn.sdk.internal.ui.fullscreen.mapper

import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.publisher.AdnClickElement

/** The scene-close tracker macros; absent values are empty. */
internal fun SceneCloseMetrics.buildSceneCloseMacros(): Map<String, String> = mapOf(
    "ASSET_ID" to assetId.orEmpty(),
    "ASSET_TYPE" to assetType,
    "SHOW_DURATION" to showDuration?.toString().orEmpty(),
    "TIME_TO_CLOSE" to timeToClose?.toString().orEmpty(),
    "CLOSE_TYPE" to closeType.name.lowercase(),
    "REDIRECTION_DURATIONS" to redirectionsDurations.joinToString("|"),
    "BACKGROUND_DURATIONS" to backgroundDurations.joinToString("|"),
    "TAP_COUNT" to tapCount.toString(),
    "SWIPE_COUNT" to swipeCount.toString(),
    "CTA_CLICK_COUNT" to ctaClickCount.toString(),
    "SWIPE_DURATION" to swipeDuration?.toString().orEmpty(),
    "IS_SKIPPED" to isSkipped.toString(),
    "GAME_STARTED" to gameStarted.toString(),
    "WON_GAME" to wonGame?.toString().orEmpty(),
    "TIME_TO_START" to timeToStart?.toString().orEmpty(),
    "FRAMEWORK" to detectedFramework.orEmpty(),
)

internal fun mapToClickData(
    sceneId: String?,
    sceneAnalyticsType: String,
    clickedElement: AdnClickElement,
    clickPosition: ClickPosition?,
    isAutoClick: Boolean,
    showTimeMs: Long?,
): ClickData = ClickData(sceneId, sceneAnalyticsType, clickedElement.key, clickPosition?.x, clickPosition?.y, isAutoClick, showTimeMs)
