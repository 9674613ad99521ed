package com.usercentrics.tcf.core.model

/**
 * A publisher's restriction on the legal basis a vendor may use for a purpose.
 */
enum class RestrictionType {
    NOT_ALLOWED,
    REQUIRE_CONSENT,
    REQUIRE_LI
}
