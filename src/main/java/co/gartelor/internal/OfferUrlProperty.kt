/*
 * Property reference for ScreenState.offerUrl; get casts its receiver, so any other receiver type
 * throws.
 */
package co.gartelor.internal

import kotlin.jvm.internal.PropertyReference1Impl

internal object OfferUrlProperty :
    PropertyReference1Impl(ScreenState::class.java, "offerUrl", "getOfferUrl()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as ScreenState).offerUrl
}
