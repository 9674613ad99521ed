/*
 * Loads, holds and changes a user's consent state. load fetches the location, an optional rule set
 * and the settings on a daemon thread. It then posts the outcome to the main thread, where it
 * becomes result and answers every waiting whenReady callback. After that, every decision goes
 * through decide, which rewrites consents, stores the session in SharedPreferences, sends it to
 * the server in the background and emits the consent and mediation events. Most public methods
 * read loaded, so they throw NotReadyException until loading has succeeded.
 */
package com.usercentrics.sdk

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.usercentrics.sdk.errors.NotReadyException
import com.usercentrics.sdk.errors.UsercentricsError
import com.usercentrics.sdk.log.UsercentricsLogger
import com.usercentrics.sdk.mediation.ConsentMediation
import com.usercentrics.sdk.mediation.data.MediationGranularConsent
import com.usercentrics.sdk.models.common.UsercentricsVariant
import com.usercentrics.sdk.models.settings.UsercentricsConsentType
import com.usercentrics.sdk.monitoring.SdkMonitor
import com.usercentrics.sdk.predefinedUI.DefaultDenyAllGateEvaluator
import com.usercentrics.sdk.predefinedUI.DenyAllGateEvaluator
import com.usercentrics.sdk.services.deviceStorage.DeviceStorage
import com.usercentrics.sdk.services.gpp.Gpp
import com.usercentrics.sdk.services.gpp.GppApiData
import com.usercentrics.sdk.services.gpp.GppInitializer
import com.usercentrics.sdk.services.tcf.TCF
import com.usercentrics.sdk.services.tcf.TCFDecisionUILayer
import com.usercentrics.sdk.services.tcf.TCFDecisions
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.services.tcf.interfaces.TCFUserDecisionOnItem
import com.usercentrics.sdk.services.tcf.interfaces.TCFUserDecisions
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.location.service.ILocationService
import com.usercentrics.sdk.v2.settings.data.UsercentricsLabels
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
 * SharedPreferences under the controller id, with the settings id and version it was made for,
 * and sent to the server, from which restoreUserSession takes it back on another device.
 */
class UsercentricsSDK internal constructor(
    private val context: Context,
    internal val options: UsercentricsOptions
) {
    /**
     * Holds one successful load: the settings in use (possibly translated), the user's location,
     * the rule applied and the settings as served. changeLanguage replaces the whole Loaded
     * instead of changing it.
     */
    private class Loaded(
        val settings: UsercentricsSettings,
        val location: UsercentricsLocation,
        val ruleset: GeolocationRuleset?,
        /** The settings as served, in their own language; translations are made from them. */
        val served: UsercentricsSettings
    ) {
        /**
         * Built from the settings' tcf2 whenever a Loaded is made, so a language change gets a
         * fresh instance.
         */
        val tcf = TCF(settings.tcf2)

        /** CCPA in the US when the settings have it, else TCF when they have a vendor list, else GDPR. */
        val variant = when {
            // For example, settings with both ccpa and tcf2 give CCPA for a location in the US and
            // TCF elsewhere.
            settings.ccpa != null && location.isInUS -> UsercentricsVariant.CCPA
            settings.tcf2 != null -> UsercentricsVariant.TCF
            else -> UsercentricsVariant.GDPR
        }
    }

    /** What a decision stores; getUserSessionData gives it as JSON. */
    @Serializable
    private data class StoredSession(
        val settingsId: String,
        val settingsVersion: String,
        val consents: List<UsercentricsServiceConsent>,
        val adTechProviders: Map<Int, Boolean> = emptyMap(),
        val tcf: TCFDecisions = TCFDecisions(),
        val ccpaOptedOut: Boolean? = null,
        val controllerId: String = "",
        val updatedMillis: Long = 0
    )

    /**
     * load, whenReady, restoreUserSession and changeLanguage hand their results back through this
     * handler.
     */
    private val main = Handler(Looper.getMainLooper())
    private val storage = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE)
    private val logger = UsercentricsLogger(options.loggerLevel)
    /**
     * Holds whenReady callbacks that arrived before load finished; entries are added and drained
     * only inside main-thread posts.
     */
    private val waiting = ArrayList<Pair<(UsercentricsReadyStatus) -> Unit, (UsercentricsError) -> Unit>>()
    /**
     * This is null while loading, and holds the success or the failure once load has posted;
     * changeLanguage replaces a success.
     */
    private var result: Result<Loaded>? = null
    /**
     * Throws NotReadyException while loading and also after a failed load.
     */
    private val loaded get() = result?.getOrNull() ?: throw NotReadyException()
    /**
     * A new random id is made when none is stored. It is written to storage only by a decision or
     * a restore.
     */
    private var controllerId = storage.getString(CONTROLLER_ID, null) ?: UUID.randomUUID().toString()
    private var session: StoredSession? = null
    /**
     * Empty until load succeeds.
     */
    private var consents = emptyList<UsercentricsServiceConsent>()
    private val mediation = ConsentMediation(logger)

    /** The IAB GPP sections, in the app's default preferences as the IAB keys require. */
    internal val gpp by lazy { Gpp(context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)) }

    private val deviceStorage = object : DeviceStorage {
        // Returns false when the key was never written.
        override fun getConsentOrPaySubscriptionActive() = storage.getBoolean(CONSENT_OR_PAY_SUBSCRIPTION, false)
    }

    /**
     * This is false while loading and after a failed load.
     */
    internal val isReady get() = result?.isSuccess == true

    internal val tcfUseCase get() = loaded.tcf

    /**
     * Makes a new evaluator on each read, and throws before the settings are loaded.
     */
    internal val denyAllGateEvaluator: DenyAllGateEvaluator get() = DefaultDenyAllGateEvaluator(deviceStorage, loaded.tcf)

    internal fun load() {
        SdkMonitor.addBreadcrumb("initialize settings ${options.settingsId} rule set ${options.ruleSetId}", "lifecycle")
        // Network calls and parsing run off the main thread. Any exception, including an HTTP
        // error or a missing rule, becomes a failed Result instead of escaping the thread.
        thread(isDaemon = true) {
            val loading = runCatching {
                val location = json.decodeFromString<UsercentricsLocation>(get("/location"))
                // The rule set is used only for a non-blank ruleSetId. For example, country "DE"
                // and region "BY" try the key "DE-BY", then "DE", then "default".
                val ruleset = options.ruleSetId.takeIf { it.isNotBlank() }?.let { id ->
                    val rules = json.decodeFromString<Map<String, GeolocationRuleset>>(get("/rulesets/$id"))
                    // The most precise rule wins: region, then country, then the rule set's default.
                    rules["${location.countryCode}-${location.regionCode}"] ?: rules[location.countryCode]
                        ?: rules[DEFAULT_RULE] ?: throw IOException("rule set $id has no rule for $location")
                }
                // A matched rule's activeSettingsId overrides options.settingsId.
                val settings = json.decodeFromString<UsercentricsSettings>(
                    get("/settings/" + (ruleset?.activeSettingsId ?: options.settingsId))
                )
                // The language saved by changeLanguage is applied again only if it differs from
                // the served language and is still listed; otherwise the served settings are used
                // untranslated.
                val language = storage.getString(LANGUAGE, null)?.takeIf { it != settings.language && it in settings.languagesAvailable }
                Loaded(language?.let { translated(settings, it) } ?: settings, location, ruleset, settings)
            }
            // Everything below runs on the main thread.
            main.post {
                loading.onSuccess { loaded ->
                    session = storage.getString(SESSION + controllerId, null)?.let { json.decodeFromString<StoredSession>(it) }
                    consents = consentsOf(loaded.settings)
                    logger.debug("settings ${loaded.settings.settingsId} ${loaded.settings.version} loaded for ${loaded.location}")
                    val locationService = object : ILocationService {
                        override fun getLocation() = loaded.location
                    }
                    val ccpa = loaded.settings.ccpa
                    // GPP signaling is on only when the settings have ccpa with gppSignaling true;
                    // without ccpa the initializer gets null and false.
                    GppInitializer(gpp, locationService, logger).initialize(ccpa, ccpa?.gppSignaling == true)
                }.onFailure {
                    logger.error("loading failed: $it")
                    SdkMonitor.captureException(
                        it, mapOf("operation" to "initialize", "settings_id" to options.settingsId, "ruleset_id" to options.ruleSetId)
                    )
                }
                // result is set after session and consents, so the callbacks delivered next see
                // the loaded state. A failure is stored too, so later whenReady calls get
                // onFailure without a reload.
                result = loading
                deliver()
            }
        }
    }

    /** The settings' services with the stored decisions (essential ones always granted). */
    private fun consentsOf(settings: UsercentricsSettings) = settings.services.map { service ->
        val stored = session?.consents?.firstOrNull { it.templateId == service.templateId }
        // Each service is matched to its stored decision by templateId. A service without one
        // starts denied (unless essential), with an empty history and no type.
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

    internal fun whenReady(onSuccess: (UsercentricsReadyStatus) -> Unit, onFailure: (UsercentricsError) -> Unit) {
        // The queue is only touched inside main-thread posts. If load has already finished,
        // deliver answers at once; otherwise the callback waits for load's own deliver call.
        main.post {
            waiting += onSuccess to onFailure
            deliver()
        }
    }

    private fun deliver() {
        val result = result ?: return
        // The list is copied and cleared before any callback runs, so each callback runs once.
        val callbacks = waiting.toList()
        waiting.clear()
        for ((onSuccess, onFailure) in callbacks) {
            // Each success builds its own ready status from the current session and consents.
            result.onSuccess { onSuccess(readyStatus()) }.onFailure {
                onFailure(UsercentricsError("Usercentrics could not load its settings: ${it.message ?: it}", it))
            }
        }
    }

    private fun readyStatus(): UsercentricsReadyStatus {
        val loaded = loaded
        // A decision counts only for the same settings id and version. For example, a session
        // stored for version "2.0" while "3.0" is loaded makes the SDK ask for consent again.
        val decided = session?.let { it.settingsId == loaded.settings.settingsId && it.settingsVersion == loaded.settings.version } == true
        // Without a rule set, the banner is treated as required.
        return UsercentricsReadyStatus(
            shouldCollectConsent = (loaded.ruleset?.bannerRequiredAtLocation ?: true) && !decided,
            consents = consents,
            location = loaded.location,
            geolocationRuleset = loaded.ruleset
        )
    }

    /**
     * Grants every service, sets all TCF choices to true and grants every ad tech provider.
     */
    fun acceptAll(consentType: UsercentricsConsentType) =
        decide(consentType, { true }) { it.copy(tcf = loaded.tcf.all(true), adTechProviders = adTechProviders(true)) }

    /**
     * Non-essential services are denied; decide keeps the essential ones granted.
     */
    fun denyAll(consentType: UsercentricsConsentType) =
        decide(consentType, { false }) { it.copy(tcf = loaded.tcf.all(false), adTechProviders = adTechProviders(false)) }

    /**
     * fromLayer is not used; this call behaves exactly like acceptAll.
     */
    @Suppress("UNUSED_PARAMETER")
    fun acceptAllForTCF(fromLayer: TCFDecisionUILayer, consentType: UsercentricsConsentType) = acceptAll(consentType)

    /**
     * unsavedPurposeLIDecisions: the legitimate interest toggles of purposes the user changed
     * without saving; the other purposes keep theirs on.
     */
    @Suppress("UNUSED_PARAMETER")
    fun denyAllForTCF(
        fromLayer: TCFDecisionUILayer,
        consentType: UsercentricsConsentType,
        unsavedPurposeLIDecisions: Map<Int, Boolean>? = null
    ) = decide(consentType, { false }) {
        // Same as denyAll, except that the legitimate interest toggles are passed on to the TCF
        // use case.
        it.copy(tcf = loaded.tcf.all(false, unsavedPurposeLIDecisions), adTechProviders = adTechProviders(false))
    }

    /**
     * Maps every ad tech provider id in the settings to the same value, replacing earlier choices;
     * the map is empty without tcf2.
     */
    private fun adTechProviders(consent: Boolean) = loaded.settings.tcf2?.adTechProviders.orEmpty().associate { it.id to consent }

    /**
     * Services without a decision keep their status; the TCF vendors and ad tech providers keep theirs.
     */
    fun saveDecisions(decisions: List<UserDecision>, consentType: UsercentricsConsentType) =
        decide(consentType, { consent -> decisions.lastOrNull { it.serviceId == consent.templateId }?.consent ?: consent.status })

    /**
     * The services as saveDecisions, and the TCF choices given; the rest keep their state.
     */
    @Suppress("UNUSED_PARAMETER")
    fun saveDecisionsForTCF(
        tcfDecisions: TCFUserDecisions,
        fromLayer: TCFDecisionUILayer,
        serviceDecisions: List<UserDecision>,
        consentType: UsercentricsConsentType
    ) = decide(consentType, { consent -> serviceDecisions.lastOrNull { it.serviceId == consent.templateId }?.consent ?: consent.status }) { stored ->
        fun Map<Int, Boolean>.with(items: List<TCFUserDecisionOnItem>, value: (TCFUserDecisionOnItem) -> Boolean?) =
            this + items.mapNotNull { item -> value(item)?.let { item.id to it } }
        // with adds the decided items to the stored map, and an item whose value is null keeps its
        // stored entry. For example, purposes {1: true, 2: false} with item 2 consent true and
        // item 3 consent null give {1: true, 2: true}.
        val tcf = stored.tcf
        stored.copy(
            tcf = TCFDecisions(
                purposes = tcf.purposes.with(tcfDecisions.purposes) { it.consent },
                purposesLegitimateInterest = tcf.purposesLegitimateInterest.with(tcfDecisions.purposes) { it.legitimateInterestConsent },
                specialFeatures = tcf.specialFeatures.with(tcfDecisions.specialFeatures) { it.consent },
                vendors = tcf.vendors.with(tcfDecisions.vendors) { it.consent },
                vendorsLegitimateInterest = tcf.vendorsLegitimateInterest.with(tcfDecisions.vendors) { it.legitimateInterestConsent }
            ),
            adTechProviders = stored.adTechProviders.with(tcfDecisions.adTechProviders) { it.consent }
        )
    }

    /**
     * Opting out denies the non-essential services, opting in grants them; the GPP US section
     * takes the opt-out too.
     */
    fun saveOptOutForCCPA(isOptedOut: Boolean, consentType: UsercentricsConsentType): List<UsercentricsServiceConsent> {
        // Opting out denies every non-essential service and records ccpaOptedOut in the session,
        // which getUSPData then reports.
        val consents = decide(consentType, { !isOptedOut }) { it.copy(ccpaOptedOut = isOptedOut) }
        // A GppInitializer is built for this call only, with a location service that answers from
        // the loaded location.
        GppInitializer(gpp, object : ILocationService {
            override fun getLocation() = loaded.location
        }, logger).handleOptOut(isOptedOut)
        return consents
    }

    /**
     * statusOf picks each service's new status. update then adds the section-specific fields to
     * the session before it is stored.
     */
    private fun decide(
        consentType: UsercentricsConsentType,
        statusOf: (UsercentricsServiceConsent) -> Boolean,
        update: (StoredSession) -> StoredSession = { it }
    ): List<UsercentricsServiceConsent> {
        // loaded is read first, so a call before the settings are loaded throws NotReadyException
        // before any state changes.
        val loaded = loaded
        val settings = loaded.settings
        val now = System.currentTimeMillis()
        consents = consents.map {
            // Essential services stay granted whatever statusOf returns. Every service gets a
            // history entry with the same timestamp, even when its status is unchanged.
            val status = it.isEssential || statusOf(it)
            it.copy(status = status, type = consentType, history = it.history + UsercentricsConsentHistoryEntry(status, consentType, now))
        }
        // The previous session keeps its TCF, ad tech and CCPA choices; only the settings,
        // consents, controller id and time are replaced before update runs. Without a previous
        // session, the new one starts from the defaults.
        val stored = update(
            (session ?: StoredSession(settings.settingsId, settings.version, consents)).copy(
                settingsId = settings.settingsId,
                settingsVersion = settings.version,
                consents = consents,
                controllerId = controllerId,
                updatedMillis = now
            )
        )
        session = stored
        val data = json.encodeToString(StoredSession.serializer(), stored)
        // The controller id is stored with the session so the same id is found again after a
        // restart.
        storage.edit()
            .putString(CONTROLLER_ID, controllerId)
            .putString(SESSION + controllerId, data)
            .apply()
        // The id is captured so that a later clearUserSession or restore does not change where
        // this session is sent.
        val id = controllerId
        // A failed send is only logged, with no retry here; the local store already holds the
        // decision.
        thread(isDaemon = true) {
            runCatching { send("/sessions/$id", data) }.onFailure { logger.error("the session could not be sent: $it") }
        }
        // Listeners run synchronously on the calling thread. An empty TC string is reported as
        // null, and the US Privacy string is given only for the CCPA variant.
        UsercentricsEvent.updatedConsentEvent.emit(
            UpdatedConsentPayload(consents, controllerId, loaded.tcf.tcString(stored.tcf, cmpId, settings.language, now).ifEmpty { null },
                if (loaded.variant == UsercentricsVariant.CCPA) getUSPData().uspString else null, getAdditionalConsentModeData().acString)
        )
        if (options.consentMediation) {
            UsercentricsEvent.mediationConsentEvent.emit(mediation.apply(settings.services, consents, loaded.variant) { consent ->
                val purposes = stored.tcf.purposes
                // Under TCF with stored purposes, ad storage follows purpose 1, and ad user data
                // needs both purposes 1 and 7; a missing purpose counts as false. Otherwise both
                // follow the service's own status.
                if (loaded.variant == UsercentricsVariant.TCF && purposes.isNotEmpty()) {
                    MediationGranularConsent(adStorage = purposes[1] == true, adUserData = purposes[1] == true && purposes[7] == true)
                } else {
                    MediationGranularConsent(consent.status, consent.status)
                }
            })
        }
        return consents
    }

    /**
     * Returns the in-memory list, which is empty before load.
     */
    fun getConsents(): List<UsercentricsServiceConsent> = consents

    fun getControllerId(): String = controllerId

    fun getCMPData() = UsercentricsCMPData(loaded.settings, loaded.location, loaded.variant)

    fun getTCFData(callback: (TCFData) -> Unit) {
        val tcf = session?.tcf
        // Using the time of the session's last update keeps the TC string the same across calls.
        // Before any decision, it uses the current time and null choices.
        callback(loaded.tcf.data(tcf, loaded.tcf.tcString(tcf, cmpId, loaded.settings.language, session?.updatedMillis ?: System.currentTimeMillis())))
    }

    fun getAdditionalConsentModeData(): AdditionalConsentModeData {
        val providers = loaded.settings.tcf2?.adTechProviders.orEmpty()
            .map { AdTechProvider(it.id, it.name, session?.adTechProviders?.get(it.id) == true) }
        // For example, providers 12 granted, 89 denied and 144 granted give "1~12.144"; with none
        // granted, the string is "1~".
        return AdditionalConsentModeData("1~" + providers.filter { it.consent }.joinToString(".") { it.id.toString() }, providers)
    }

    /** The IAB US Privacy data: notice given, the CCPA opt-out (null before one), LSPA as the MSPA coverage. */
    fun getUSPData() = CCPAData(
        version = 1,
        noticeGiven = true,
        optedOut = session?.ccpaOptedOut,
        lspact = loaded.settings.ccpa?.mspaCoveredTransaction ?: false
    )

    /** The stored session (controller id, settings, consents, TCF choices) as JSON. */
    fun getUserSessionData(): String = session?.let { json.encodeToString(StoredSession.serializer(), it) }.orEmpty()

    /**
     * Forgets the decisions on this device and starts a new controller id.
     */
    fun clearUserSession(onSuccess: (UsercentricsReadyStatus) -> Unit, onFailure: (UsercentricsError) -> Unit) {
        // Any exception, including NotReadyException from loaded, reaches onFailure instead of the
        // caller.
        runCatching {
            storage.edit().remove(SESSION + controllerId).remove(CONTROLLER_ID).apply()
            // The new id is not stored until the next decision.
            controllerId = UUID.randomUUID().toString()
            session = null
            // Rebuilt with no session, so non-essential services fall back to denied.
            consents = consentsOf(loaded.settings)
            readyStatus()
        }.onSuccess(onSuccess).onFailure { onFailure(UsercentricsError("The user session could not be cleared: ${it.message}", it)) }
    }

    /**
     * Takes the decisions stored on the server under controllerId onto this device.
     */
    fun restoreUserSession(controllerId: String, onSuccess: (UsercentricsReadyStatus) -> Unit, onFailure: (UsercentricsError) -> Unit) {
        thread(isDaemon = true) {
            // The server session is fetched off the main thread; a network or parse error becomes
            // the failure.
            val restoring = runCatching { json.decodeFromString(StoredSession.serializer(), get("/sessions/$controllerId")) }
            main.post {
                // mapCatching turns an exception here, such as NotReadyException from loaded, into
                // onFailure.
                restoring.mapCatching { restored ->
                    this.controllerId = controllerId
                    session = restored
                    storage.edit()
                        .putString(CONTROLLER_ID, controllerId)
                        .putString(SESSION + controllerId, json.encodeToString(StoredSession.serializer(), restored))
                        .apply()
                    // Consents are rebuilt against the locally loaded settings, so restored
                    // decisions for services these settings lack do not appear in consents.
                    consents = consentsOf(loaded.settings)
                    readyStatus()
                }.onSuccess(onSuccess).onFailure {
                    onFailure(UsercentricsError("The user session $controllerId could not be restored: ${it.message}", it))
                }
            }
        }
    }

    /**
     * Switches the settings' texts to one of the languages they list; the language is kept for
     * the next start.
     */
    fun changeLanguage(language: String, onSuccess: () -> Unit, onFailure: (UsercentricsError) -> Unit) {
        val current = loaded
        val served = current.served
        // The language is checked against the served settings, so whichever translation is in use
        // now does not limit the choice.
        if (language != served.language && language !in served.languagesAvailable) {
            onFailure(UsercentricsError("The language $language is not available: ${served.languagesAvailable}"))
            return
        }
        thread(isDaemon = true) {
            // Translations always start from the served settings, and the served language needs no
            // request.
            val changing = runCatching { if (language == served.language) served else translated(served, language) }
            main.post {
                changing.onSuccess { settings ->
                    result = Result.success(Loaded(settings, current.location, current.ruleset, served))
                    // The language is stored only after success, so the next load can apply it.
                    storage.edit().putString(LANGUAGE, language).apply()
                    onSuccess()
                }.onFailure { onFailure(UsercentricsError("The language $language could not be loaded: ${it.message}", it)) }
            }
        }
    }

    fun getABTestingVariant(): String? = storage.getString(AB_TESTING_VARIANT, null)

    fun setABTestingVariant(variantName: String) = storage.edit().putString(AB_TESTING_VARIANT, variantName).apply()

    /** The CMP id written into the TC string. */
    fun setCMPId(id: Int) = storage.edit().putInt(CMP_ID, id).apply()

    /**
     * Events are only logged, at debug level.
     */
    fun track(event: UsercentricsAnalyticsEventType) = logger.debug("track $event")

    /**
     * Falls back to GppApiData.CMP_ID until setCMPId stores an id.
     */
    private val cmpId get() = storage.getInt(CMP_ID, GppApiData.CMP_ID)

    /**
     * Only the labels and language are replaced; the services and everything else come from the
     * given settings.
     */
    private fun translated(settings: UsercentricsSettings, language: String) = settings.copy(
        labels = json.decodeFromString<UsercentricsLabels>(get("/translations/${settings.settingsId}-$language")),
        language = language
    )

    private fun baseUrl(): String {
        @Suppress("DEPRECATION")
        val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        // The base URL is read for every request. Trailing slashes are trimmed so that paths
        // starting with "/" join with a single slash, and a missing key fails the request with
        // IOException.
        return metaData?.getString(BASE_URL_KEY)?.trimEnd('/') ?: throw IOException("no $BASE_URL_KEY in the application's meta-data")
    }

    private fun get(path: String): String = request(path, null)

    private fun send(path: String, body: String) = request(path, body)

    private fun request(path: String, body: String?): String {
        val connection = URL(baseUrl() + path).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MILLIS
        connection.readTimeout = TIMEOUT_MILLIS
        try {
            // A body makes the request a POST; without one, HttpURLConnection's default GET is
            // used.
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            // Any status other than 200 fails the request, including other 2xx codes.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("$path: HTTP ${connection.responseCode}")
            return connection.inputStream.bufferedReader().readText()
        } finally {
            // The connection is closed after success and failure alike.
            connection.disconnect()
        }
    }

    private companion object {
        const val BASE_URL_KEY = "com.usercentrics.sdk.BASE_URL"
        const val STORAGE = "usercentrics"
        const val CONTROLLER_ID = "controllerId"
        /**
         * Prefix of the per-controller session key: "session." followed by the controller id.
         */
        const val SESSION = "session."
        const val LANGUAGE = "language"
        const val AB_TESTING_VARIANT = "abTestingVariant"
        const val CMP_ID = "cmpId"
        const val CONSENT_OR_PAY_SUBSCRIPTION = "consentOrPaySubscriptionActive"
        const val DEFAULT_RULE = "default"
        /**
         * Used separately as the connect timeout and the read timeout, 10 seconds each.
         */
        const val TIMEOUT_MILLIS = 10_000
        /**
         * ignoreUnknownKeys lets server responses and stored sessions carry fields that these
         * classes don't declare.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}
