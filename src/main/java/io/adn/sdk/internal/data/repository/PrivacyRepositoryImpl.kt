/*
 * Reads privacy values through the local data source in one of two ways: as the stored snapshot,
 * or by syncing, which re-reads them in the configured TCF mode, merges the GPP sale opt-out and
 * stores the result.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.api.local.PrivacyDataSource
import io.adn.sdk.internal.data.api.local.SdkConfigDataSource
import io.adn.sdk.internal.data.parser.GppDoNotSellParser
import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.internal.domain.repository.PrivacyRepository

/**
 * Privacy values in the configured TCF mode, with the GPP sale opt-out added to do-not-sell.
 */
internal class PrivacyRepositoryImpl(
    private val privacyDataSource: PrivacyDataSource,
    private val sdkConfigsRepository: SdkConfigDataSource,
    private val gppDoNotSellParser: GppDoNotSellParser,
) : PrivacyRepository {
    /**
     * Performs no re-read and no GPP merge, so it can differ from what sync would produce at this
     * moment.
     */
    override fun getPrivacyInfo(): PrivacyInfo = privacyDataSource.getPrivacyInfo()

    override fun sync(): PrivacyInfo {
        val read = privacyDataSource.readPrivacyInfo(sdkConfigsRepository.tcfMode)
        // The two flags are ORed, so do-not-sell is never turned from true to false here. An
        // explicit true stays true whatever the GPP string says, and a GPP opt-out turns false
        // into true.
        val info = read.copy(doNotSell = read.doNotSell || gppDoNotSellParser.parse(read.gppString))
        privacyDataSource.update(info)
        Logger.internal("PrivacyRepository", "Privacy synced: $info")
        return info
    }
}
