package com.usercentrics.sdk.ui

/**
 * The button that closed the banner with a decision.
 */
enum class PredefinedUIInteraction {
    ACCEPT_ALL,
    DENY_ALL,
    GRANULAR
}
