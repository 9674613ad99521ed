/*
 * Tracks SDK analytics session state (install date, app-open and session counters, previous open
 * date) in SharedPreferences, mirrored in an in-memory SdkSessionCache loaded once at
 * construction. Each instance fixes one app-open id and date when created, while session id and
 * start time are replaced by startNewSession. handleAppForeground calls startNewSession after a
 * background stay longer than the configured inactivity threshold. Each write updates the cache
 * and then prefs inside runCatching, so failures are swallowed and nothing is thrown.
 */
package io.adn.sdk.internal.data.repository

import android.content.SharedPreferences
import androidx.core.content.edit
import io.adn.sdk.internal.common.utils.durationSecond
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.common.utils.utcDate
import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.internal.data.api.local.SharedPreferencesDataSource
import io.adn.sdk.internal.domain.model.analytics.SessionContext
import io.adn.sdk.internal.domain.repository.SdkConfigRepository
import io.adn.sdk.internal.domain.repository.SdkSessionRepository
import java.util.Date

internal class SdkSessionRepositoryImpl(
    dataSource: SharedPreferencesDataSource,
    private val sdkConfigRepository: SdkConfigRepository
) : SdkSessionRepository {

    private val prefs: SharedPreferences = dataSource.sharedPreferences

    private val cache = SdkSessionCache(
        prefs.getString(KEY_INSTALL_DATE, null),
        prefs.getInt(KEY_APP_OPEN_COUNT, 0),
        prefs.getInt(KEY_SESSION_COUNT, 0),
        prefs.getString(KEY_LAST_APP_OPEN_DATE, null)
    )

    private var sessionStartMillis: Long = System.currentTimeMillis()

    override var sessionId: String = randomUUID()
        private set

    override val appOpenId: String = randomUUID()
    override val appOpenDate: String = utcNow()

    override val previousSessionStartDate: String?
        get() = cache.lastAppOpenDate

    /**
     * Until initializeInstallDateIfNeeded stores a date, this falls back to the current instance's
     * open date.
     */
    override val installDate: String
        get() = cache.installDate ?: appOpenDate

    override val appOpenCount: Int
        get() = cache.appOpenCount

    override val sessionCount: Int
        get() = cache.sessionCount

    override val sessionStartDate: String
        get() = utcDate(Date(sessionStartMillis))

    override val sessionDuration: Int
        get() = durationSecond(sessionStartMillis).toInt()

    override val currentSessionContext: SessionContext
        get() = SessionContext(
            sessionId,
            cache.sessionCount,
            sessionStartDate
        )

    private var appBackgroundDate: Long? = null

    override fun handleAppBackground() {
        appBackgroundDate = System.currentTimeMillis()
    }

    override fun handleAppForeground() {
        // A foreground with no recorded background time gives a gap of 0, so no new session
        // starts.
        val timeInBackground = appBackgroundDate?.let {
            System.currentTimeMillis() - it
        } ?: 0L

        // A config of 30 seconds gives 30000 ms, so a 45 s background starts a new session but a
        // gap of exactly 30000 ms does not.
        val inactivityThresholdMs = sdkConfigRepository.initConfig.sessionInactivityDurationSeconds * 1000L

        if (timeInBackground > inactivityThresholdMs) {
            startNewSession()
        }

        appBackgroundDate = null
    }

    override fun startNewSession() {
        sessionStartMillis = System.currentTimeMillis()
        sessionId = randomUUID()
        incrementSessionCount()
    }

    private fun incrementSessionCount() {
        runCatching {
            cache.sessionCount += 1
            prefs.edit {
                putInt(KEY_SESSION_COUNT, cache.sessionCount)
            }
        }
    }

    override fun handleAppStart() {
        runCatching {
            // Reads the date left by the previous launch before overwriting it with this launch's
            // date, so previousSessionStartDate reports the prior open; a second call in the same
            // instance would make it equal to appOpenDate.
            cache.lastAppOpenDate = prefs.getString(KEY_LAST_APP_OPEN_DATE, null)
            prefs.edit { putString(KEY_LAST_APP_OPEN_DATE, appOpenDate) }
        }
    }

    override fun incrementAppOpenCount() {
        runCatching {
            cache.appOpenCount += 1
            prefs.edit { putInt(KEY_APP_OPEN_COUNT, cache.appOpenCount) }
        }
    }

    override fun initializeInstallDateIfNeeded() {
        runCatching {
            // Only the first call that finds no stored date writes one, and later calls keep the
            // original.
            if (cache.installDate == null) {
                cache.installDate = appOpenDate
                prefs.edit { putString(KEY_INSTALL_DATE, appOpenDate) }
            }
        }
    }
}

private const val KEY_INSTALL_DATE = "sdk_install_time"

private const val KEY_APP_OPEN_COUNT = "sdk_app_open_count"

private const val KEY_SESSION_COUNT = "sdk_session_count"

/**
 * Despite the key's name, it holds the last app-open date written by handleAppStart.
 */
private const val KEY_LAST_APP_OPEN_DATE = "sdk_session_start_date"
