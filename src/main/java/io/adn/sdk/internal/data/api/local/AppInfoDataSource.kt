package io.adn.sdk.internal.data.api.local

import android.content.Context

/**
 * The host app's package name and version name.
 */
internal class AppInfoDataSource(context: Context) {
    val appBundleId: String = context.packageName

    val appVersion: String = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull().orEmpty()
}
