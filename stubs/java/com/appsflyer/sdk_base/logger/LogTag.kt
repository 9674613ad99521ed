// Stand-in for the attribution SDK's log tags (AppsFlyer's LogTag; see stubs/java/com/appsflyer/AppsFlyerLib.kt).
package com.appsflyer.sdk_base.logger

enum class LogTag { PLUGIN_BRIDGE }
