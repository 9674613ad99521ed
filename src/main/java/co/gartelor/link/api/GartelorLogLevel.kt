/*
 * Lists log severities in rising order, from VERBOSE to ERROR.
 */
package co.gartelor.link.api

enum class GartelorLogLevel { VERBOSE, DEBUG, INFO, WARNING, ERROR }
