package com.pridalor.firebase.reporting

/**
 * Told once the analytics consent is settled; true only if it is GRANTED and was persisted.
 */
fun interface AnalyticsConsentListener {
    fun onAnalyticsConsent(granted: Boolean)
}
