/*
 * Turns each message stream element into a request: notifications become NotificationEvent, reward
 * grants become GrantReward, and anything else becomes a SkippedNotification. Every Exception
 * inside is caught, so parsing one element never throws one.
 */
package co.gartelor.internal

import co.gartelor.link.api.InGameReward
import co.gartelor.link.api.InGameRewardGrant
import co.gartelor.link.api.LinkNotification
import co.gartelor.link.api.NotificationDisplay
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reads one entry of the message stream, either
 * `{"type":"notification","id","title","body","timestamp","display":"popup|tray","iconUrl"?}` or
 * `{"type":"reward_grant","id","timestamp","rewards":[{"amount":number,"code"}]}`. An entry of
 * another type is skipped as unknown; one that lacks a field of its type is skipped as malformed.
 */
internal fun JsonElement.toParseResult(): BaseRequest = try {
    val entry = jsonObject
    // A missing or non-string type throws, so the entry counts as malformed, not unknown.
    when (val type = entry.text("type")) {
        "notification" -> NotificationEvent(
            LinkNotification(
                entry.text("id"), entry.text("title"), entry.text("body"), entry.text("timestamp"),
                NotificationDisplay.fromString(entry["display"]?.jsonPrimitive?.contentOrNull),
                entry["iconUrl"]?.jsonPrimitive?.contentOrNull,
            )
        )
        "reward_grant" -> GrantReward(
            InGameRewardGrant(
                entry.text("id"), entry.text("timestamp"),
                entry.getValue("rewards").jsonArray.map {
                    // double parses the primitive's content, so a quoted "5" also gives 5.0, while
                    // "five" fails the whole grant.
                    InGameReward(it.jsonObject.getValue("amount").jsonPrimitive.double, it.jsonObject.text("code"))
                },
            )
        )
        else -> SkippedNotification(UnknownType(type))
    }
} catch (e: Exception) {
    // Missing keys, wrong shapes and failed require checks all end here.
    SkippedNotification(EmptyResult.INSTANCE)
}

/**
 * Accepts only JSON strings, so a numeric id such as 42 is rejected even though its content would
 * read as "42".
 */
private fun JsonObject.text(key: String): String =
    getValue(key).jsonPrimitive.also { require(it.isString) { "$key is not a string" } }.content
