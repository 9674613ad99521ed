package io.adn.sdk.internal.data.api.local

import android.content.SharedPreferences
import io.adn.sdk.internal.data.dto.RemoteInitConfigResponse
import io.adn.sdk.internal.domain.model.config.RemoteInitConfig
import kotlinx.serialization.json.Json

/**
 * Data source responsible for caching the remote initialization configuration.
 * It uses SharedPreferences to persist the config payload as a JSON string.
 */
internal class RemoteInitConfigCacheDataSource(
  sharedPreferencesDataSource: SharedPreferencesDataSource,
  private val json: Json,
) {

  private val preferences: SharedPreferences =
    sharedPreferencesDataSource.sharedPreferences

  // Returns null when the stored payload cannot be decoded.
  private fun decode(raw: String): RemoteInitConfigResponse? =
    runCatching { this.json.decodeFromString<RemoteInitConfigResponse>(raw) }
      .getOrNull()

  /**
   * Returns null when nothing was saved or the stored JSON no longer decodes, so callers fall back
   * to defaults.
   */
  fun getCachedConfig(): RemoteInitConfig? =
    this.preferences.getString("sdk_remote_init_config_json", null)?.let { raw ->
      this.decode(raw)?.mapToRemoteInitConfig()
    }

  fun save(response: RemoteInitConfigResponse) {
    val editor = preferences.edit()
    // Reuses the key read by getCachedConfig; renaming one without the other loses the cache.
    editor.putString("sdk_remote_init_config_json", json.encodeToString(response))
    // apply writes asynchronously, so a crash right after may drop the saved payload.
    editor.apply()
  }
}
