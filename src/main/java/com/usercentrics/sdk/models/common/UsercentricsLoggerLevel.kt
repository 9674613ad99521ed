package com.usercentrics.sdk.models.common

/**
 * Increasing verbosity: a message is logged when its level is at or below the chosen one, so NONE
 * logs nothing.
 */
enum class UsercentricsLoggerLevel {
    NONE,
    ERROR,
    WARNING,
    DEBUG
}
