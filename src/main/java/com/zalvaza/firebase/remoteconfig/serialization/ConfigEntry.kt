/*
 * One remote config key with its value, both kept as strings.
 */
package com.zalvaza.firebase.remoteconfig.serialization

data class ConfigEntry(val key: String, val value: String)
