package com.usercentrics.sdk.services.tcf.interfaces

import kotlinx.serialization.Serializable

@Serializable
data class IdAndName(
    val id: Int,
    val name: String
)
