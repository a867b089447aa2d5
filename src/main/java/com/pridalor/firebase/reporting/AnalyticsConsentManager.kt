/*
 * Keeps stored consent, the analytics runtime policy and a gate in step, with each public call
 * running under one lock. Every call closes the gate first, and only a fully successful grant
 * reopens it. Failed steps roll back through resetRuntime. Exceptions from collaborators become
 * false or DENIED.
 */
package com.pridalor.firebase.reporting

internal class AnalyticsConsentManager(private val store: ConsentStorage, private val runtime: AnalyticsConsentApplier, private val gate: ConsentGate) {
    /**
     * Serializes resolve and update calls.
     */
    private val lock = Any()

    // Reconciles the stored consent with the analytics runtime; any failure falls back to DENIED.
    fun resolveConsent(consentModeDefaultGranted: Boolean): AnalyticsConsent = synchronized(lock) {
        closeGate()
        val record = try {
            store.read()
        } catch (_: Throwable) {
            // The store could not be read, so nothing is written back; only the runtime is reset.
            resetRuntime()
            return AnalyticsConsent.DENIED
        }

        // A record carrying an error is answered with DENIED, which is also persisted through
        // saveConsent.
        if (record.error() != null) {
            resetRuntime()
            writeConsent(AnalyticsConsent.DENIED)
            return AnalyticsConsent.DENIED
        }

        // With no stored answer the default applies: for example, a null consent with
        // consentModeDefaultGranted true gives GRANTED.
        val requestedConsent = record.consent() ?: if (consentModeDefaultGranted) AnalyticsConsent.GRANTED else AnalyticsConsent.DENIED

        if (requestedConsent == AnalyticsConsent.DENIED) {
            resetRuntime()
            return AnalyticsConsent.DENIED
        }

        // A stored grant is persisted again and reapplied. A default grant only touches the
        // runtime and the gate and leaves storage unwritten.
        return if (record.hasStoredConsent()) {
            if (grantConsent(record.consent())) AnalyticsConsent.GRANTED else AnalyticsConsent.DENIED
        } else if (grantRuntime()) {
            AnalyticsConsent.GRANTED
        } else {
            AnalyticsConsent.DENIED
        }
    }

    /**
     * Returns true only when every step of the deny or grant path succeeded.
     */
    fun updateConsent(consent: AnalyticsConsent): Boolean = synchronized(lock) {
        closeGate()
        if (consent == AnalyticsConsent.DENIED) {
            denyAll()
        } else {
            grantConsent(AnalyticsConsent.GRANTED)
        }
    }

    // Persists and applies a grant, resetting the runtime when any step fails.
    private fun grantConsent(consent: AnalyticsConsent?): Boolean {
        // The steps run in order: save, policy, grant, saveConsent, then gate.open. A policy or
        // grant failure also records DENIED, while a saveConsent or gate failure only resets the
        // runtime.
        if (!writeStorage(AnalyticsConsent.GRANTED)) {
            denyAndCheck()
            return false
        }
        if (!applyConsent(AnalyticsConsent.GRANTED)) {
            resetRuntime()
            writeConsent(AnalyticsConsent.DENIED)
            return false
        }
        try {
            runtime.grant()
        } catch (_: Throwable) {
            resetRuntime()
            writeConsent(AnalyticsConsent.DENIED)
            return false
        }
        if (!writeConsent(consent)) {
            resetRuntime()
            return false
        }
        return try {
            gate.open()
            true
        } catch (_: Throwable) {
            resetRuntime()
            false
        }
    }

    private fun grantRuntime(): Boolean {
        if (!applyConsent(AnalyticsConsent.GRANTED)) {
            resetRuntime()
            return false
        }
        try {
            runtime.grant()
        } catch (_: Throwable) {
            resetRuntime()
            return false
        }
        return try {
            gate.open()
            true
        } catch (_: Throwable) {
            resetRuntime()
            false
        }
    }

    private fun denyAll(): Boolean {
        if (!writeStorage(AnalyticsConsent.DENIED)) {
            return denyAndCheck()
        }
        val runtimeReset = resetRuntime()
        val consentWritten = writeConsent(AnalyticsConsent.DENIED)
        return runtimeReset && consentWritten
    }

    /**
     * Retries the DENIED save, always resets the runtime, and writes saveConsent only after a
     * successful save; it returns true only if all three succeed.
     */
    private fun denyAndCheck(): Boolean {
        val storageWritten = writeStorage(AnalyticsConsent.DENIED)
        val runtimeReset = resetRuntime()
        val consentWritten = storageWritten && writeConsent(AnalyticsConsent.DENIED)
        return storageWritten && runtimeReset && consentWritten
    }

    private fun resetRuntime(): Boolean {
        // The denied policy is applied before the reset, so it still takes effect when reset
        // throws; the result is false if either step failed.
        val state = applyConsent(AnalyticsConsent.DENIED)
        try {
            runtime.reset()
        } catch (_: Throwable) {
            return false
        }
        return state
    }

    private fun applyConsent(consent: AnalyticsConsent): Boolean = try {
        runtime.applyPolicy(policyFor(consent))
        true
    } catch (_: Throwable) {
        false
    }

    private fun closeGate() {
        try {
            // Close failures are ignored so consent handling still runs.
            gate.close()
        } catch (_: Throwable) {
        }
    }

    private fun writeStorage(consent: AnalyticsConsent): Boolean = try {
        store.save(consent)
    } catch (_: Throwable) {
        false
    }

    private fun writeConsent(consent: AnalyticsConsent?): Boolean = try {
        store.saveConsent(consent)
    } catch (_: Throwable) {
        false
    }
}
