package ads.gate

internal object EligibilityChecker {

    /**
     * Whether an ad may serve/show right now: consent is ALLOWED ∧ the host
     * allows ads ∧ ads are not removed ∧ shabbat/region does not block.
     *
     * Each predicate is wrapped in its own try/catch and fails CLOSED (never
     * eligible) on a throw, so a faulting predicate can't crash the caller nor
     * unblock an ad.
     *
     * [onError] receives a short source tag (`"host"`, `"entitlement"`, `"shabbat"`)
     * along with the error. The callback is itself invoked defensively.
     */
    fun isAdEligible(
        consentState: ConsentDecisionFactory,
        hostAllows: () -> Boolean,
        removedAds: () -> Boolean,
        shabbatBlocked: () -> Boolean,
        onError: (source: String, error: Throwable) -> Unit,
    ): Boolean {
        // Consent is checked first, so no predicate runs without it.
        if (consentState != ConsentDecisionFactory.ALLOWED) return false
        // Predicates run in the order host, entitlement, shabbat and stop at the first false or
        // throw, so later ones may never be invoked.
        val hostOk = try {
            hostAllows()
        } catch (e: Throwable) {
            reportError(onError, "host", e)
            return false
        }
        if (!hostOk) return false
        val removed = try {
            removedAds()
        } catch (e: Throwable) {
            reportError(onError, "entitlement", e)
            return false
        }
        if (removed) return false
        val blocked = try {
            shabbatBlocked()
        } catch (e: Throwable) {
            reportError(onError, "shabbat", e)
            return false
        }
        // Reached only when all three predicates returned normally.
        return !blocked
    }

    /** Invoke [onError] defensively so a faulting observer can't escape the gate. */
    private fun reportError(onError: (String, Throwable) -> Unit, source: String, error: Throwable) {
        try {
            onError(source, error)
        } catch (_: Throwable) {
            // Swallowed: errors from the observer must not propagate from the gate.
        }
    }
}
