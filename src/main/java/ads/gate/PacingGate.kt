package ads.gate

import android.os.SystemClock

/**
 * The interstitial pacing state machine.
 *
 * [blockReason] is **side-effect free**; [takeBlockReason] additionally consumes the rewarded
 * suppression.
 */
internal class PacingGate(
    private val caps: () -> PacingCaps,
    private val elapsedRealtime: () -> Long = { SystemClock.elapsedRealtime() },
) {
    private val startedAt: Long = elapsedRealtime()
    // NEVER is the starting value, so `now - NEVER` is huge and cooldown-style checks pass until
    // the first mark.
    private var lastAdAt = NEVER
    private var lastFullScreenAt = NEVER
    private var lastResumeAt = NEVER
    private var actionCount = 0
    private var suppressed = false

    val actionsSinceAdShown: Int get() = actionCount

    /** Pure: null when allowed, the block reason otherwise. Never mutates suppression. */
    fun blockReason(): String? = PacingRules.interstitialBlockReason(
        caps = caps(),
        now = elapsedRealtime(),
        startedAt = startedAt,
        lastAdAt = lastAdAt,
        lastFullScreenAt = lastFullScreenAt,
        lastResumeAt = lastResumeAt,
        actionCount = actionCount,
        suppressed = suppressed,
    )

    /**
     * Returns the block reason and consumes a rewarded suppression when that was the reason.
     */
    fun takeBlockReason(): String? {
        // A set suppression is the first check in interstitialBlockReason, so it blocks exactly
        // one take call and is then cleared.
        val reason = blockReason()
        if (reason == PacingRules.REASON_REWARDED_SUPPRESS) suppressed = false
        return reason
    }

    fun recordAction() { actionCount++ }
    fun suppressRewarded() { suppressed = true }

    /** Records an ad shown: starts the cooldown and resets the action counter and the
     *  rewarded suppression. */
    fun markAdShown() {
        lastAdAt = elapsedRealtime()
        actionCount = 0
        suppressed = false
    }

    /** Records a full-screen show; does NOT reset the action counter. */
    fun markFullScreen() { lastFullScreenAt = elapsedRealtime() }

    fun markResume() { lastResumeAt = elapsedRealtime() }

    // Whichever of the two marks happened later.
    fun lastShownAt(): Long = maxOf(lastAdAt, lastFullScreenAt)

    private companion object {
        // Half of Long.MIN_VALUE (-2^62), so `now - NEVER` = now + 2^62 does not overflow for any
        // now below 2^62.
        const val NEVER = Long.MIN_VALUE / 2
    }
}
