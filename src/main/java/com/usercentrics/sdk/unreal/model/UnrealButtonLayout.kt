/*
 * Holds a serializable button layout and converts it to the SDK's ButtonLayout, choosing column,
 * row or grid by its type and dropping any button whose toButtonSettings returns null.
 */
package com.usercentrics.sdk.unreal.model

import com.usercentrics.sdk.ButtonLayout
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class UnrealButtonLayout(
    @Contextual val type: UnrealButtonLayoutType = UnrealButtonLayoutType.UNDEFINED,
    val buttons: List<UnrealButtonSettings> = listOf(),
    val gridButtons: List<UnrealButtonSettingsRow> = listOf()
) {
    fun toButtonLayout(): ButtonLayout? = when (type) {
        // UNDEFINED is also the default type, so a layout deserialized without a type yields null.
        UnrealButtonLayoutType.UNDEFINED -> null
        UnrealButtonLayoutType.COLUMN -> ButtonLayout.Column(buttons.mapNotNull { it.toButtonSettings() })
        UnrealButtonLayoutType.ROW -> ButtonLayout.Row(buttons.mapNotNull { it.toButtonSettings() })
        // Grid reads gridButtons, not buttons; a row whose buttons all convert to null stays as an
        // empty inner list.
        UnrealButtonLayoutType.GRID -> ButtonLayout.Grid(gridButtons.map { row -> row.buttons.mapNotNull { button -> button.toButtonSettings() } })
    }
}
