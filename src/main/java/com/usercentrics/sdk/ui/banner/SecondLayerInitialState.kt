package com.usercentrics.sdk.ui.banner

import com.usercentrics.sdk.models.settings.PredefinedUIDecision

/**
 * What the second layer starts with; null values keep the current consents.
 */
internal data class SecondLayerInitialState(
    val ccpaToggleValue: Boolean?,
    val tabIndex: Int?,
    val decisions: List<PredefinedUIDecision>?
)
