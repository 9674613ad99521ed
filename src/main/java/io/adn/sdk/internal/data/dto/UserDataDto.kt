/*
 * Serializable record carrying one signal string; UserDto holds a list of these.
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class UserDataDto(val signal: String)
