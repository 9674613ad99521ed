/*
 * Makes a kotlinx.serialization Json builder ignore keys the target class does not declare.
 */
package co.gartelor.internal

import kotlinx.serialization.json.JsonBuilder

internal object JsonConfigurator : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }
}
