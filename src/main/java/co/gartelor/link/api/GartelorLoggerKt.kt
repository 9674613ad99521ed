@file:JvmName("GartelorLoggerKt")

package co.gartelor.link.api

/**
 * Shorthands that fix the level; each forwards to log unchanged.
 */
fun GartelorLogger.verbose(tag: String, message: String) = log(GartelorLogLevel.VERBOSE, tag, message)

fun GartelorLogger.debug(tag: String, message: String) = log(GartelorLogLevel.DEBUG, tag, message)

fun GartelorLogger.info(tag: String, message: String) = log(GartelorLogLevel.INFO, tag, message)

fun GartelorLogger.warning(tag: String, message: String) = log(GartelorLogLevel.WARNING, tag, message)

/**
 * JvmName keeps the Java-facing class name stable for these extensions.
 */
fun GartelorLogger.error(tag: String, message: String) = log(GartelorLogLevel.ERROR, tag, message)
