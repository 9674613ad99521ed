/*
 * Keeps one persistent script file per config and treats it as fresh only while the stored MD5 of
 * the URL it came from matches the requested URL. getStaleScript returns any existing copy
 * whatever its URL. store copies a download to a temp file, renames it into place and only then
 * records the URL hash.
 */
package io.adn.sdk.internal.data.repository

import android.content.SharedPreferences
import androidx.core.content.edit
import io.adn.sdk.internal.common.utils.toMD5
import io.adn.sdk.internal.data.api.local.SharedPreferencesDataSource
import io.adn.sdk.internal.domain.repository.StorageRepository
import java.io.File

internal class UrlChangeScriptCacheStrategy(
    private val storageRepository: StorageRepository,
    sharedPreferencesDataSource: SharedPreferencesDataSource,
    private val config: ScriptCacheConfig
) : ScriptCacheStrategy {

    private val preferences: SharedPreferences = sharedPreferencesDataSource.sharedPreferences

    override fun getFreshScript(url: String): File? {
        val file = scriptFile() ?: return null
        if (!file.exists()) return null

        val storedMd5 = preferences.getString(config.urlMd5PrefsKey, null)
        val currentMd5 = url.toMD5()
        return if (storedMd5 == currentMd5) file else null
    }

    override fun getStaleScript(): File? {
        val file = scriptFile() ?: return null
        return if (file.exists()) file else null
    }

    override fun store(url: String, downloaded: File): File {
        val targetFile = scriptFile() ?: return downloaded
        val tempFile = File(targetFile.parentFile, "${config.fileName}.tmp")

        downloaded.copyTo(tempFile, overwrite = true)

        val renamed = tempFile.renameTo(targetFile)
        // On a failed rename the temp copy is removed and the download is returned with the stored
        // hash unchanged, so getFreshScript keeps its earlier answer.
        if (!renamed) {
            tempFile.delete()
            return downloaded
        }

        // The hash is written only after the file is in place, so it never names a file that
        // failed to install.
        preferences.edit {
            putString(config.urlMd5PrefsKey, url.toMD5())
        }

        return targetFile
    }

    private fun scriptFile(): File? {
        return storageRepository.getPersistentScriptFile(config.fileName)
    }
}
