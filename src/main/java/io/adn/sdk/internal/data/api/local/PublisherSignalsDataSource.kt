package io.adn.sdk.internal.data.api.local

/**
 * In-memory store of publisher-supplied signal values (they are never persisted).
 * Values from every setSignals call are merged into a single map.
 */
internal class PublisherSignalsDataSource {

  /**
   * Kept separate from the merged map and not touched by setSignals.
   */
  var signalsContext: String? = null

  var signalsJson: String? = null

  private val signalsMap = mutableMapOf<String, Any>()

  fun setSignals(signals: Map<String, Any>) {
    // Later calls overwrite values for keys already present; keys are never removed.
    this.signalsMap.putAll(signals)
  }

  // Publisher-supplied signals merged from all setSignals calls.
  fun signalsMap(): Map<String, Any> = this.signalsMap
}
