/*
 * Builds diagnostic analytics events, with one builder subclass per tracked operation. Each
 * subclass seeds its own tags in init, and callers then add more tags or shared context through
 * the update and enrich methods before building. buildStart records a start timestamp, and
 * buildSuccess and buildFailure later turn it into a "duration" tag. Session, placement and bid
 * context is copied in from a DiagnosticAdCache by updateData and attached to every event built
 * afterwards. Each build takes a snapshot of the tags, so later mutations do not alter events that
 * were already built.
 */
package io.adn.sdk.internal.domain.model.analytics

import io.adn.sdk.internal.common.utils.durationSecond
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.AdJsonParseException
import io.adn.sdk.internal.domain.model.ad.DismissOrigin
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.assetUrl
import io.adn.sdk.internal.domain.model.ad.creativeAnalyticsType
import io.adn.sdk.internal.domain.model.ad.deliveryAnalyticsMode
import io.adn.sdk.internal.domain.model.ad.isAssetCached
import io.adn.sdk.internal.domain.model.config.TcfMode
import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.publisher.AdnClickElement

/**
 * eventType gives the base event name; the start, success and failure variants append a suffix to
 * it.
 */
internal sealed class DiagnosticEventBuilder(private val eventType: DiagnosticEventType) {
  /**
   * These private context fields are set only by updateData and stay null until it runs; every
   * built event carries their current values.
   */
  private var bidId: String? = null
  private var campaignId: String? = null
  private var extraInitDebug: String? = null
  private var sdkInitDate: String? = null
  private var sdkSessionId: String? = null
  /**
   * Protected so that NativeAdShow.resetState can clear it; it is otherwise set only by
   * buildStart.
   */
  protected var startTime: Long? = null
  protected var adPlacement: String? = null
  /**
   * Accumulates across calls; subclass init blocks seed it, and update methods overwrite entries
   * by key.
   */
  protected val tags: MutableMap<String, Any?> = mutableMapOf()

  /**
   * Public and mutable; this file only resets it to None, in NativeAdShow.resetState.
   */
  var reportState: DiagnosticReportState = DiagnosticReportState.None

  private fun build(name: String, tags: Map<String, Any?>) = DiagnosticEvent(
    name = name,
    sdkSessionId = sdkSessionId,
    sdkInitDate = sdkInitDate,
    extraInitDebug = extraInitDebug,
    adPlacement = adPlacement,
    bidId = bidId,
    campaignId = campaignId,
    tags = tags
  )

  /**
   * Null when buildStart has not run or its timestamp was cleared, so the "duration" key is still
   * present but holds null.
   */
  private fun duration(): Double? = startTime?.let { durationSecond(it) }

  /**
   * An extension function so that it can write into either the builder's own tags or a temporary
   * map; "debug_data" is added only for JSON parse failures.
   */
  internal fun MutableMap<String, Any?>.putTagsError(exception: AdException) {
    put("error_name", exception.error.toDiagnosticError())
    put("error_description", exception.message)

    (exception as? AdJsonParseException)?.let {
      put("debug_data", it.payload)
    }
  }

  /**
   * For example, AdShow with "failure" gives "ad_show_failure".
   */
  private fun name(eventType: DiagnosticEventType, suffix: String) =
    "${eventType.value}_$suffix"

  /**
   * A plain event uses the bare name, for example "tracker_send", and has no duration tag.
   */
  fun build(): DiagnosticEvent = build(eventType.value, tags.toMap())

  /**
   * The tags are copied first, so "duration" and the error keys replace any same-named tags, such
   * as an "error_name" set by updateRenderingState; the builder's own tags are left untouched.
   */
  fun buildFailure(exception: AdException): DiagnosticEvent {
    return build(
      name(eventType, "failure"),
      buildMap {
        putAll(tags)
        put("duration", duration())
        putTagsError(exception)
      }
    )
  }

  /**
   * Must be called before success or failure for their duration to be non-null; calling it again
   * restarts the timer.
   */
  fun buildStart(): DiagnosticEvent {
    startTime = System.currentTimeMillis()
    return build(name(eventType, "start"), tags.toMap())
  }

  fun buildSuccess(): DiagnosticEvent = build(
    name(eventType, "success"),
    buildMap {
      putAll(tags)
      put("duration", duration())
    }
  )

  /**
   * Bid and campaign ids change only when bidExtra is non-null, so earlier values survive
   * otherwise; the other fields are overwritten even with null. The two tag entries then appear in
   * every later event.
   */
  fun updateData(diagnosticAdCache: DiagnosticAdCache) {
    diagnosticAdCache.bidExtra?.let {
      bidId = it.bidId
      campaignId = it.campaignId
    }
    sdkInitDate = diagnosticAdCache.initStartDate
    sdkSessionId = diagnosticAdCache.sessionId
    extraInitDebug = diagnosticAdCache.extraInitDebug
    adPlacement = diagnosticAdCache.adPlacement?.value
    tags["show_started"] = diagnosticAdCache.showStartDate
    tags["scene_expected_count"] = diagnosticAdCache.expectedSceneCount
  }

  /**
   * A null state leaves any earlier "thermal_state" tag in place.
   */
  fun enrichWithThermalState(thermalState: Int?) {
    thermalState?.let { tags["thermal_state"] = it }
  }

  class InitApiCall : DiagnosticEventBuilder(DiagnosticEventType.InitApiCall)

  class OmidScriptDownload(fileUrl: String) :
    DiagnosticEventBuilder(DiagnosticEventType.OmidScriptDownload) {
    init {
      tags["file_url"] = fileUrl
    }
  }

  class PlayableTrackingScriptDownload(fileUrl: String) :
    DiagnosticEventBuilder(DiagnosticEventType.PlayableTrackingScriptDownload) {
    init {
      tags["file_url"] = fileUrl
    }
  }

  class OmidSession(sceneType: String) :
    DiagnosticEventBuilder(DiagnosticEventType.OmidSession) {
    init {
      tags["scene_type"] = sceneType
    }
  }

  class OmidSdkInit : DiagnosticEventBuilder(DiagnosticEventType.OmidInit)

  class PrivacyInit : DiagnosticEventBuilder(DiagnosticEventType.PrivacyInit) {
    fun updatePrivacyProprieties(tcfMode: TcfMode, privacyInfo: PrivacyInfo) {
      tags["tcf_mode"] = tcfMode.key
      tags["tcf_purpose_consents"] = privacyInfo.tcfPurposeConsents
      tags["us_privacy_string"] = privacyInfo.gppString
      tags["gdpr_consent"] = privacyInfo.hasUserConsent
      tags["do_not_sell"] = privacyInfo.doNotSell
    }
  }

  class AdLoading : DiagnosticEventBuilder(DiagnosticEventType.AdLoading) {
    fun updateIsCachedProperty(isCached: Boolean?) {
      tags["is_cached"] = isCached
    }
  }

  class PublisherSignalsStream :
    DiagnosticEventBuilder(DiagnosticEventType.PublisherSignalsStream)

  class AdRequest : DiagnosticEventBuilder(DiagnosticEventType.AdRequest)

  class TokenGeneration : DiagnosticEventBuilder(DiagnosticEventType.AdTokenGeneration)

  /**
   * The shared scene tag set used by the fullscreen click, loading, show and skipped builders.
   */
  internal fun diagnosticInfo(scene: FullscreenAdScene) = mapOf(
    "scene_index" to scene.index,
    "asset_id" to scene.id,
    "asset_url" to scene.assetUrl(),
    "scene_type" to scene.creativeAnalyticsType(),
    "delivery_mode" to scene.deliveryAnalyticsMode(),
  )

  /**
   * When the asset is null, every value except "scene_index" is null; "scene_index" is always 0.
   * Unlike the scene variant, this also reports "is_cached".
   */
  internal fun diagnosticInfo(asset: NativeAdAsset.Media?) = mapOf(
    "scene_index" to 0,
    "asset_id" to asset?.id,
    "asset_url" to asset?.url,
    "scene_type" to asset?.creativeAnalyticsType(),
    "delivery_mode" to asset?.deliveryAnalyticsMode(),
    "is_cached" to asset?.isAssetCached(),
  )

  internal fun diagnosticInfo(ad: NativeAdEntity) = diagnosticInfo(asset = ad.mainMedia)

  class FullscreenAdShow(ad: FullscreenAdEntity) :
    DiagnosticEventBuilder(DiagnosticEventType.AdShow) {
    init {
      tags["delivery_mode"] = ad.deliveryAnalyticsMode()
    }

    fun updateCloseSourceProperty(closeOrigin: DismissOrigin) {
      tags["source"] = when (closeOrigin) {
        DismissOrigin.System -> "system"
        DismissOrigin.User -> "user"
      }
    }
  }

  class NativeAdShow(mainAsset: NativeAdAsset.Media) :
    DiagnosticEventBuilder(DiagnosticEventType.AdShow) {
    /**
     * Positions accumulate in order; the tag is rewritten each time, so positions 1.5 then 3.0
     * give "1.5|3.0".
     */
    private val bufferingPositionsSec: MutableList<Double> = mutableListOf()

    init {
      tags.putAll(diagnosticInfo(asset = mainAsset))
    }

    fun updateBufferingPosition(positionSec: Double) {
      bufferingPositionsSec += positionSec

      tags["buffering_positions"] = bufferingPositionsSec.joinToString("|")
    }

    /**
     * Lets the same builder be reused for a new show: the timer, report state and buffering data
     * are cleared, while the tags set in init remain.
     */
    fun resetState() {
      reportState = DiagnosticReportState.None
      startTime = null

      bufferingPositionsSec.clear()
      tags.remove("buffering_positions")
    }
  }

  class NativeAdDestroyed(val ad: NativeAdEntity) :
    DiagnosticEventBuilder(DiagnosticEventType.AdDestroyed) {
    init {
      tags.putAll(diagnosticInfo(ad))
    }
  }

  class NativeAdReadyForInteraction(val ad: NativeAdEntity) :
    DiagnosticEventBuilder(DiagnosticEventType.AdReadyForInteraction) {
    init {
      tags.putAll(diagnosticInfo(ad))
    }
  }

  class FullscreenAdClick(scene: FullscreenAdScene) :
    DiagnosticEventBuilder(DiagnosticEventType.AdClick) {
    init {
      tags.putAll(diagnosticInfo(scene))
      tags["source"] = "user"
    }

    fun updateProperties(element: AdnClickElement, isClickthrough: Boolean) {
      tags.apply {
        put("element_id", element.key)
        put("is_clickthrough", isClickthrough)
      }
    }
  }

  class NativeAdClick(
    val ad: NativeAdEntity
  ) : DiagnosticEventBuilder(DiagnosticEventType.AdClick) {
    init {
      tags.putAll(diagnosticInfo(ad))
      // A native click is always reported as a clickthrough, whereas the fullscreen builder takes
      // the flag from its caller.
      tags["is_clickthrough"] = true
      tags["source"] = "user"
    }

    fun updateElementIdProperty(element: AdnClickElement) {
      tags["element_id"] = element.key
    }
  }

  class FullscreenSceneLoading(scene: FullscreenAdScene) :
    DiagnosticEventBuilder(DiagnosticEventType.SceneLoading) {
    init {
      tags.putAll(diagnosticInfo(scene))
    }

    fun updateIsCachedProperty(asset: SceneAsset) {
      // Any asset type other than Image, Video or file-based Html reports null.
      tags["is_cached"] = when (asset) {
        is SceneAsset.Image -> asset.resource.fromCache
        is SceneAsset.Video -> asset.resource.fromCache
        is SceneAsset.Html.FileBased -> asset.resource.fromCache
        else -> null
      }
    }
  }

  class FullscreenSceneShow(scene: FullscreenAdScene) :
    DiagnosticEventBuilder(DiagnosticEventType.SceneShow) {
    private val bufferingPositionsSec: MutableList<Double> = mutableListOf()

    init {
      tags.putAll(diagnosticInfo(scene))
    }
    fun updateAutoCloseProperty(isAutoClosed: Boolean) {
      tags["auto_closed"] = isAutoClosed
    }

    fun updateBufferingPosition(positionSec: Double) {
      bufferingPositionsSec += positionSec

      tags["buffering_positions"] = bufferingPositionsSec.joinToString("|")
    }
  }

  class FullscreenSceneSkipped(scene: FullscreenAdScene) :
    DiagnosticEventBuilder(DiagnosticEventType.SceneSkipped) {
    init {
      tags.putAll(diagnosticInfo(scene))
    }

    /**
     * A Failure adds the full error tags, while a Progress sets only error_name to AssetNotReady;
     * the tags persist, so a later call with another state does not remove keys written earlier.
     */
    fun updateRenderingState(state: RenderingState) {
      when (state) {
        is RenderingState.Failure -> tags.putTagsError(state.exception)

        is RenderingState.Progress -> tags["error_name"] = AdError.AssetNotReady.toDiagnosticError()

        else -> Unit
      }
    }
  }

  class TrackerSend(trackerUrl: String) :
    DiagnosticEventBuilder(DiagnosticEventType.TrackerSend) {
    init {
      tags["tracker_url"] = trackerUrl
    }
  }
}
