/*
 * Checks that the com.google.android.gms package is installed, binds to its ad ID service, waits
 * for the connection, and passes the binder and its interface descriptor to block, returning what
 * block returns. Each failure ends in null: the package is missing, the bind is refused, there is
 * no binder or descriptor, or an exception is thrown. Once binding succeeds, the service is
 * unbound on every path.
 */
package co.gartelor.internal

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.warning
import java.util.concurrent.TimeUnit

/**
 * Binds directly to Google Play Services' ad ID service and hands the binder and its
 * interface descriptor to [block] to read from it (the GAID, or the opt-out flag).
 */
internal class GaidDirectBindingCoroutine<T>(
    private val context: Context,
    private val block: (IBinder, String) -> T?,
) {
    suspend operator fun invoke(): T? {
        @Suppress("DEPRECATION")
        try {
            // The PackageInfoFlags overload exists from API 33 on. The lookup result is discarded,
            // because only NameNotFoundException matters here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    "com.google.android.gms",
                    PackageManager.PackageInfoFlags.of(0),
                )
            } else {
                context.packageManager.getPackageInfo("com.google.android.gms", 0)
            }
        } catch (_: PackageManager.NameNotFoundException) {
            warning(GartelorLink.logger, "GartelorLink.Lifecycle", "GAID direct binding: GMS not present on device")
            return null
        }

        val connection = BinderConnection()
        val intent =
            Intent("com.google.android.gms.ads.identifier.service.START").apply {
                setPackage("com.google.android.gms")
            }

        val bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        if (!bound) {
            warning(GartelorLink.logger, "GartelorLink.Lifecycle", "GAID direct binding: failed to bind to GMS ad ID service")
            return null
        }

        try {
            // The result of await is ignored, so a 10-second timeout falls through to the binder
            // check and returns null if no binder was set.
            connection.connectedLatch.await(10, TimeUnit.SECONDS)
            val binder = connection.binder ?: return null

            val descriptor = binder.interfaceDescriptor ?: return null

            return block(binder, descriptor)
        } catch (e: Exception) {
            warning(GartelorLink.logger, "GartelorLink.Lifecycle", "GAID direct binding failed: ${e.message}")
            return null
        } finally {
            // Runs after the early returns and after the catch as well.
            context.unbindService(connection)
        }
    }
}
