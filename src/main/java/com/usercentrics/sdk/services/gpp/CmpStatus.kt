/*
 * Two load states; toString returns the lowercase value rather than the enum name.
 */
package com.usercentrics.sdk.services.gpp

internal enum class CmpStatus(val value: String) {
    LOADED("loaded"),
    ERROR("error");

    override fun toString(): String {
        return value
    }
}
