/*
 * Models the links that fullscreen and native ads open on a click, with the data sent to click
 * trackers. A link is valid when analyzeUrl judges its URL openable.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.common.utils.analyzeUrl

internal sealed interface AdLink {
    /**
     * May be null; a null URL still goes through analyzeUrl in isValid.
     */
    val url: String?
    val clickTrackers: List<String>

    data class Fullscreen(
        override val url: String?,
        override val clickTrackers: List<String> = emptyList(),
    ) : AdLink

    /**
     * Adds the post-click trackers and the in-app browser choice, which default to empty and off.
     */
    data class Native(
        override val url: String?,
        override val clickTrackers: List<String> = emptyList(),
        val postClickTrackers: List<String> = emptyList(),
        val shouldOpenInAppBrowser: Boolean = false,
    ) : AdLink
}

/** A link a click can open. */
internal fun AdLink.isValid(): Boolean = url.analyzeUrl().isLinkOpenable

/** What a click carries to the click trackers. */
internal data class ClickData(
    val sceneId: String?,
    val sceneAnalyticsType: String,
    val clickedElement: String,
    val x: Int?,
    val y: Int?,
    val isAutoClick: Boolean,
    val showTimeMs: Long?,
)

/** How a native click is tracked. */
internal data class ClickTrackingData(
    val clickElement: String,
    val useReversedPortalClick: Boolean,
    val filterPostClickTrackers: Boolean,
)
