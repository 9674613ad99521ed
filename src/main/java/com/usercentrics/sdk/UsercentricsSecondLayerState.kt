package com.usercentrics.sdk

/**
 * Null toggle or tab values leave that part of the initial state unset.
 */
public data class UsercentricsSecondLayerState(
    /**
     * @param serviceDecisions defines the services with their customized decisions.
     */
    public val serviceDecisions: List<UsercentricsServiceDecision>,

    /**
     * @param ccpaOptOutToggleValue defines the initial CCPA opt-out toggle value, may be `null`.
     */
    public val ccpaOptOutToggleValue: Boolean?,

    /**
     * @param activeTabIndex defines the initial active tab, may be `null`.
     */
    public val activeTabIndex: Int?
)
