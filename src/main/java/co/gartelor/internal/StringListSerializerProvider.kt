/*
 * Returns, on each call, a new serializer for a list of strings, typed as a star-projected
 * KSerializer.
 */
package co.gartelor.internal

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

internal object StringListSerializerProvider : () -> kotlinx.serialization.KSerializer<*> {
    override fun invoke(): kotlinx.serialization.KSerializer<*> = ListSerializer(String.serializer())
}
