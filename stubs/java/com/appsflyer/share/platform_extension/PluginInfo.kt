// Stand-in for the attribution SDK's platform-extension types (AppsFlyer's Plugin, PluginInfo; see
// stubs/java/com/appsflyer/AppsFlyerLib.kt).
package com.appsflyer.share.platform_extension

enum class Plugin(val pluginName: String) {
    UNITY("android_unity"),
    FLUTTER("android_flutter"),
}

data class PluginInfo(val plugin: Plugin, val version: String)
