/*
 * Parses nullable text into an alignment, ignoring case; null or unrecognised text such as
 * "center" yields DEFAULT.
 */
package com.usercentrics.sdk.models.settings

enum class ButtonAlignment {
    HORIZONTAL,
    VERTICAL,
    DEFAULT;

    companion object {
        fun from(value: String?): ButtonAlignment {
            return when (value?.uppercase()) {
                "HORIZONTAL" -> HORIZONTAL
                "VERTICAL" -> VERTICAL
                else -> DEFAULT
            }
        }
    }
}
