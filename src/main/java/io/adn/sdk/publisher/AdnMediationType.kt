package io.adn.sdk.publisher

/**
 * Mediador que llama al SDK; [value] va en los diagnósticos.
 */
enum class AdnMediationType(val value: String) {
    NONE("none"),
    LEVEL_PLAY("levelplay"),
}
