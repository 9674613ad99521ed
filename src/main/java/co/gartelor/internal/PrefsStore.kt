package co.gartelor.internal

import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

/**
 * File-backed settings store: the settings are kept as a single JSON document.
 * On first load, a legacy key/value settings file is migrated (if present and
 * readable) and then deleted.
 */
internal class PrefsStore(
    private val settingsFile: File,
    private val legacyFile: File,
) {
    /**
     * Serializes getSettings and updateSettings against each other; loadSettings and saveSettings
     * run without it.
     */
    private val mutex = Mutex()
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Volatile so a cache written by one thread is seen by readers on other threads.
     */
    @Volatile
    private var cachedSettings: SdkPreferences? = null

    /**
     * Synchronous settings read: returns the cached settings, loading them from disk (or
     * migrating the legacy file) on first use. Does not take the store mutex.
     */
    fun loadSettings(): SdkPreferences {
        // Once cached, disk is never read again, so outside edits to the file go unseen.
        cachedSettings?.let { return it }

        val stored = if (settingsFile.exists()) {
            // A corrupt or unparsable settings file counts as missing and falls through to the
            // legacy import or defaults.
            try {
                json.decodeFromString(SdkPreferences.serializer(), settingsFile.readText())
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        val resolved = stored ?: run {
            // No usable settings file. Import the legacy key/value file if present, then fall
            // back to defaults. An unreadable legacy file is ignored and defaults are used.
            val legacy = if (legacyFile.exists()) {
                try {
                    ProtoMapDecoder.decodeMap(legacyFile.readBytes())
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
            val legacyMigrated = if (legacy != null) {
                // Each legacy value of the wrong type or absent gets its default, so a partial
                // legacy file still migrates.
                val migrated = SdkPreferences(
                    isLimitAdTracking = legacy["is_limit_ad_tracking"] as? Boolean ?: false,
                    notificationPollingEnabled = legacy["notification_polling_enabled"] as? Boolean ?: true,
                    lastAccountId = legacy["last_account_id"] as? String ?: "",
                    endpointsBaseUrl = legacy["endpoints_base_url"] as? String
                        ?: SdkPreferences().endpointsBaseUrl,
                    apiVersion = legacy["api_version"] as? String ?: "v1",
                    linkingStrategy = legacy["linking_strategy"] as? String
                        ?: "system_browser",
                )
                // The migrated settings are saved before the legacy file is deleted, so a failed
                // write leaves the legacy data for the next load.
                saveSettings(migrated)
                legacyFile.delete()
                migrated
            } else {
                null
            }
            legacyMigrated ?: SdkPreferences()
        }

        cachedSettings = resolved
        return resolved
    }

    suspend fun getSettings(): SdkPreferences =
        mutex.withLock {
            return loadSettings()
        }

    /**
     * Atomic read-modify-write of settings under the store mutex.
     */
    suspend fun updateSettings(transform: (SdkPreferences) -> SdkPreferences): SdkPreferences {
        return mutex.withLock {
            // loadSettings is reentrant-safe here because it takes no lock itself.
            val updated = transform(loadSettings())
            saveSettings(updated)
            updated
        }
    }

    fun saveSettings(settings: SdkPreferences) {
        val parent = settingsFile.parentFile
        if (parent != null && !parent.exists()) {
            parent.mkdirs()
        }
        val payload = json.encodeToString(SdkPreferences.serializer(), settings)
        // Writes to a sibling temp file and renames it, so readers see the old or new document,
        // never half of one.
        val tmp = File(parent, "${settingsFile.name}.tmp")
        tmp.writeText(payload)
        // If the rename fails, falls back to a direct overwrite, which is not atomic.
        if (!tmp.renameTo(settingsFile)) {
            settingsFile.writeText(payload)
            tmp.delete()
        }
        cachedSettings = settings
    }
}
