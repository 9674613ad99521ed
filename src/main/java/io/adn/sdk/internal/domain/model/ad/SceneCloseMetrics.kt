/*
 * Holds what is measured when a scene closes: its timings, close type, interaction counts and
 * durations; the game-related fields and detected framework default to false or null, so callers
 * can leave them out.
 */
package io.adn.sdk.internal.domain.model.ad

internal data class SceneCloseMetrics(
    val assetId: String?,
    val assetType: String,
    val showDuration: Double?,
    val timeToClose: Double?,
    val closeType: SceneCloseType,
    val redirectionsDurations: List<Double>,
    val backgroundDurations: List<Double>,
    val tapCount: Int,
    val swipeCount: Int,
    val ctaClickCount: Int,
    val swipeDuration: Double?,
    val isSkipped: Boolean,
    val gameStarted: Boolean = false,
    val wonGame: Boolean? = null,
    val timeToStart: Double? = null,
    val detectedFramework: String? = null,
)
