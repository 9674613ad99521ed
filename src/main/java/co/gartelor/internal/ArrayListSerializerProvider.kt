/*
 * Supplies a serializer for a list of TrackingEvent values, built fresh from TrackingEvent's
 * serializer on each call.
 */
package co.gartelor.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

internal object ArrayListSerializerProvider : () -> KSerializer<List<TrackingEvent>> {
    override fun invoke(): KSerializer<List<TrackingEvent>> {
        return ListSerializer(TrackingEvent.serializer())
    }
}
