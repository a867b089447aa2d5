package ads.gate

/**
 * Counts load failures against a budget of [maxFailures]. The caller owns the
 * scheduling of retries.
 */
internal class RetryPolicy(
    val maxFailures: Int = 3,
    val windowMs: Long = 30_000L,
) {
    /**
     * Never reset here; once it reaches maxFailures every later outcome returns false.
     */
    var failureCount: Int = 0
        private set

    /** True once the remaining time is zero or less. */
    fun hasElapsed(remainingMs: Long): Boolean = remainingMs <= 0L

    /**
     * Update the failure counter after an attempt's outcome. `blocked` and
     * `skipped`, or an exhausted budget, return `false` without touching state.
     * Otherwise an attempt that landed in `FAILED` / `NO_FILL` bumps the
     * counter and returns `true`.
     */
    fun recordOutcome(
        state: LoadState,
        skipped: Boolean,
        blocked: Boolean,
    ): Boolean {
        // Blocked and skipped attempts don't use up the budget. With maxFailures 3, the fourth
        // failure returns false.
        if (blocked || skipped || failureCount >= maxFailures) return false
        // Only FAILED and NO_FILL count as failures; other states leave the
        // counter alone.
        val isFailure = state == LoadState.FAILED || state == LoadState.NO_FILL
        // LOADED and other states return false and leave the count unchanged.
        if (!isFailure) return false
        failureCount += 1
        return true
    }
}
