package com.usercentrics.sdk.errors

/**
 * The failure handed to isReady's onFailure, e.g. when the settings could not be loaded.
 */
class UsercentricsError(message: String, cause: Throwable? = null) : Exception(message, cause) {
    val exception: Throwable get() = this
}
