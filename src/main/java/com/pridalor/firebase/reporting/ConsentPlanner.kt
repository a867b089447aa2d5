/*
 * Decides which consent to apply and whether to prompt, whether a stored record must be rewritten,
 * and what consent a stored record yields.
 */
package com.pridalor.firebase.reporting

internal object ConsentPlanner {
    fun planFor(
        eea: Boolean,
        consent: AnalyticsConsent?,
    ): AnalyticsConsentPlan =
        if (consent != null) {
            AnalyticsConsentPlan(consent = consent, showPrompt = false)
        } else if (eea) {
            // With no stored answer inside the EEA, analytics starts denied and the prompt is
            // shown.
            AnalyticsConsentPlan(consent = AnalyticsConsent.DENIED, showPrompt = true)
        } else {
            AnalyticsConsentPlan(consent = AnalyticsConsent.GRANTED, showPrompt = false)
        }

    fun needsUpdate(
        plan: AnalyticsConsentPlan,
        record: ConsentRecord,
    ): Boolean = record.isPending || record.revokedAt != null || record.consent != plan.consent

    fun effectiveConsent(record: ConsentRecord): AnalyticsConsent =
        when {
            // A revocation wins over any stored answer.
            record.revokedAt != null -> AnalyticsConsent.DENIED
            record.consent != null -> record.consent
            else -> AnalyticsConsent.DENIED
        }
}
