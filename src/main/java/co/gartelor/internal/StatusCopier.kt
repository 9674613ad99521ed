/*
 * Returns a copy of the preferences with linkingStrategy taken from the remote config.
 */
package co.gartelor.internal

internal class StatusCopier(private val source: RemoteConfigResponse) : (SdkPreferences) -> SdkPreferences {
  override operator fun invoke(it: SdkPreferences): SdkPreferences  = it.copy(linkingStrategy = source.linkingStrategy)
}
