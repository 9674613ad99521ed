package com.appsflyer.pluginbridge.model

/**
 * Thrown by the parser for an unknown or missing method name; the handler answers it with 404.
 */
class MethodNotFoundException(message: String) : Exception(message)
