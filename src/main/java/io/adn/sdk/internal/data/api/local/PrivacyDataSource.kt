package io.adn.sdk.internal.data.api.local

import io.adn.sdk.internal.domain.model.config.TcfMode
import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo

/**
 * Reads the IAB values that consent tools store in the app's default preferences, and keeps the
 * last synced reading for the token and the signals.
 */
internal class PrivacyDataSource(private val sharedPreferencesDataSource: SharedPreferencesDataSource) {
    @Volatile
    private var synced: PrivacyInfo? = null

    /**
     * TCF purpose 1 (storage) gives consent where GDPR applies (always with [TcfMode.ENFORCED]);
     * the US privacy string "1?Y?" means the user opted out of sale.
     */
    fun readPrivacyInfo(tcfMode: TcfMode): PrivacyInfo {
        val prefs = sharedPreferencesDataSource.cmpPreferences
        val gdprApplies = runCatching { prefs.getInt("IABTCF_gdprApplies", 0) == 1 }.getOrDefault(false)
        val purposeConsents = runCatching { prefs.getString("IABTCF_PurposeConsents", null) }.getOrNull()
        val usPrivacy = runCatching { prefs.getString("IABUSPrivacy_String", null) }.getOrNull()
        val tcfConsent = purposeConsents?.firstOrNull() == '1'
        val hasUserConsent = when (tcfMode) {
            TcfMode.AUTO -> !gdprApplies || tcfConsent
            TcfMode.ENFORCED -> tcfConsent
            TcfMode.DISABLED -> true
        }
        return PrivacyInfo(
            hasUserConsent = hasUserConsent,
            doNotSell = usPrivacy?.length == 4 && usPrivacy[2] == 'Y',
            tcfPurposeConsents = purposeConsents,
            gppString = runCatching { prefs.getString("IABGPP_HDR_GppString", null) }.getOrNull(),
        )
    }

    fun update(privacyInfo: PrivacyInfo) {
        synced = privacyInfo
    }

    /** The last synced values; before the first sync, a reading in the default mode. */
    fun getPrivacyInfo(): PrivacyInfo = synced ?: readPrivacyInfo(TcfMode.AUTO)

    fun canUseData(): Boolean = getPrivacyInfo().let { it.hasUserConsent && !it.doNotSell }
}
