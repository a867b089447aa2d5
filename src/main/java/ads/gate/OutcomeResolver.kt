package ads.gate

/**
 * Decides which non-showing outcome (NO_FILL / BLOCKED / NOT_READY) is
 * reported when an ad is not shown.
 */
internal object OutcomeResolver {

    fun decide(loadState: LoadState, allowed: Boolean): Outcome =
        when {
            // Blocking outranks load state, so a disallowed NO_FILL reports BLOCKED.
            !allowed -> Outcome.BLOCKED
            loadState == LoadState.NO_FILL -> Outcome.NO_FILL
            else -> Outcome.NOT_READY
        }

    /** True iff [outcome] is NO_FILL. */
    fun isNoFill(outcome: Outcome): Boolean = outcome == Outcome.NO_FILL
}
