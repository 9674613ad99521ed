/*
 * Holds one shared Json instance built with the options that JsonConfigBlock sets.
 */
package co.gartelor.bridge.internal

import kotlinx.serialization.json.Json

internal object JsonConfig {

    val json = Json(builderAction = JsonConfigBlock)
}
