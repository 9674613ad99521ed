/*
 * Three display states; toString returns the lowercase value string, not the constant name.
 */
package com.usercentrics.sdk.services.gpp

internal enum class CmpDisplayStatus(val value: String) {
    DISABLED("disabled"),
    VISIBLE("visible"),
    HIDDEN("hidden");

    override fun toString(): String {
        return value
    }
}
