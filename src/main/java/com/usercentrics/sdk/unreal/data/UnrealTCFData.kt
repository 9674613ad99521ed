/*
 * Holds a serializable copy of the SDK's TCF data, built from a TCFData through the secondary
 * constructor; purposes, special features and vendors are wrapped element by element, while the
 * other lists and the TC string pass through unchanged.
 */
package com.usercentrics.sdk.unreal.data

import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.services.tcf.interfaces.TCFFeature
import com.usercentrics.sdk.services.tcf.interfaces.TCFSpecialPurpose
import com.usercentrics.sdk.services.tcf.interfaces.TCFStack
import kotlinx.serialization.Serializable

@Serializable
data class UnrealTCFData(
    val features: List<TCFFeature>,
    val purposes: List<UnrealTCFPurpose>,
    val specialFeatures: List<UnrealTCFSpecialFeature>,
    val specialPurposes: List<TCFSpecialPurpose>,
    val stacks: List<TCFStack>,
    val vendors: List<UnrealTCFVendor>,
    val tcString: String
) {

    /**
     * Each map keeps the order and size of its source list, so an empty source list gives an empty
     * list.
     */
    constructor(tcfData: TCFData) : this(
        features = tcfData.features,
        purposes = tcfData.purposes.map { UnrealTCFPurpose(it) },
        specialFeatures = tcfData.specialFeatures.map { UnrealTCFSpecialFeature(it) },
        specialPurposes = tcfData.specialPurposes,
        stacks = tcfData.stacks,
        vendors = tcfData.vendors.map { UnrealTCFVendor(it) },
        tcString = tcfData.tcString
    )
}
