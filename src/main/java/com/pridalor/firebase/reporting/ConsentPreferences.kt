package com.pridalor.firebase.reporting

import android.content.Context

/**
 * ConsentStorage over the consent SharedPreferences file. save() writes the pending value and
 * saveConsent() commits it; a pending value left behind marks an interrupted write.
 */
internal class ConsentPreferences(context: Context) : ConsentStorage {
    private val prefs = context.getSharedPreferences(FirebaseConsentMapper.CONSENT_PREFERENCES, Context.MODE_PRIVATE)

    override fun read(): ConsentStorage.Stored {
        // The legacy key is read only when nothing was committed under the current one.
        val value = prefs.getString(FirebaseConsentMapper.COMMITTED_ANALYTICS_CONSENT_KEY, null)
            ?: prefs.getString(FirebaseConsentMapper.LEGACY_ANALYTICS_CONSENT_KEY, null)
            ?: return ConsentStorage.Stored(null, null)
        return try {
            ConsentStorage.Stored(AnalyticsConsent.valueOf(value), null)
        } catch (e: IllegalArgumentException) {
            ConsentStorage.Stored(null, e)
        }
    }

    override fun save(consent: AnalyticsConsent): Boolean =
        prefs.edit().putString(FirebaseConsentMapper.PENDING_ANALYTICS_CONSENT_KEY, consent.name).commit()

    override fun saveConsent(consent: AnalyticsConsent?): Boolean {
        val previous = read().consent()
        val editor = prefs.edit()
            .remove(FirebaseConsentMapper.PENDING_ANALYTICS_CONSENT_KEY)
            .remove(FirebaseConsentMapper.LEGACY_ANALYTICS_CONSENT_KEY)
        if (consent == null) {
            editor.remove(FirebaseConsentMapper.COMMITTED_ANALYTICS_CONSENT_KEY)
        } else {
            editor.putString(FirebaseConsentMapper.COMMITTED_ANALYTICS_CONSENT_KEY, consent.name)
        }
        // A deny after a grant is a revocation; a new grant clears it.
        if (consent == AnalyticsConsent.GRANTED) {
            editor.remove(REVOKED_AT_KEY)
        } else if (previous == AnalyticsConsent.GRANTED) {
            editor.putLong(REVOKED_AT_KEY, System.currentTimeMillis())
        }
        return editor.commit()
    }

    fun readRecord(): ConsentRecord = ConsentRecord(
        consent = read().consent(),
        isPending = prefs.contains(FirebaseConsentMapper.PENDING_ANALYTICS_CONSENT_KEY),
        revokedAt = if (prefs.contains(REVOKED_AT_KEY)) prefs.getLong(REVOKED_AT_KEY, 0L) else null,
    )

    private companion object {
        const val REVOKED_AT_KEY = "analytics_revoked_at_v2"
    }
}
