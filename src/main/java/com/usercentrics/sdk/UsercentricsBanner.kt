package com.usercentrics.sdk

import com.usercentrics.sdk.models.settings.PredefinedUIDecision
import com.usercentrics.sdk.ui.banner.SecondLayerInitialState

/**
 * Maps the public second-layer state onto the internal one. Every service decision is carried
 * over, so the list keeps its size and order.
 */
internal fun UsercentricsSecondLayerState.toInternalState() =
    SecondLayerInitialState(
        ccpaToggleValue = ccpaOptOutToggleValue,
        tabIndex = activeTabIndex,
        decisions = serviceDecisions.map {
            PredefinedUIDecision(
                serviceId = it.serviceId,
                values = it.consentTypeValues,
            )
        },
    )

/**
 * Converts back to the public state. Null decisions become an empty list, so callers never receive
 * null serviceDecisions.
 */
internal fun SecondLayerInitialState.toPublicState() =
    UsercentricsSecondLayerState(
        serviceDecisions = decisions?.map {
            UsercentricsServiceDecision(
                serviceId = it.serviceId,
                consentTypeValues = it.values,
            )
        }.orEmpty(),
        ccpaOptOutToggleValue = ccpaToggleValue,
        activeTabIndex = tabIndex,
    )
