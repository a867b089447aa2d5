package ads.gate

/** Full-screen ad formats. */
internal enum class AdFormat { INTERSTITIAL, REWARDED, APP_OPEN }

/** Life of a full-screen reservation. */
internal enum class ReservationState { RESERVED, SHOWING, STARTED, RELEASED }

/** State of the façade singleton slot. */
internal enum class SlotState { ABSENT, ACTIVE, REPLACING_OR_UNKNOWN }

/** The user's ads consent decision. */
internal enum class ConsentDecisionFactory { UNKNOWN, ALLOWED, DENIED }

/** Proof of an ALLOWED consent decision under one [PermitGate] token. */
internal class Permit(val token: Long)

/** Load state of an ad format. */
enum class LoadState { IDLE, LOADING, LOADED, NO_FILL, FAILED }

/** What became of a request to show an ad. */
enum class Outcome { SHOWN, EARNED, BLOCKED, NO_FILL, NOT_READY, INVALID_ACTIVITY }

/** Pacing limits, in millis where timed. */
internal data class PacingCaps(
    val warmupMs: Long,
    val cooldownMs: Long,
    val minActions: Int,
    val resumeGraceMs: Long,
    val afterFullscreen: Boolean,
    val appOpenDailyCap: Int,
    val appOpenMinAwayMs: Long,
    val appOpenFirstSession: Int,
    val fullscreenGapMs: Long,
)

internal object TimeWindows {
    /** True when the app has been away at least [minAwayMs] since [lastAwayAt]. */
    fun awayAtLeast(now: Long, lastAwayAt: Long, minAwayMs: Long): Boolean = now - lastAwayAt >= minAwayMs
}
