package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

/**
 * Body of a bid request to the bidder; the user signal is the bid token.
 */
@Serializable
internal data class AdRequestBody(
    val id: String,
    val device: DeviceInfoDto,
    val video: VideoDto? = null,
    val native: NativeDto? = null,
    val user: UserDto,
)
