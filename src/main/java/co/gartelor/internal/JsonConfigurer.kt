/*
 * Sets Json builder options so that unknown keys are ignored, defaults are written and invalid
 * input values fall back to defaults.
 */
package co.gartelor.internal

internal object JsonConfigurer : (kotlinx.serialization.json.JsonBuilder) -> Unit {
    override fun invoke(builder: kotlinx.serialization.json.JsonBuilder) {
        with(builder) {
            ignoreUnknownKeys = true
            encodeDefaults = true
            coerceInputValues = true
        }
    }
}
