/*
 * Adds one shorthand per log level, each calling log with a fixed GartelorLogLevel. Every
 * shorthand comes in two forms: an extension on the logger, and a top-level function that takes
 * the logger as its first argument.
 */
@file:JvmName("GartelorLoggerKt")

package co.gartelor.link.api

fun GartelorLogger.verbose(tag: String, message: String) = log(GartelorLogLevel.VERBOSE, tag, message)

fun GartelorLogger.debug(tag: String, message: String) = log(GartelorLogLevel.DEBUG, tag, message)

fun GartelorLogger.info(tag: String, message: String) = log(GartelorLogLevel.INFO, tag, message)

fun GartelorLogger.warning(tag: String, message: String) = log(GartelorLogLevel.WARNING, tag, message)

fun GartelorLogger.error(tag: String, message: String) = log(GartelorLogLevel.ERROR, tag, message)

/**
 * The same shorthands with the logger as the first argument, as most SDK files call them.
 */
@JvmName("verboseLog")
fun verbose(logger: GartelorLogger, tag: String, message: String) = logger.verbose(tag, message)

/**
 * Both forms compile to static methods with the same name and parameters. JvmName renames the
 * top-level ones so they do not clash on the JVM.
 */
@JvmName("debugLog")
fun debug(logger: GartelorLogger, tag: String, message: String) = logger.debug(tag, message)

@JvmName("infoLog")
fun info(logger: GartelorLogger, tag: String, message: String) = logger.info(tag, message)

@JvmName("warningLog")
fun warning(logger: GartelorLogger, tag: String, message: String) = logger.warning(tag, message)

@JvmName("errorLog")
fun error(logger: GartelorLogger, tag: String, message: String) = logger.error(tag, message)
