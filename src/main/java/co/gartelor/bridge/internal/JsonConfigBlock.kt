/*
 * Sets options on a JsonBuilder, and is passed to Json as its builder function.
 */
package co.gartelor.bridge.internal

import kotlinx.serialization.json.JsonBuilder

internal object JsonConfigBlock : (JsonBuilder) -> Unit {

    override fun invoke(builder: JsonBuilder) {
        // Extra fields in incoming JSON are skipped instead of making decoding fail.
        builder.ignoreUnknownKeys = true
        builder.encodeDefaults = true
    }
}
