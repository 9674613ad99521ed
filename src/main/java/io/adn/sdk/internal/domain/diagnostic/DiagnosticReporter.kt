package io.adn.sdk.internal.domain.diagnostic

import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Accumulates diagnostic event information during the ad loading lifecycle.
 *
 * Centralises tracking of diagnostic events across use cases.
 */
internal interface DiagnosticReporter {

    /**
     *  Handle tracking of diagnostic events.
     *
     * @param diagnosticEventBuilder The template that is being used to fill out values that are common across events for one tracking session.
     * @param updateBlock Any overriding event-specific field update logic.
     */
    fun reportStart(
        diagnosticEventBuilder: DiagnosticEventBuilder,
        updateBlock: DiagnosticEventBuilder.() -> Unit = {},
    )

    /**
     * Same contract as reportStart: updateBlock applies event-specific overrides on top of the
     * shared builder values.
     */
    fun reportSuccess(
        diagnosticEventBuilder: DiagnosticEventBuilder,
        updateBlock: DiagnosticEventBuilder.() -> Unit = {},
    )

    /**
     * Takes no update block; failure details come from the given exception.
     */
    fun reportFailure(
        diagnosticEventBuilder: DiagnosticEventBuilder,
        exception: AdException,
    )

    /**
     * For events outside the start, success and failure sequence; updateBlock overrides fields as
     * in the other report methods.
     */
    fun reportEvent(
        diagnosticEventBuilder: DiagnosticEventBuilder,
        updateBlock: DiagnosticEventBuilder.() -> Unit = {},
    )

    /**
     * Set the show started event date field.
     */
    fun updateShowStartedDate()

    /**
     * Set the expected scene count for use as values on diagnostic events.
     *
     * @param sceneCount The number of scenes that will be trying to load.
     */
    fun updateExpectedSceneCount(sceneCount: Int)

    /**
     * Set the ad placement for use as values on diagnostic events.
     *
     * @param adPlacement The ad placement that is associated with the ad loading lifecycle.
     */
    fun updateAdPlacement(adPlacement: AdnAdPlacement)

    /**
     * Set the bid info for use as values on diagnostic events.
     *
     * @param response The retrieved [BidResponse].
     */
    fun updateBidInfo(response: BidResponse)
}
