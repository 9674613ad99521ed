/*
 * Holds the SDK settings: a required integration key, optional identifiers and a polling interval.
 */
package co.gartelor.link.api

import co.gartelor.internal.Platform

data class Config(
  val integrationKey: String,
  val gaid: String? = null,
  val asid: String? = null,
  val oaid: String? = null,
  val adid: String? = null,
  val afid: String? = null,
  val accountId: String? = null,
  val notificationsPollingIntervalSec: Int = 30
) {
  /**
   * Defaults to ANDROID and is declared in the body, so equals and copy ignore it.
   */
  internal var sdkPlatform: Platform = Platform.ANDROID
}
