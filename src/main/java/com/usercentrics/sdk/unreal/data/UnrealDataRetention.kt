/*
 * Mirrors a data retention record as a serializable class, copying its two retention periods and
 * standard retention value.
 */
package com.usercentrics.sdk.unreal.data

import com.usercentrics.tcf.core.model.gvl.DataRetention
import com.usercentrics.tcf.core.model.gvl.RetentionPeriod
import kotlinx.serialization.Serializable

/**
 * <p>UnrealDataRetention is a data class that represents the data retention information.</p>
 */
@Serializable
data class UnrealDataRetention(
    val purposes: RetentionPeriod,
    val specialPurposes: RetentionPeriod,
    val _stdRetention: String? = null
) {
    /**
     * Converts stdRetention with toString(), which always yields a String, so the field is never
     * null here; the null default applies only through the primary constructor.
     */
    constructor(dataRetention: DataRetention) : this(
        dataRetention.purposes,
        dataRetention.specialPurposes,
        dataRetention.stdRetention.toString()
    )
}
