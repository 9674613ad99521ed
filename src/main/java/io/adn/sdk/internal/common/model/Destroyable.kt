/*
 * Lets an object be torn down through one call, with no arguments or result.
 */
package io.adn.sdk.internal.common.model

interface Destroyable {
    fun destroy()
}
