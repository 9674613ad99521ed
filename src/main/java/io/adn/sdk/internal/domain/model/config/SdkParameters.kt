package io.adn.sdk.internal.domain.model.config

/**
 * Values set with AdnSdk.setSdkParameter.
 */
internal class SdkParameters(
    var isSelfAttributionTrackingEnabled: Boolean = false,
    var tcfMode: TcfMode = TcfMode.AUTO,
)

/**
 * How the IAB TCF consent is read ("tcf_mode"): AUTO uses the TCF purpose 1 consent only where
 * GDPR applies, ENFORCED always requires it, DISABLED ignores the TCF values.
 */
internal enum class TcfMode(val value: Int, val key: String) {
    AUTO(0, "auto"),
    ENFORCED(1, "enforced"),
    DISABLED(2, "disabled");

    companion object {
        fun from(value: Int): TcfMode = entries.firstOrNull { it.value == value } ?: AUTO
    }
}
