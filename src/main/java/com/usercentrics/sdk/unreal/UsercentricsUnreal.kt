/*
 * Bridges an Unreal engine plugin to the consent SDK on Android through static entry points on the
 * companion object. Read calls query the SDK instance and return JSON strings built from
 * Unreal-side data models. Asynchronous calls and event subscriptions report back by sending a
 * named message with a string payload through the message sender. The SDK instance and the sender
 * are looked up through replaceable providers on every use. init must parse its options and
 * initialize the SDK before the other calls can reach a ready instance; getCmpData and
 * getFirstLayerSettings declare NotReadyException for the case where it has not.
 */
package com.usercentrics.sdk.unreal

import android.content.Context
import com.usercentrics.sdk.UserDecision
import com.usercentrics.sdk.UserDecisionWrapper
import com.usercentrics.sdk.UsercentricsAnalyticsEventType
import com.usercentrics.sdk.UsercentricsEvent
import com.usercentrics.sdk.UsercentricsInternal
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsSDK
import com.usercentrics.sdk.UsercentricsServiceConsentWrapper
import com.usercentrics.sdk.errors.NotReadyException
import com.usercentrics.sdk.models.common.UsercentricsVariant
import com.usercentrics.sdk.models.settings.UsercentricsConsentType
import com.usercentrics.sdk.services.tcf.TCFDecisionUILayer
import com.usercentrics.sdk.services.tcf.interfaces.TCFUserDecisions
import com.usercentrics.sdk.unreal.data.UnrealAdditionalConsentModeData
import com.usercentrics.sdk.unreal.data.UnrealCCPAData
import com.usercentrics.sdk.unreal.data.UnrealCmpData
import com.usercentrics.sdk.unreal.data.UnrealConsents
import com.usercentrics.sdk.unreal.data.UnrealFirstLayerSettings
import com.usercentrics.sdk.unreal.data.UnrealPredefinedUIResponse
import com.usercentrics.sdk.unreal.data.UnrealReadyStatus
import com.usercentrics.sdk.unreal.data.UnrealServiceConsent
import com.usercentrics.sdk.unreal.data.UnrealTCFData
import com.usercentrics.sdk.unreal.data.UnrealUpdatedConsentPayload
import com.usercentrics.sdk.unreal.provider.UnrealMessageProvider
import com.usercentrics.sdk.unreal.provider.UnrealMessageSender
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Suppress("UNUSED")
class UsercentricsUnreal {

    companion object {
        /**
         * Sent for any decode failure of incoming JSON, including malformed but non-empty input,
         * not only for null or empty arguments.
         */
        private const val INVALID_PARAMETER = "You have passed a null or empty argument."

        /**
         * Every encode and decode in this class goes through this parser's json instance, so its
         * configuration decides the wire format on both directions.
         */
        internal val jsonParser = UnrealJsonParser()

        /**
         * Declared as internal var so code in the same module can swap the provider; the getters
         * below pick up a replacement on their next access.
         */
        internal var unrealMessageProvider: UnrealMessageProvider = UnrealMessageProvider()
        /**
         * Supplies the SDK instance that every call except init uses.
         */
        internal var usercentricsInstanceProvider: IUnrealUsercentricsInstanceProvider = UnrealUsercentricsInstanceProvider()


        /**
         * Calls provide() on each access instead of caching, so every entry point works with
         * whatever instance the current provider returns.
         */
        private val usercentricsInstance: UsercentricsSDK
            get() = usercentricsInstanceProvider.provide()

        /**
         * Also resolved on each access, so messages go to the sender of the provider set at send
         * time.
         */
        private val unrealMessageSender: UnrealMessageSender
            get() = unrealMessageProvider.provide()

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun acceptAllFirstLayerForGDPR() {
            // Stores acceptance of all services as explicit consent; nothing is returned or
            // messaged back to Unreal.
            usercentricsInstance.acceptAll(UsercentricsConsentType.EXPLICIT)
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun acceptAllFirstLayerForTCF() {
            // Acceptance is recorded as coming from the TCF first layer, with explicit consent
            // type.
            usercentricsInstance.acceptAllForTCF(
                TCFDecisionUILayer.FIRST_LAYER,
                UsercentricsConsentType.EXPLICIT
            )
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun changeLanguage(language: String) {
            // Completes asynchronously: success sends HandleLanguageChangeSuccess with an empty
            // payload, failure sends HandleLanguageChangeError carrying the exception's string
            // form.
            usercentricsInstance.changeLanguage(language,
                onSuccess = {
                    unrealMessageSender.sendUnrealMessage("HandleLanguageChangeSuccess", "")
                }, onFailure = {
                    unrealMessageSender.sendUnrealMessage("HandleLanguageChangeError", it.exception.toString())
                })
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun clearUserSession() {
            // On success the ready status is wrapped with an empty string as its second argument,
            // where init passes the settings id, then encoded and sent as HandleClearSuccess.
            usercentricsInstance.clearUserSession(
                onSuccess = { readyStatus ->
                    val readyStatusString = jsonParser.json.encodeToString(UnrealReadyStatus(readyStatus, ""))
                    sendClearSuccessMessage(readyStatusString)
                },
                onFailure = {
                    sendClearErrorMessage(it.exception.toString())
                },
            )
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun denyAllFirstLayerForGDPR() {
            // Explicit denial of all services; like the accept calls, it produces no result for
            // the caller.
            usercentricsInstance.denyAll(UsercentricsConsentType.EXPLICIT)
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun denyAllFirstLayerForTCF(rawUnsavedPurposeLIDecisions: String? = null) {
            // Expects a JSON object mapping purpose ids to booleans, such as {"1":true,"3":false}.
            // Null, empty and malformed input all collapse to null, so a parse failure is silently
            // passed on as "no decisions" rather than reported.
            val consents: Map<Int, Boolean>? = try {
                if (rawUnsavedPurposeLIDecisions.isNullOrEmpty()) null
                else jsonParser.json.decodeFromString<Map<Int, Boolean>>(rawUnsavedPurposeLIDecisions)
            } catch (e: Exception) {
                null
            }

            // Denies all on the TCF first layer while forwarding any parsed legitimate-interest
            // decisions.
            usercentricsInstance.denyAllForTCF(
                TCFDecisionUILayer.FIRST_LAYER, UsercentricsConsentType.EXPLICIT, consents
            )
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun disposeOnConsentMediationSubscription() {
            // Removes the mediation subscriptions; subscribeOnConsentMediation must be called
            // again to resume HandleOnConsentMediation messages.
            UsercentricsEvent.mediationConsentEvent.tearDown()
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun disposeOnConsentUpdatedSubscription() {
            // Removes the consent-updated subscriptions; subscribeOnConsentUpdated must be called
            // again to resume HandleOnConsentUpdated messages.
            UsercentricsEvent.updatedConsentEvent.tearDown()
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun getABTestingVariant(): String? = usercentricsInstance.getABTestingVariant()

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun getAdditionalConsentModeData(): String {
            // Copies the AC string and ad tech providers into the Unreal model, so only those two
            // fields reach the JSON.
            return usercentricsInstance.getAdditionalConsentModeData().run {
                UnrealAdditionalConsentModeData(acString, adTechProviders)
            }.run {
                jsonParser.json.encodeToString(this)
            }
        }

        @JvmStatic
        @Throws(NotReadyException::class)
        @Suppress("MemberVisibilityCanBePrivate")
        fun getCmpData(): String {
            // Throws NotReadyException to the caller when CMP data is not available yet. Only the
            // active variant, the published apps and the user location are kept in the output.
            return usercentricsInstance.getCMPData().run {
                UnrealCmpData(activeVariant, settings.publishedApps, userLocation)
            }.run {
                jsonParser.json.encodeToString(this)
            }
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun getConsents(): String {
            return usercentricsInstance.getConsents().run {
                // Each SDK consent is wrapped one to one, keeping the list order.
                UnrealConsents(map { UnrealServiceConsent(it) })
            }.run {
                jsonParser.json.encodeToString(this)
            }
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun getControllerId(): String {
            // Returned as is, with no JSON wrapping.
            return usercentricsInstance.getControllerId()
        }

        @JvmStatic
        @Throws(NotReadyException::class)
        @Suppress("MemberVisibilityCanBePrivate")
        fun getFirstLayerSettings(): String? {
            // Returns null for any variant other than TCF, and also when the TCF variant has no
            // tcf2 settings, because the safe call and let skip encoding. Otherwise the
            // first-layer texts and labels are copied into named fields and encoded.
            return if (usercentricsInstance.getCMPData().activeVariant == UsercentricsVariant.TCF) {
                usercentricsInstance.getCMPData().settings.tcf2?.run {
                    UnrealFirstLayerSettings(
                        title = firstLayerTitle,
                        description = firstLayerDescription,
                        additionalInfo = firstLayerAdditionalInfo,
                        resurfaceNote = firstLayerNoteResurface,
                        vendorListLinkTitle = linksVendorListLinkLabel,
                        manageSettingsLinkTitle = linksManageSettingsLabel,
                        purposesLabel = labelsPurposes,
                        featuresLabel = labelsFeatures,
                        acceptAllButton = buttonsAcceptAllLabel,
                        denyAllButton = buttonsDenyAllLabel,
                        saveButton = buttonsSaveLabel
                    )
                }?.let { jsonParser.json.encodeToString(it) }
            } else null
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun getTCFData() {
            // Returns nothing. The TCF data arrives in the SDK callback and is encoded and sent as
            // HandleTCFData, so the caller must wait for that message.
            usercentricsInstance.getTCFData { tcfData ->
                UnrealTCFData(tcfData)
                    .run {
                        jsonParser.json.encodeToString(this)
                    }
                    .also {
                        sendTCFDataMessage(it)
                    }
            }
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun getUSPData(): String {
            return usercentricsInstance.getUSPData().run {
                // Copies the five CCPA fields into the Unreal model before encoding.
                UnrealCCPAData(version, noticeGiven, optedOut, lspact, uspString)
            }.run {
                jsonParser.json.encodeToString(this)
            }
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun getUserSessionData(): String = usercentricsInstance.getUserSessionData()

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun handleBannerResponse(predefinedUIResponse: UnrealPredefinedUIResponse?) {
            // The explicit nullable type argument lets a null response be encoded as JSON null, so
            // a HandleBannerResponse message is sent even then.
            sendBannerResponse(
                jsonParser.json.encodeToString<UnrealPredefinedUIResponse?>(predefinedUIResponse)
            )
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun init(
            appContext: Context?,
            rawUnrealUserOptions: String,
        ) {
            // Options are parsed before the context check; a parse failure prints the trace, sends
            // HandleInitError with the generic message and returns without initializing.
            val usercentricsOptions: UsercentricsOptions = try {
                jsonParser.json.decodeFromString<UsercentricsOptions>(rawUnrealUserOptions)
            } catch (e: Exception) {
                e.printStackTrace()
                sendInitErrorMessage(INVALID_PARAMETER)
                return
            }

            // A null context is reported through the same init error message instead of throwing.
            if (appContext == null) {
                sendInitErrorMessage("App context is null")
                return
            }

            // Initialization comes first and readiness is awaited after it. On success the
            // settings id from the parsed options goes into the ready status sent with
            // HandleInitSuccess; on failure the exception's string form is sent with
            // HandleInitError.
            UsercentricsInternal.initialize(usercentricsOptions, appContext)
            UsercentricsInternal.isReady(
                onSuccess = { readyStatus ->
                    val unrealReadyStatus = UnrealReadyStatus(readyStatus, usercentricsOptions.settingsId)

                    jsonParser.json.encodeToString(unrealReadyStatus).also {
                        sendInitSuccessMessage(it)
                    }
                },
                onFailure = {
                    sendInitErrorMessage(it.exception.toString())
                }
            )
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun restoreUserSession(controllerId: String) {
            // Asynchronous: success sends the encoded ready status, with an empty second argument,
            // as HandleRestoreSuccess; failure sends HandleRestoreError.
            usercentricsInstance.restoreUserSession(controllerId,
                onSuccess = { readyStatus ->
                    val unrealReadyStatus = UnrealReadyStatus(readyStatus, "")
                    jsonParser.json.encodeToString(unrealReadyStatus).also {
                        sendRestoreSuccessMessage(it)
                    }
                },
                onFailure = { sendRestoreErrorMessage(it.exception.toString()) })
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun saveDecisionsForGDPR(decisions: String): String {
            // Expects a wrapper object holding a decisions list. On a parse failure the error goes
            // out as HandleInitError and an empty string is returned, so the caller has to treat
            // "" as failure.
            val decisionsNew: List<UserDecision> = try {
                jsonParser.json.decodeFromString<UserDecisionWrapper>(decisions).decisions
            } catch (e: Exception) {
                e.printStackTrace()
                sendInitErrorMessage(INVALID_PARAMETER)
                return ""
            }
            // Saved synchronously; the resulting service consents are wrapped and returned as
            // JSON.
            val saveDecisionsResponse = usercentricsInstance.saveDecisions(
                decisionsNew, UsercentricsConsentType.EXPLICIT
            )
            val saveDecisionWrapper = UsercentricsServiceConsentWrapper(saveDecisionsResponse)
            return jsonParser.json.encodeToString(saveDecisionWrapper)
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun saveDecisionsForTCF(tcfDecisionsJson: String, serviceDecisionsJson: String): String {
            val tcfUserDecisions: TCFUserDecisions
            val serviceDecisions: List<UserDecision>
            // Both inputs are parsed in one try, so a failure in either one aborts the save with
            // HandleInitError and returns an empty string.
            try {
                tcfUserDecisions = jsonParser.json.decodeFromString<TCFUserDecisions>(tcfDecisionsJson)
                serviceDecisions = jsonParser.json.decodeFromString<UserDecisionWrapper>(serviceDecisionsJson).decisions
            } catch (e: Exception) {
                e.printStackTrace()
                sendInitErrorMessage(INVALID_PARAMETER)
                return ""
            }

            // TCF and service decisions are saved together as first-layer, explicit decisions, and
            // the returned consents are encoded for the caller.
            val consents = usercentricsInstance.saveDecisionsForTCF(
                tcfUserDecisions,
                TCFDecisionUILayer.FIRST_LAYER,
                serviceDecisions,
                UsercentricsConsentType.EXPLICIT
            )
            val saveDecisionWrapper = UsercentricsServiceConsentWrapper(consents)

            return jsonParser.json.encodeToString(saveDecisionWrapper)
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun saveOptOutForCCPA(isOptedOut: Boolean) {
            // Stores the CCPA opt-out flag as an explicit decision, with no result returned.
            usercentricsInstance.saveOptOutForCCPA(
                isOptedOut,
                UsercentricsConsentType.EXPLICIT
            )
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun setABTestingVariant(variantName: String) {
            // The variant name goes to the SDK unchanged.
            usercentricsInstance.setABTestingVariant(variantName)
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun setCmpId(cmpId: Int) {
            // The CMP id goes to the SDK unchanged.
            usercentricsInstance.setCMPId(cmpId)
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun subscribeOnConsentMediation() {
            // Each mediation event is encoded with its own serializer and sent as
            // HandleOnConsentMediation until disposeOnConsentMediationSubscription tears it down.
            UsercentricsEvent.onConsentMediation {
                jsonParser.json.encodeToString(it).also { mediationEvent ->
                    sendOnConsentMediationMessage(mediationEvent)
                }
            }
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun subscribeOnConsentUpdated() {
            UsercentricsEvent.onConsentUpdated {
                // Each update is converted to the Unreal payload model, encoded and sent as
                // HandleOnConsentUpdated.
                UnrealUpdatedConsentPayload(it)
                    .run {
                        jsonParser.json.encodeToString(this)
                    }
                    .also { unrealUpdatedConsentPayload ->
                        sendOnConsentUpdatedMessage(unrealUpdatedConsentPayload)
                    }
            }
        }

        @JvmStatic
        @Suppress("MemberVisibilityCanBePrivate")
        fun track(eventTypeEnumIndex: Int) {
            // The index is the enum ordinal, so 0 selects the first declared event type. An index
            // outside the range of values() throws ArrayIndexOutOfBoundsException before anything
            // is tracked.
            val eventType = UsercentricsAnalyticsEventType.values()[eventTypeEnumIndex]
            usercentricsInstance.track(eventType)
        }

        /**
         * Each send helper pairs one fixed message name with the given payload string and passes
         * both to the current sender.
         */
        private fun sendBannerResponse(predefinedUIResponseString: String) {
            unrealMessageSender.sendUnrealMessage("HandleBannerResponse", predefinedUIResponseString)
        }

        private fun sendClearErrorMessage(errorMessage: String) {
            unrealMessageSender.sendUnrealMessage("HandleClearError", errorMessage)
        }

        private fun sendClearSuccessMessage(readyStatusString: String) {
            unrealMessageSender.sendUnrealMessage("HandleClearSuccess", readyStatusString)
        }

        private fun sendInitErrorMessage(errorMessage: String) {
            unrealMessageSender.sendUnrealMessage("HandleInitError", errorMessage)
        }

        private fun sendInitSuccessMessage(readyStatusString: String) {
            unrealMessageSender.sendUnrealMessage("HandleInitSuccess", readyStatusString)
        }

        private fun sendOnConsentMediationMessage(mediationEventString: String) {
            unrealMessageSender.sendUnrealMessage("HandleOnConsentMediation", mediationEventString)
        }


        private fun sendOnConsentUpdatedMessage(updatedConsentEventString: String) {
            unrealMessageSender.sendUnrealMessage("HandleOnConsentUpdated", updatedConsentEventString)
        }

        private fun sendRestoreErrorMessage(errorMessage: String) {
            unrealMessageSender.sendUnrealMessage("HandleRestoreError", errorMessage)
        }

        private fun sendRestoreSuccessMessage(readyStatusString: String) {
            unrealMessageSender.sendUnrealMessage("HandleRestoreSuccess", readyStatusString)
        }

        private fun sendTCFDataMessage(tcfData: String) {
            unrealMessageSender.sendUnrealMessage("HandleTCFData", tcfData)
        }
    }
}
