/*
 * Models an RPC outcome as a typed success, a coded error or a success with no value, so a when
 * over it needs no else branch.
 */
package com.appsflyer.pluginbridge.model

sealed class RpcResponse {
    data class Success<T>(
        val result: T,
    ) : RpcResponse()

    data class Error(
        val code: Int,
        val message: String,
    ) : RpcResponse()

    data object VoidSuccess : RpcResponse()
}
