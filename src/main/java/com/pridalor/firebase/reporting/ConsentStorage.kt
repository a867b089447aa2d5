package com.pridalor.firebase.reporting

/**
 * Where AnalyticsConsentManager persists consent: save() starts a write, saveConsent() commits
 * the record.
 */
internal interface ConsentStorage {
    fun read(): Stored

    fun save(consent: AnalyticsConsent): Boolean

    fun saveConsent(consent: AnalyticsConsent?): Boolean

    /**
     * A stored value that cannot be read gives error() and no consent.
     */
    class Stored(
        private val value: AnalyticsConsent?,
        private val failure: Throwable?,
    ) {
        fun consent(): AnalyticsConsent? = value

        fun hasStoredConsent(): Boolean = value != null

        fun error(): Throwable? = failure
    }
}
