/*
 * Returns, on each call, a new list serializer for TrackingEvent, typed as a star-projected
 * KSerializer.
 */
package co.gartelor.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

internal object EventListSerializerProvider : () -> KSerializer<*> {
    override fun invoke(): KSerializer<*> = ListSerializer(TrackingEvent.serializer())
}
