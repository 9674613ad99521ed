/*
 * An analytics event: a fixed name plus JSON parameters each subclass supplies.
 */
package co.gartelor.internal

import kotlinx.serialization.json.JsonObject

abstract class AnalyticsEvent(val eventName: String) {
    abstract val parameters: JsonObject
}
