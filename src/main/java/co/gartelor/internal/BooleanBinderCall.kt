/*
 * Makes one binder call that writes the interface token and an int flag, sends transaction code 2
 * and reads back the reply int as a boolean.
 */
package co.gartelor.internal

import android.os.IBinder
import android.os.Parcel

internal object BooleanBinderCall : (IBinder, String) -> Boolean {
    override fun invoke(binder: IBinder, descriptor: String): Boolean {
        return Parcel.obtain().run {
            val data = this
            Parcel.obtain().run {
                val reply = this
                try {
                    data.writeInterfaceToken(descriptor)
                    data.writeInt(1)
                    binder.transact(2, data, reply, 0)
                    // Rethrows any exception the remote side wrote into the reply before the
                    // result int is read.
                    reply.readException()
                    reply.readInt() != 0
                } finally {
                    // Runs in finally so both pooled parcels are returned even when transact or
                    // readException throws.
                    data.recycle()
                    reply.recycle()
                }
            }
        }
    }
}
