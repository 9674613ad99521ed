package co.gartelor.internal

import android.os.IBinder
import android.os.Parcel
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.info

/**
 * Resolves GAID through the raw IBinder by making IAdvertisingIdService transactions:
 * - Transaction code 2: isLimitAdTrackingEnabled(boolean) - checks opt-out status and returns
 *   null if the user has opted out of ad tracking.
 * - Transaction code 1: getId() - returns the GAID as a String.
 */
internal object GaidBinderLookup : (IBinder, String) -> String? {
    override fun invoke(
        binder: IBinder,
        descriptor: String,
    ): String? {
        // Transaction 2: check opt-out status.
        val optedOut =
            run {
                // Both parcels are recycled in finally so the pool gets them back even when
                // transact or readException throws.
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(descriptor)
                    // Input argument for the call, sent as an int since a parcel has no boolean
                    // write.
                    data.writeInt(1) // write true to the parcel
                    binder.transact(2, data, reply, 0)
                    // Rethrows a remote exception before the reply is read; the caller's catch
                    // turns it into null.
                    reply.readException()
                    // Any non-zero reply means limit-ad-tracking is on.
                    reply.readInt() != 0
                } finally {
                    data.recycle()
                    reply.recycle()
                }
            }

        if (optedOut) {
            info(GartelorLink.logger, "GartelorLink.Lifecycle", "GAID auto-resolve (direct binding): user opted out of ad tracking")
            return null
        }

        // Transaction 1: Read the GAID. Only reached when the user has not opted out.
        val gaid =
            run {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(descriptor)
                    data.writeInt(1) // write true to the parcel
                    binder.transact(1, data, reply, 0)
                    reply.readException()
                    reply.readString()
                } finally {
                    data.recycle()
                    reply.recycle()
                }
            }

        // A blank ID or the all-zero ID is treated as missing, so only a usable ID is returned.
        return gaid?.takeIf { it.isNotBlank() && it != "00000000-0000-0000-0000-000000000000" }
    }
}
