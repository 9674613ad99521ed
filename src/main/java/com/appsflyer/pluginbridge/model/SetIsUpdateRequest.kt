package com.appsflyer.pluginbridge.model

/**
 * Sets the app update status
 */
data class SetIsUpdateRequest(
    val isUpdate: Boolean
) : RpcRequest(id = null) {
    /**
     * Sent with a null id, like every request in this package; setIsUpdate accepts any Boolean, so
     * there is nothing to validate.
     */
    override val methodName: String = "setIsUpdate"
}
