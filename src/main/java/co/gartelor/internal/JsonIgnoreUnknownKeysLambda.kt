/*
 * Makes a JSON builder skip input keys the target type does not declare.
 */
package co.gartelor.internal

import kotlinx.serialization.json.JsonBuilder

internal object JsonIgnoreUnknownKeysLambda : Function1<JsonBuilder, Unit> {
    override fun invoke(p1: JsonBuilder) {
        p1.ignoreUnknownKeys = true
    }
}
