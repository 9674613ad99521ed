/*
 * Two readiness states whose toString returns their lowercase text.
 */
package com.usercentrics.sdk.services.gpp

enum class SignalStatus(val value: String) {
    NOT_READY("not ready"),
    READY("ready");

    override fun toString(): String {
        return value
    }
}
