/*
 * Maps a consent onto analytics storage only; the three ad fields are always DENIED.
 */
@file:JvmName("AnalyticsConsentPolicies")

package com.pridalor.firebase.reporting

fun policyFor(consent: AnalyticsConsent): AnalyticsConsentPolicy {
    return AnalyticsConsentPolicy(
        consent,
        AnalyticsConsent.DENIED,
        AnalyticsConsent.DENIED,
        AnalyticsConsent.DENIED,
    )
}
