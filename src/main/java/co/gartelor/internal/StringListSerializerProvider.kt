package co.gartelor.internal

import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.StringSerializer

internal object StringListSerializerProvider : () -> kotlinx.serialization.KSerializer<*> {
    /**
     * A new list serializer is built on every call.
     */
    override fun invoke(): kotlinx.serialization.KSerializer<*> = ArrayListSerializer(StringSerializer)
}
