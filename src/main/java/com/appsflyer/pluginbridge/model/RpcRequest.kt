package com.appsflyer.pluginbridge.model

/**
 * Base of every request model. Sealed, so the handler's dispatch covers every request without an
 * else branch.
 */
sealed class RpcRequest(val id: String? = null) {
    abstract val methodName: String
}
