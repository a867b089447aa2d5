/*
 * Decides whether an interstitial, an App Open or another full-screen show is blocked, and returns
 * the first matching reason string or null. It also turns AdsConfig into PacingCaps and clamps
 * Remote Config overrides onto them. It builds local-day keys so stored daily counts reset when
 * the day changes. Callers supply every timestamp and counter, so results depend only on the
 * arguments.
 */
package ads.gate

import com.pridalor.ads.AdsConfig
import java.util.Calendar
import java.util.TimeZone

/**
 * Pure pacing predicates — no override reads, no clock, no preferences. Times are in millis.
 */
internal object PacingRules {

    /**
     * These strings are the only non-null results the predicates return.
     */
    const val REASON_WARMUP = "warmup"
    const val REASON_COOLDOWN = "cooldown"
    const val REASON_AFTER_FULLSCREEN = "after_fullscreen"
    const val REASON_ACTIONS = "action_count"
    const val REASON_REWARDED_SUPPRESS = "rewarded_suppress"
    const val REASON_RESUME = "resume"
    const val REASON_EARLY_SESSION = "early_session"
    const val REASON_DAILY_CAP = "daily_cap"
    const val REASON_SHORT_AWAY = "short_away"
    const val REASON_RECENT_FULLSCREEN = "recent_fullscreen"
    const val REASON_CHILD_DIRECTED = "child_directed"

    /** All absolute timestamps use the SAME clock domain. */
    fun interstitialBlockReason(
        caps: PacingCaps,
        now: Long,
        startedAt: Long,
        lastAdAt: Long,
        lastFullScreenAt: Long,
        lastResumeAt: Long,
        actionCount: Int,
        suppressed: Boolean,
    ): String? = when {
        // The checks run in order and the first match wins. Suppression comes first so that
        // PacingGate.takeBlockReason can consume it and let the next call reach the remaining
        // checks.
        suppressed -> REASON_REWARDED_SUPPRESS
        now - startedAt < caps.warmupMs -> REASON_WARMUP
        // A resumeGraceMs of 0 or less turns this check off.
        caps.resumeGraceMs > 0 && now - lastResumeAt < caps.resumeGraceMs -> REASON_RESUME
        // PacingGate starts lastAdAt at Long.MIN_VALUE / 2, so before any ad has been shown this
        // difference stays large and positive, with no overflow, and no cooldown applies.
        now - lastAdAt < caps.cooldownMs -> REASON_COOLDOWN
        caps.afterFullscreen && now - lastFullScreenAt < caps.cooldownMs -> REASON_AFTER_FULLSCREEN
        actionCount < caps.minActions -> REASON_ACTIONS
        else -> null
    }

    fun appOpenBlockReason(
        caps: PacingCaps,
        childDirected: Boolean,
        sessionIndex: Int,
        shownToday: Int,
    ): String? = when {
        childDirected -> REASON_CHILD_DIRECTED
        // With appOpenFirstSession = 3, sessions 1 and 2 are blocked. An index of 0 is never
        // blocked here.
        sessionIndex in 1..< caps.appOpenFirstSession -> REASON_EARLY_SESSION
        // A cap of 0 blocks every App Open.
        shownToday >= caps.appOpenDailyCap -> REASON_DAILY_CAP
        else -> null
    }

    fun fullScreenBlockReason(
        caps: PacingCaps,
        childDirected: Boolean,
        now: Long,
        lastAwayAt: Long,
        sessionIndex: Int,
        dailyCount: Int,
        lastFullScreenAt: Long,
        lastAdAt: Long,
    ): String? {
        if (childDirected) return REASON_CHILD_DIRECTED
        if (!TimeWindows.awayAtLeast(now, lastAwayAt, caps.appOpenMinAwayMs)) return REASON_SHORT_AWAY
        // childDirected is already false at this point, so the delegate checks only the
        // early-session and daily-cap rules.
        appOpenBlockReason(caps, childDirected, sessionIndex, dailyCount)?.let { return it }
        // Best-practice pacing also spaces an App Open after a recent full-screen show.
        if (caps.fullscreenGapMs > 0 && now - maxOf(lastAdAt, lastFullScreenAt) < caps.fullscreenGapMs) {
            return REASON_RECENT_FULLSCREEN
        }
        return null
    }

    /**
     * A fullscreenGapMs of 0 switches off the recent-full-screen check in fullScreenBlockReason.
     */
    fun capsFromConfig(cfg: AdsConfig): PacingCaps = PacingCaps(
        warmupMs = cfg.sessionWarmupMs,
        cooldownMs = cfg.interstitialCooldownMs,
        minActions = cfg.minActionsBeforeInterstitial,
        resumeGraceMs = cfg.interstitialResumeGraceMs,
        afterFullscreen = cfg.bestPracticePacing,
        appOpenDailyCap = cfg.appOpenDailyCap,
        appOpenMinAwayMs = cfg.appOpenMinBackgroundMs,
        appOpenFirstSession = cfg.appOpenFirstSession,
        fullscreenGapMs = if (cfg.bestPracticePacing) 30_000L else 0L,
    )

    /** True when enabled and not child-directed. */
    fun requiresCheck(enabled: Boolean, childDirected: Boolean): Boolean = enabled && !childDirected

    /** Local calendar day as a yyyyMMdd key. */
    fun localDateKey(timeMillis: Long, tz: TimeZone = TimeZone.getDefault()): Int {
        val calendar = Calendar.getInstance(tz).apply { timeInMillis = timeMillis }
        // Calendar.MONTH is zero-based, hence the + 1. The key is year * 10000 + month * 100 +
        // day, so later days give larger keys.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 +
            calendar.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * A count stored under any other day key reads as 0, so the daily cap resets at local
     * midnight.
     */
    fun sameDayCount(storedDay: Int, storedCount: Int, today: Int): Int =
        if (storedDay == today) storedCount else 0

    /**
     * Clamp Remote Config overrides onto local defaults. Missing keys keep the local cap;
     * present values are clamped to a bounded range.
     */
    fun applyRemoteCaps(base: PacingCaps, remote: RemoteCapValues): PacingCaps = base.copy(
        cooldownMs = remote.interstitialMinGapS?.coerceIn(15L, 3600L)?.times(1000) ?: base.cooldownMs,
        minActions = remote.interstitialActions?.coerceIn(2L, 50L)?.toInt() ?: base.minActions,
        appOpenDailyCap = remote.appOpenDailyCap?.coerceIn(0L, 24L)?.toInt() ?: base.appOpenDailyCap,
        appOpenMinAwayMs = remote.appOpenMinAwayS?.coerceIn(30L, 86_400L)?.times(1000) ?: base.appOpenMinAwayMs,
        appOpenFirstSession = remote.appOpenFirstSession?.coerceIn(1L, 100L)?.toInt() ?: base.appOpenFirstSession,
    )
}
