/*
 * Payload for the Unity proxy: fetched flag, changed values, removed keys.
 */
package com.zalvaza.firebase.remoteconfig.serialization

data class FetchData constructor(val fetched: Boolean, val changedEntries: ArrayList<ConfigEntry>, val removedEntries: ArrayList<String>?) {
}
