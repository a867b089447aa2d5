/*
 * Holds one consent value per category: analytics storage and three ad-related signals.
 */
package com.pridalor.firebase.reporting

data class AnalyticsConsentPolicy(
    val analyticsStorage: AnalyticsConsent,
    val adStorage: AnalyticsConsent,
    val adUserData: AnalyticsConsent,
    val adPersonalization: AnalyticsConsent,
)
