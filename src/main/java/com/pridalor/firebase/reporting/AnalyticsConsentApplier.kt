package com.pridalor.firebase.reporting

/**
 * The analytics runtime that AnalyticsConsentManager drives.
 */
internal interface AnalyticsConsentApplier {
    // Turns collection on after a grant.
    fun grant()

    fun applyPolicy(policy: AnalyticsConsentPolicy)

    // Turns collection off and denies every consent type.
    fun reset()
}
