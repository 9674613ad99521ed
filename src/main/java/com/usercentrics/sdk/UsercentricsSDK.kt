package com.usercentrics.sdk

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.usercentrics.sdk.errors.NotReadyException
import com.usercentrics.sdk.errors.UsercentricsError
import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel
import com.usercentrics.sdk.models.settings.UsercentricsConsentType
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlin.concurrent.thread

/**
 * The consent engine. The servers' base URL is the application's meta-data BASE_URL_KEY. The
 * consents start from the settings' services (essential ones granted); a decision is stored in
 * SharedPreferences under the controller id, with the settings id and version it was made for.
 */
class UsercentricsSDK internal constructor(
    private val context: Context,
    internal val options: UsercentricsOptions
) {
    private class Loaded(
        val settings: UsercentricsSettings,
        val location: UsercentricsLocation,
        val ruleset: GeolocationRuleset?
    )

    @Serializable
    private class StoredSession(
        val settingsId: String,
        val settingsVersion: String,
        val consents: List<UsercentricsServiceConsent>,
        val vendors: Map<Int, Boolean>,
        val adTechProviders: Map<Int, Boolean>
    )

    private val main = Handler(Looper.getMainLooper())
    private val storage = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE)
    private val waiting = ArrayList<Pair<(UsercentricsReadyStatus) -> Unit, (UsercentricsError) -> Unit>>()
    private var result: Result<Loaded>? = null
    private val loaded get() = result?.getOrNull() ?: throw NotReadyException()
    private val controllerId = storage.getString(CONTROLLER_ID, null) ?: UUID.randomUUID().toString()
    private var session: StoredSession? = null
    private var consents = emptyList<UsercentricsServiceConsent>()

    internal val isReady get() = result?.isSuccess == true

    internal fun load() {
        thread(isDaemon = true) {
            val loading = runCatching {
                val location = json.decodeFromString<UsercentricsLocation>(get("/location"))
                val ruleset = options.ruleSetId.takeIf { it.isNotBlank() }?.let { id ->
                    val rules = json.decodeFromString<Map<String, GeolocationRuleset>>(get("/rulesets/$id"))
                    // The most precise rule wins: region, then country, then the rule set's default.
                    rules["${location.countryCode}-${location.regionCode}"] ?: rules[location.countryCode]
                        ?: rules[DEFAULT_RULE] ?: throw IOException("rule set $id has no rule for $location")
                }
                val settings = json.decodeFromString<UsercentricsSettings>(
                    get("/settings/" + (ruleset?.activeSettingsId ?: options.settingsId))
                )
                Loaded(settings, location, ruleset)
            }
            main.post {
                loading.onSuccess { loaded ->
                    session = storage.getString(SESSION + controllerId, null)?.let { json.decodeFromString<StoredSession>(it) }
                    consents = loaded.settings.services.map { service ->
                        val stored = session?.consents?.firstOrNull { it.templateId == service.templateId }
                        UsercentricsServiceConsent(
                            templateId = service.templateId,
                            status = service.isEssential || stored?.status == true,
                            history = stored?.history.orEmpty(),
                            type = stored?.type,
                            dataProcessor = service.dataProcessor,
                            version = service.version,
                            isEssential = service.isEssential,
                            category = service.category
                        )
                    }
                    log(UsercentricsLoggerLevel.DEBUG, "settings ${loaded.settings.settingsId} ${loaded.settings.version} loaded for ${loaded.location}")
                }.onFailure { log(UsercentricsLoggerLevel.ERROR, "loading failed: $it") }
                result = loading
                deliver()
            }
        }
    }

    internal fun whenReady(onSuccess: (UsercentricsReadyStatus) -> Unit, onFailure: (UsercentricsError) -> Unit) {
        main.post {
            waiting += onSuccess to onFailure
            deliver()
        }
    }

    private fun deliver() {
        val result = result ?: return
        val callbacks = waiting.toList()
        waiting.clear()
        for ((onSuccess, onFailure) in callbacks) {
            result.onSuccess { onSuccess(readyStatus()) }.onFailure {
                onFailure(UsercentricsError("Usercentrics could not load its settings: ${it.message ?: it}", it))
            }
        }
    }

    private fun readyStatus(): UsercentricsReadyStatus {
        val loaded = loaded
        val decided = session?.let { it.settingsId == loaded.settings.settingsId && it.settingsVersion == loaded.settings.version } == true
        return UsercentricsReadyStatus(
            shouldCollectConsent = (loaded.ruleset?.bannerRequiredAtLocation ?: true) && !decided,
            consents = consents,
            location = loaded.location,
            geolocationRuleset = loaded.ruleset
        )
    }

    fun acceptAll(consentType: UsercentricsConsentType) = decide(consentType, true) { true }

    fun denyAll(consentType: UsercentricsConsentType) = decide(consentType, false) { false }

    /**
     * Services without a decision keep their status; the TCF vendors and ad tech providers keep theirs.
     */
    fun saveDecisions(decisions: List<UserDecision>, consentType: UsercentricsConsentType) =
        decide(consentType, null) { consent -> decisions.lastOrNull { it.serviceId == consent.templateId }?.consent ?: consent.status }

    private fun decide(
        consentType: UsercentricsConsentType,
        vendorsConsent: Boolean?,
        statusOf: (UsercentricsServiceConsent) -> Boolean
    ): List<UsercentricsServiceConsent> {
        val settings = loaded.settings
        val now = System.currentTimeMillis()
        consents = consents.map {
            val status = it.isEssential || statusOf(it)
            it.copy(status = status, type = consentType, history = it.history + UsercentricsConsentHistoryEntry(status, consentType, now))
        }
        val tcf2 = settings.tcf2
        val stored = StoredSession(
            settingsId = settings.settingsId,
            settingsVersion = settings.version,
            consents = consents,
            vendors = vendorsConsent?.let { consent -> tcf2?.vendors.orEmpty().associate { it.id to consent } } ?: session?.vendors.orEmpty(),
            adTechProviders = vendorsConsent?.let { consent -> tcf2?.adTechProviders.orEmpty().associate { it.id to consent } }
                ?: session?.adTechProviders.orEmpty()
        )
        session = stored
        storage.edit()
            .putString(CONTROLLER_ID, controllerId)
            .putString(SESSION + controllerId, json.encodeToString(StoredSession.serializer(), stored))
            .apply()
        return consents
    }

    fun getConsents(): List<UsercentricsServiceConsent> = consents

    fun getControllerId(): String = controllerId

    fun getCMPData() = UsercentricsCMPData(loaded.settings, loaded.location)

    fun getTCFData(callback: (TCFData) -> Unit) {
        val vendors = loaded.settings.tcf2?.vendors.orEmpty()
        callback(TCFData(vendors.map { TCFVendor(it.id, it.name, session?.vendors?.get(it.id)) }))
    }

    fun getAdditionalConsentModeData(): AdditionalConsentModeData {
        val providers = loaded.settings.tcf2?.adTechProviders.orEmpty()
            .map { AdTechProvider(it.id, it.name, session?.adTechProviders?.get(it.id) == true) }
        return AdditionalConsentModeData("1~" + providers.filter { it.consent }.joinToString(".") { it.id.toString() }, providers)
    }

    private fun get(path: String): String {
        @Suppress("DEPRECATION")
        val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        val baseUrl = metaData?.getString(BASE_URL_KEY)
            ?: throw IOException("no $BASE_URL_KEY in the application's meta-data")
        val connection = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MILLIS
        connection.readTimeout = TIMEOUT_MILLIS
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("$path: HTTP ${connection.responseCode}")
            return connection.inputStream.bufferedReader().readText()
        } finally {
            connection.disconnect()
        }
    }

    private fun log(level: UsercentricsLoggerLevel, message: String) {
        if (level <= options.loggerLevel) Log.println(if (level == UsercentricsLoggerLevel.ERROR) Log.ERROR else Log.DEBUG, TAG, message)
    }

    private companion object {
        const val TAG = "Usercentrics"
        const val BASE_URL_KEY = "com.usercentrics.sdk.BASE_URL"
        const val STORAGE = "usercentrics"
        const val CONTROLLER_ID = "controllerId"
        const val SESSION = "session."
        const val DEFAULT_RULE = "default"
        const val TIMEOUT_MILLIS = 10_000
        val json = Json { ignoreUnknownKeys = true }
    }
}
