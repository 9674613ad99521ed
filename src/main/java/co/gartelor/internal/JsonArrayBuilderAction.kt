/*
 * Adds each ID in the holder's notificationIds to a JSON array builder as a primitive, keeping the
 * list order.
 */
package co.gartelor.internal

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonPrimitive

internal class JsonArrayBuilderAction(private val holder: NotificationsReceiveRequest) : kotlin.jvm.functions.Function1<JsonArrayBuilder, kotlin.Unit> {
    override fun invoke(builder: JsonArrayBuilder) {
                    for (id in holder.notificationIds) {
                        builder.add(JsonPrimitive(id))
                    }
                }
}
