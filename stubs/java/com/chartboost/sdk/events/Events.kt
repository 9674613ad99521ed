// Stand-in for the Chartboost SDK's ad events and errors (an ad network that is not served).
package com.chartboost.sdk.events

open class AdEvent(val adID: String?)
class CacheEvent(adID: String?) : AdEvent(adID)
class ShowEvent(adID: String?) : AdEvent(adID)
class ImpressionEvent(adID: String?) : AdEvent(adID)
class ClickEvent(adID: String?) : AdEvent(adID)
class ExpirationEvent(adID: String?) : AdEvent(adID)
class DismissEvent(adID: String?) : AdEvent(adID)
class RewardEvent(adID: String?, val reward: Int) : AdEvent(adID)

class CacheError(val code: Code) {
    /**
     * The SDK's enum has more codes, such as ones for network failures; this stub keeps only the
     * two its ads raise.
     */
    enum class Code(val errorCode: Int) { SESSION_NOT_STARTED(7), NO_AD_FOUND(6) }
    override fun toString() = "CacheError(code=$code)"
}

class ShowError(val message: String) {
    override fun toString() = "ShowError($message)"
}

class ClickError(val message: String) {
    override fun toString() = "ClickError($message)"
}
