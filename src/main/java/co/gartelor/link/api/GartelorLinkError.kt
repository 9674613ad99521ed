/*
 * Defines the SDK's failures as one sealed Exception hierarchy, so a when over them can cover
 * every case. Each subclass carries a status code, path, message and timestamp. Only ApiError
 * requires all four; the others default the missing ones to zero or empty strings.
 */
package co.gartelor.link.api

/**
 * The message goes to Exception, so getMessage and stack traces show it.
 */
sealed class GartelorLinkError(
    open val statusCode: Int,
    open val path: String,
    override val message: String,
    open val timestamp: String,
) : Exception(message) {

    data class ApiError(
        override val statusCode: Int,
        override val path: String,
        override val message: String,
        override val timestamp: String,
    ) : GartelorLinkError(statusCode, path, message, timestamp)

    data class NetworkError(
        override val statusCode: Int = 0,
        override val path: String = "",
        override val message: String,
        override val timestamp: String = "",
    ) : GartelorLinkError(statusCode, path, message, timestamp)

    data class UnknownError(
        override val statusCode: Int = 0,
        override val path: String = "",
        override val message: String = "An unexpected error occurred.",
        override val timestamp: String = "",
    ) : GartelorLinkError(statusCode, path, message, timestamp)

    /**
     * LinkingError, InvalidConfiguration, SdkDisabled and InvalidState always pass 0 and empty
     * strings to the base, so only the message varies.
     */
    data class LinkingError(
        override val message: String,
    ) : GartelorLinkError(0, "", message, "")

    data class InvalidConfiguration(
        override val message: String = "Invalid SDK configuration",
    ) : GartelorLinkError(0, "", message, "")

    data class SdkDisabled(
        override val message: String = "SDK has been disabled."
    ) : GartelorLinkError(0, "", message, "")

    data class InvalidState(
        override val message: String,
    ) : GartelorLinkError(0, "", message, "")
}
