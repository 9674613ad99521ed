/*
 * Assembles one bid request from device facts and the privacy state read at build time. The
 * request holds no video or native part, and the bid token goes in only when the data may be used.
 */
package io.adn.sdk.internal.data.mapper

import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.data.api.local.AppInfoDataSource
import io.adn.sdk.internal.data.api.local.PrivacyDataSource
import io.adn.sdk.internal.data.api.local.SystemInfoDataSource
import io.adn.sdk.internal.data.dto.AdRequestBody
import io.adn.sdk.internal.data.dto.DeviceInfoDto
import io.adn.sdk.internal.data.dto.UserDataDto
import io.adn.sdk.internal.data.dto.UserDto

/**
 * Builds the bidder request of an ad with the device fields; the bid token is the user signal.
 */
internal class AdRequestBodyBuilder(
    private val systemInfoDataSource: SystemInfoDataSource,
    private val appInfoDataSource: AppInfoDataSource,
    private val privacyDataSource: PrivacyDataSource,
) {
    /**
     * Each call makes a new random request id. The device type is fixed at 1. canUseData needs
     * consent and no sale opt-out; otherwise the user data carries an empty string instead of the
     * token. Before the first privacy sync it reads the stored values in the default mode.
     */
    fun build(bidToken: String): AdRequestBody = AdRequestBody(
        id = randomUUID(),
        device = DeviceInfoDto(
            os = "android",
            osv = systemInfoDataSource.osVersion,
            make = systemInfoDataSource.manufacturer,
            model = systemInfoDataSource.model,
            language = systemInfoDataSource.locale(),
            type = 1,
        ),
        user = UserDto(listOf(UserDataDto(if (privacyDataSource.canUseData()) bidToken else ""))),
    )
}
