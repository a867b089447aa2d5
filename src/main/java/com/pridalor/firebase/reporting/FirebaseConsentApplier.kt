package com.pridalor.firebase.reporting

import com.google.firebase.analytics.FirebaseAnalytics

internal class FirebaseConsentApplier(
    private val analytics: FirebaseAnalytics,
    private val grantedByDefault: Boolean,
) : AnalyticsConsentApplier {
    // Enables collection only when granted by default. If enabling fails, collection is switched
    // back off and the failure is rethrown.
    override fun grant() {
        // Without granted-by-default, collection is only disabled and no consent values are set
        // here.
        if (!grantedByDefault) {
            analytics.setAnalyticsCollectionEnabled(false)
            return
        }
        try {
            analytics.setAnalyticsCollectionEnabled(true)
        } catch (error: Throwable) {
            // Disabling again leaves collection off if enabling failed. A failure here is
            // swallowed so the original error is rethrown.
            try {
                analytics.setAnalyticsCollectionEnabled(false)
            } catch (_: Throwable) {
            }
            throw error
        }
    }

    // Disables collection and applies the policy's values to all four consent types. Both calls
    // are attempted; the first failure is rethrown afterwards.
    override fun applyPolicy(policy: AnalyticsConsentPolicy) {
        // The map is built before any Firebase call, so a failure here throws before collection is
        // touched.
        val values = FirebaseConsentMapper.toStorageMap(policy)
        var firstFailure: Throwable? = null
        // setConsent is still attempted when disabling throws; only the first failure surfaces.
        try {
            analytics.setAnalyticsCollectionEnabled(false)
        } catch (error: Throwable) {
            firstFailure = error
        }
        try {
            analytics.setConsent(values)
        } catch (error: Throwable) {
            if (firstFailure == null) firstFailure = error
        }
        firstFailure?.let { throw it }
    }

    // Disables collection and applies DENIED to every consent type. All calls are attempted; the
    // first failure is rethrown afterwards.
    override fun reset() {
        // Every step runs even if an earlier one threw. Only the first error is rethrown, and
        // later ones are dropped.
        var firstFailure: Throwable? = null
        try {
            analytics.setAnalyticsCollectionEnabled(false)
        } catch (error: Throwable) {
            firstFailure = error
        }
        try {
            analytics.resetAnalyticsData()
        } catch (error: Throwable) {
            if (firstFailure == null) firstFailure = error
        }
        try {
            analytics.setConsent(FirebaseConsentMapper.toStorageMap(policyFor(AnalyticsConsent.DENIED)))
        } catch (error: Throwable) {
            if (firstFailure == null) firstFailure = error
        }
        firstFailure?.let { throw it }
    }
}
