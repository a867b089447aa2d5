/*
 * Pairs a consent value with a showPrompt flag and has no behaviour of its own.
 */
package com.pridalor.firebase.reporting

data class AnalyticsConsentPlan(val consent: AnalyticsConsent, val showPrompt: Boolean)
