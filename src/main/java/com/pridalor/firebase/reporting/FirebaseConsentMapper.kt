/*
 * Holds the preference file and key names for stored consent, and turns an AnalyticsConsentPolicy
 * into the map Firebase Analytics takes in setConsent, one entry for each of four consent types.
 */
package com.pridalor.firebase.reporting

import com.google.firebase.analytics.FirebaseAnalytics

internal object FirebaseConsentMapper {
    /**
     * ConsentService opens this SharedPreferences file by name, so renaming it would start from an
     * empty store.
     */
    const val CONSENT_PREFERENCES = "com.pridalor.firebase.reporting.consent"

    // Storage keys for the persisted analytics consent.
    internal const val COMMITTED_ANALYTICS_CONSENT_KEY = "analytics_storage_committed_v2"
    internal const val PENDING_ANALYTICS_CONSENT_KEY = "analytics_storage_pending_v2"

    internal const val LEGACY_ANALYTICS_CONSENT_KEY = "analytics_storage_v1"

    // Maps each consent type of the policy to Firebase's consent status.
    fun toStorageMap(policy: AnalyticsConsentPolicy): Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> =
        mapOf(
            FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to toFirebaseConsent(policy.analyticsStorage),
            FirebaseAnalytics.ConsentType.AD_STORAGE to toFirebaseConsent(policy.adStorage),
            FirebaseAnalytics.ConsentType.AD_USER_DATA to toFirebaseConsent(policy.adUserData),
            FirebaseAnalytics.ConsentType.AD_PERSONALIZATION to toFirebaseConsent(policy.adPersonalization),
        )

    /**
     * Every value other than GRANTED maps to DENIED.
     */
    private fun toFirebaseConsent(value: AnalyticsConsent): FirebaseAnalytics.ConsentStatus =
        if (value == AnalyticsConsent.GRANTED) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
}
