package com.pridalor.firebase.reporting

/**
 * Lets analytics writes through once opened; AnalyticsConsentManager closes it while consent is
 * worked out.
 */
interface ConsentGate {
    fun open()

    fun close()
}
