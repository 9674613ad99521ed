/*
 * Holds what diagnostic reporting needs: the event sent to the collector, a mutable per-reporter
 * cache of shared values, and a report state. Each event gets its own random id and a UTC creation
 * time when it is built.
 */
package io.adn.sdk.internal.domain.model.analytics

import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.internal.domain.model.ad.BidExtra
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * One diagnostic event as the collector receives it.
 */
internal data class DiagnosticEvent(
    val name: String,
    val sdkSessionId: String?,
    val sdkInitDate: String?,
    val extraInitDebug: String?,
    val adPlacement: String?,
    val bidId: String?,
    val campaignId: String?,
    val tags: Map<String, Any?>,
    val id: String = randomUUID(),
    val creationDate: String = utcNow(),
)

/**
 * Values shared by every event of one reporter.
 */
internal class DiagnosticAdCache {
    /**
     * Every field starts null and can be reassigned.
     */
    var bidExtra: BidExtra? = null
    var initStartDate: String? = null
    var sessionId: String? = null
    var extraInitDebug: String? = null
    var adPlacement: AdnAdPlacement? = null
    var showStartDate: String? = null
    var expectedSceneCount: Int? = null
}

internal enum class DiagnosticReportState {
    None,
    Start,
    End,
}
