package com.pridalor.firebase.reporting

/**
 * The persisted consent: the committed answer, whether a write was started but not committed,
 * and when a grant was last revoked (epoch millis).
 */
data class ConsentRecord(
    val consent: AnalyticsConsent?,
    val isPending: Boolean,
    val revokedAt: Long?,
)
