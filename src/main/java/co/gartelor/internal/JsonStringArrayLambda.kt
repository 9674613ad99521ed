package co.gartelor.internal

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonPrimitive

// Adds each string of [values] to the JSON array as a primitive.
internal class JsonStringArrayLambda(
    private val values: List<String>,
) : Function1<JsonArrayBuilder, Unit> {
    /**
     * An empty list leaves the array builder untouched.
     */
    override operator fun invoke(p1: JsonArrayBuilder) {
        for (element in values) {
            p1.add(JsonPrimitive(element))
        }
    }
}
