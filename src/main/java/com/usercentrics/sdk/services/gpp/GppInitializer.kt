/*
 * Builds and keeps up to date the US GPP consent section for the user's current location, working
 * through gppInstance, which holds the stored model and persists it only when save() is called.
 * initialize picks one of four paths: clear the sections for non-US users, leave them alone when
 * signaling is disabled, migrate or sync sections restored from storage, or create a new US-FL
 * (13) or USNAT (7) section. A new section is filled with MSPA, opt-out, notice, fixed and version
 * values, then GPC, then saved. handleOptOut later rewrites the opt-out fields of the US state
 * sections in the model. Field values use 0 for N/A, 1 for Yes and 2 for No, and the helpers
 * change only section IDs 7 and 13.
 */
package com.usercentrics.sdk.services.gpp

import com.usercentrics.gpp.core.sections.UsStateSection
import com.usercentrics.sdk.log.UsercentricsLogger
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.location.service.ILocationService
import com.usercentrics.sdk.v2.settings.data.CCPASettings
import com.usercentrics.sdk.v2.settings.data.MspaMode

class GppInitializer(
    private val gppInstance: Gpp,
    private val locationService: ILocationService,
    private val logger: UsercentricsLogger
) {

    fun initialize(
        ccpaSettings: CCPASettings?,
        gppEnabled: Boolean,
        gpcActive: Boolean = false
    ) {
        val location = locationService.getLocation()

        // The location check runs before the gppEnabled flag, so a non-US user loses any stored
        // sections even when signaling is disabled.
        if (!location.isInUS) {
            logger.debug("GPP: User outside US (${location.countryCode}), no GPP sections")
            gppInstance.clear()
            return
        }

        // Returns without clearing or saving, so any stored US section stays as it was.
        if (!gppEnabled) {
            logger.debug("GPP: Signaling disabled, using CCPA fallback")
            return
        }

        val existingSections = gppInstance.getApplicableSections()
        // A non-empty list means sections were saved earlier, so they are switched or synced
        // instead of creating a second section.
        if (existingSections.isNotEmpty()) {
            logger.debug("GPP: Restored from storage with sections $existingSections")
            migrateIfNeeded(location, existingSections, ccpaSettings, gpcActive)
            return
        }

        // The order matters: MSPA configuration writes SaleOptOut, then applyGpc may raise it from
        // 2 to 1. Running them the other way round would let the MSPA defaults overwrite the GPC
        // result.
        val section = createSectionForLocation(location)
        applyMspaConfiguration(section, ccpaSettings)
        applyGpc(section, gpcActive)
        gppInstance.save()

        logger.debug("GPP: Initialized ${section.getSectionName()} (section ${section.getSectionId()}) for ${location.regionCode}")
    }

    fun handleOptOut(isOptedOut: Boolean) {
        // With no model, nothing is changed or saved.
        val gppModel = gppInstance.getGppModel() ?: return
        val sectionIds = gppModel.getSectionIds()

        for (sectionId in sectionIds) {
            val section = gppModel.getSection(sectionId) as? UsStateSection ?: continue

            // Since opt-out doesn't apply to service providers, do not modify the section.
            val spMode = section.getFieldValue("MspaServiceProviderMode")
            // In service provider mode the opt-out fields stay 0 (N/A), as set by the MSPA
            // configuration.
            if (spMode == 1) {
                logger.debug("GPP: Service provider mode active, opt-out not applicable for ${section.getSectionName()}")
                continue
            }

            // Example: isOptedOut=true writes 1 to SaleOptOut and TargetedAdvertisingOptOut, and
            // to SharingOptOut on USNAT.
            val optOutValue = if (isOptedOut) 1 else 2 // 1=Yes (opted out), 2=No (not opted out)

            // Other section IDs get no opt-out writes but still go through the GPC check below.
            when (sectionId) {
                7 -> { // USNAT
                    section.setFieldValue("SaleOptOut", optOutValue)
                    // Keep sharing opt out a section 7
                    section.setFieldValue("SharingOptOut", optOutValue)
                    section.setFieldValue("TargetedAdvertisingOptOut", optOutValue)
                }
                13 -> { // US-FL
                    section.setFieldValue("SaleOptOut", optOutValue)
                    section.setFieldValue("TargetedAdvertisingOptOut", optOutValue)
                }
            }

            // An active GPC signal overrides an opt-in for SaleOptOut.
            if (!isOptedOut) {
                // Example: an opt-in writes SaleOptOut=2; with GPC set this turns it back to 1,
                // while TargetedAdvertisingOptOut stays 2.
                applyGpcPrecedence(section)
            }
        }

        gppInstance.save()
    }

    /**
     * Overwrites the opt-out fields as well as the MSPA flags, so it is used only on freshly
     * created sections.
     */
    private fun applyMspaConfiguration(section: UsStateSection, ccpaSettings: CCPASettings?) {
        if (ccpaSettings == null) {
            // The default helper also writes the fixed fields and version, so returning early
            // skips nothing.
            applyDefaultOptOutBannerValues(section)
            return
        }

        if (!ccpaSettings.mspaCoveredTransaction) {
            section.setFieldValue("MspaCoveredTransaction", 2) // No
            section.setFieldValue("MspaServiceProviderMode", 0) // N/A
            section.setFieldValue("MspaOptOutOptionMode", 0) // N/A
            setOptOutFields(section, 2)
            setNoticeFields(section, 1)
        } else {
            section.setFieldValue("MspaCoveredTransaction", 1) // Yes
            when (ccpaSettings.mspaMode) {
                // SERVICE_PROVIDER gives SP=1, OO=2, with opt-outs and notices set to 0.
                // OPT_OUT_OPTION gives SP=2, OO=1, opt-outs 2 and notices 1.
                MspaMode.SERVICE_PROVIDER -> {
                    section.setFieldValue("MspaServiceProviderMode", 1) // Yes
                    section.setFieldValue("MspaOptOutOptionMode", 2) // No
                    setOptOutFields(section, 0) // N/A
                    setNoticeFields(section, 0) // N/A
                }
                MspaMode.OPT_OUT_OPTION -> {
                    section.setFieldValue("MspaServiceProviderMode", 2) // No
                    section.setFieldValue("MspaOptOutOptionMode", 1) // Yes
                    setOptOutFields(section, 2)
                    setNoticeFields(section, 1)
                }
                MspaMode.NOT_APPLICABLE -> {
                    section.setFieldValue("MspaServiceProviderMode", 0)
                    section.setFieldValue("MspaOptOutOptionMode", 0)
                    // The default helper writes MspaCoveredTransaction=2, so after this branch the
                    // value set above ends as 2.
                    applyDefaultOptOutBannerValues(section)
                }
                null -> {
                    section.setFieldValue("MspaServiceProviderMode", 0)
                    section.setFieldValue("MspaOptOutOptionMode", 0)
                    applyDefaultOptOutBannerValues(section)
                }
            }
        }

        // After the NOT_APPLICABLE and null branches these run a second time and write the same
        // values.
        applyFixedFields(section)
        applyVersion(section)
    }

    private fun applyDefaultOptOutBannerValues(section: UsStateSection) {
        section.setFieldValue("MspaCoveredTransaction", 2) // Not covered
        section.setFieldValue("MspaServiceProviderMode", 0)
        section.setFieldValue("MspaOptOutOptionMode", 0)
        setOptOutFields(section, 2)
        setNoticeFields(section, 1)
        applyFixedFields(section)
        applyVersion(section)
    }

    /**
     * All zeroed lists have 16 entries for USNAT and 8 for US-FL in SensitiveDataProcessing. Both
     * sections have 3 entries for child consents.
     */
    private fun applyFixedFields(section: UsStateSection) {
        when (section.getSectionId()) {
            7 -> { // USNAT
                section.setFieldValue("SensitiveDataProcessing", List(16) { 0 })
                section.setFieldValue("KnownChildSensitiveDataConsents", List(3) { 0 })
                section.setFieldValue("PersonalDataConsents", 0)
            }
            13 -> { // US-FL
                section.setFieldValue("SensitiveDataProcessing", List(8) { 0 })
                section.setFieldValue("KnownChildSensitiveDataConsents", List(3) { 0 })
                section.setFieldValue("AdditionalDataProcessingConsent", 0)
            }
        }
    }

    private fun applyVersion(section: UsStateSection) {
        when (section.getSectionId()) {
            7 -> section.setFieldValue("Version", 2)
            13 -> section.setFieldValue("Version", 1)
        }
    }

    /**
     * On USNAT the two sensitive-data notices are always 0 whatever value is passed. US-FL sets
     * ProcessingNotice in place of SharingNotice.
     */
    private fun setNoticeFields(section: UsStateSection, value: Int) {
        when (section.getSectionId()) {
            7 -> { // USNAT
                section.setFieldValue("SharingNotice", value)
                section.setFieldValue("SaleOptOutNotice", value)
                section.setFieldValue("SharingOptOutNotice", value)
                section.setFieldValue("TargetedAdvertisingOptOutNotice", value)
                section.setFieldValue("SensitiveDataProcessingOptOutNotice", 0) // N/A
                section.setFieldValue("SensitiveDataLimitUseNotice", 0) // N/A
            }
            13 -> { // US-FL
                section.setFieldValue("ProcessingNotice", value)
                section.setFieldValue("SaleOptOutNotice", value)
                section.setFieldValue("TargetedAdvertisingOptOutNotice", value)
            }
        }
    }

    // 1=Yes, 2=No
    private fun setOptOutFields(section: UsStateSection, value: Int) {
        when (section.getSectionId()) {
            7 -> { // USNAT
                section.setFieldValue("SaleOptOut", value)
                section.setFieldValue("SharingOptOut", value)
                section.setFieldValue("TargetedAdvertisingOptOut", value)
            }
            13 -> { // US-FL
                section.setFieldValue("SaleOptOut", value)
                section.setFieldValue("TargetedAdvertisingOptOut", value)
            }
        }
    }

    // Syncs only the MSPA flags from the CCPA settings and leaves the opt-out fields untouched
    private fun applyMspaFlags(section: UsStateSection, ccpaSettings: CCPASettings?) {
        if (ccpaSettings == null) {
            section.setFieldValue("MspaCoveredTransaction", 2)
            section.setFieldValue("MspaServiceProviderMode", 0)
            section.setFieldValue("MspaOptOutOptionMode", 0)
            return
        }

        if (!ccpaSettings.mspaCoveredTransaction) {
            section.setFieldValue("MspaCoveredTransaction", 2)
            section.setFieldValue("MspaServiceProviderMode", 0)
            section.setFieldValue("MspaOptOutOptionMode", 0)
        } else {
            section.setFieldValue("MspaCoveredTransaction", 1)
            when (ccpaSettings.mspaMode) {
                MspaMode.SERVICE_PROVIDER -> {
                    section.setFieldValue("MspaServiceProviderMode", 1)
                    section.setFieldValue("MspaOptOutOptionMode", 2)
                }
                MspaMode.OPT_OUT_OPTION -> {
                    section.setFieldValue("MspaServiceProviderMode", 2)
                    section.setFieldValue("MspaOptOutOptionMode", 1)
                }
                MspaMode.NOT_APPLICABLE, null -> {
                    section.setFieldValue("MspaServiceProviderMode", 0)
                    section.setFieldValue("MspaOptOutOptionMode", 0)
                }
            }
        }
    }

    private fun applyGpc(section: UsStateSection, gpcActive: Boolean) {
        // The flag is written on every call, so gpcActive=false clears a GPC value set earlier.
        section.setGpc(gpcActive, true)
        if (gpcActive) {
            applyGpcPrecedence(section)
        }
    }

    // GPC takes precedence over accepted opt-out sentiment for SaleOptOut.
    private fun applyGpcPrecedence(section: UsStateSection) {
        // Only a 2 becomes 1. A 0 left by service provider mode and an existing 1 are not changed.
        if (section.getGpc() && section.getFieldValue("SaleOptOut") == 2) {
            section.setFieldValue("SaleOptOut", 1)
        }
    }

    /**
     * Florida gives section 13 and every other location gives USNAT. The cast throws if the
     * created object is not a UsStateSection.
     */
    private fun createSectionForLocation(location: UsercentricsLocation): UsStateSection {
        return if (location.isInFlorida) {
            gppInstance.createUsFlSection() as UsStateSection
        } else {
            gppInstance.createUsNatSection() as UsStateSection
        }
    }

    internal fun migrateIfNeeded(
        currentLocation: UsercentricsLocation,
        storedSectionIds: List<Int>,
        ccpaSettings: CCPASettings?,
        gpcActive: Boolean
    ) {
        val hasUsPv1 = storedSectionIds.contains(7)
        val hasUsFl = storedSectionIds.contains(13)
        val isNowFl = currentLocation.isInFlorida

        // Repeats the US check because this method can also be called directly.
        if (!currentLocation.isInUS) {
            gppInstance.clear()
            return
        }

        // Migrate if locale changed between FL and non-FL, retaining the existing opt-out choices
        if ((hasUsFl && !isNowFl) || (hasUsPv1 && !hasUsFl && isNowFl)) {
            // The old section is read before clear(), which discards the model.
            val oldSection = gppInstance.getGppModel()?.getSection(if (hasUsFl) 13 else 7) as? UsStateSection
            if (oldSection != null) {
                // A missing or non-Int value falls back to 0.
                val oldSaleOptOut = oldSection.getFieldValue("SaleOptOut") as? Int ?: 0
                val oldTargetedOptOut = oldSection.getFieldValue("TargetedAdvertisingOptOut") as? Int ?: 0
                val oldGpc = oldSection.getGpc()

                gppInstance.clear()

                val newSection = createSectionForLocation(currentLocation)
                applyMspaConfiguration(newSection, ccpaSettings)

                // If SP mode was activated during MSPA configuration, do not carry over OO opt-out values
                val spModeActive = newSection.getFieldValue("MspaServiceProviderMode") == 1
                // Service provider mode has already set the opt-outs to 0. Copying the old values
                // would overwrite that.
                if (!spModeActive) {
                    newSection.setFieldValue("SaleOptOut", oldSaleOptOut)
                    newSection.setFieldValue("TargetedAdvertisingOptOut", oldTargetedOptOut)
                    if (newSection.getSectionId() == 7 && hasUsFl) {
                        // Moving from US-FL to USNAT, SharingOptOut takes the old SaleOptOut
                        // because the US-FL fields written here have no sharing value.
                        newSection.setFieldValue("SharingOptOut", oldSaleOptOut)
                    }
                }

                // GPC stays on if either the old section or the current signal had it.
                applyGpc(newSection, oldGpc || gpcActive)

                gppInstance.save()
                logger.debug("GPP: Migrated from section ${if (hasUsFl) 13 else 7} to ${newSection.getSectionId()}")
                return
            }
            // If the old section cannot be read, nothing is cleared or saved.
            return
        }

        // No section switch needed, but sync MSPA configuration from the settings
        val existingSection = gppInstance.getGppModel()?.getSection(
            if (hasUsFl) 13 else 7
        ) as? UsStateSection
        if (existingSection != null) {
            applyMspaFlags(existingSection, ccpaSettings)
            applyGpc(existingSection, gpcActive)
            // Saves only when the section was found.
            gppInstance.save()
        }
    }
}
