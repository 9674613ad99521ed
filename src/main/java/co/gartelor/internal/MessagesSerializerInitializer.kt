package co.gartelor.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement

/**
 * Creates the serializer for a list of JSON elements.
 */
object MessagesSerializerInitializer : () -> KSerializer<List<JsonElement>> {
    /**
     * Each call builds a new ListSerializer; elements are kept as raw JsonElement values.
     */
    override fun invoke(): KSerializer<List<JsonElement>> {
        return ListSerializer(JsonElement.serializer())
    }
}
