/*
 * A single-method logging interface, so any lambda can act as a logger. noOp drops every message,
 * and debug sends each level to the matching android.util.Log call.
 */
package co.gartelor.link.api

import android.util.Log

fun interface GartelorLogger {
  fun log(level: GartelorLogLevel, tag: String, message: String)

  companion object {
    val noOp = GartelorLogger { _, _, _ -> }
    val debug = GartelorLogger { level, tag, message ->
      when (level) {
        GartelorLogLevel.VERBOSE -> Log.v(tag, message)
        GartelorLogLevel.DEBUG -> Log.d(tag, message)
        GartelorLogLevel.INFO -> Log.i(tag, message)
        GartelorLogLevel.WARNING -> Log.w(tag, message)
        GartelorLogLevel.ERROR -> Log.e(tag, message)
      }
    }
  }
}
