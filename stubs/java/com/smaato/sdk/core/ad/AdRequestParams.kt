// Stand-in for the Smaato SDK's ad request parameters (an ad network that is not served): they carry
// the bid payload, which may not be blank.
package com.smaato.sdk.core.ad

class AdRequestParams(val bidPayload: String) {
    init {
        require(bidPayload.isNotBlank()) { "blank bid payload" }
    }
}
