/*
 * Persists the App Open daily count and a cache of Remote Config pacing caps in a private
 * preferences file. If the file cannot be opened, every read returns its default and every write
 * is skipped. refreshRemoteCaps reads caps on a background thread through RemoteConfigReader. It
 * caches them, hands them to the callback, and then starts a new fetch. Each storage failure is
 * reported to onError under a short tag and never thrown.
 */
package ads.gate

import android.content.Context
import android.content.SharedPreferences

/**
 * Persisted pacing state in its OWN file: the App Open daily count and the cached Remote Config
 * caps. Storage errors are reported to [onError] and degrade to defaults.
 */
internal class PacingStore(
    context: Context,
    private val onError: (String, Throwable) -> Unit,
) {

    private companion object {
        const val PREFS = "pridalor_ads_pacing"
        const val K_AO_DAY = "ao_day"
        const val K_AO_COUNT = "ao_count"
        const val RC_PREFIX = "rc_"
    }

    /**
     * A null here is the degraded mode that every method below checks first.
     */
    private val prefs: SharedPreferences? = try {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    } catch (t: Throwable) {
        onError("pacing_prefs", t)
        null
    }

    fun readRemoteCaps(): RemoteCapValues {
        val p = prefs ?: return RemoteCapValues.EMPTY
        return try {
            RemoteCapValues(
                interstitialMinGapS = p.readRemoteLong("mua_interstitial_min_gap_s"),
                interstitialActions = p.readRemoteLong("mua_interstitial_actions"),
                appOpenDailyCap = p.readRemoteLong("mua_app_open_daily_cap"),
                appOpenMinAwayS = p.readRemoteLong("mua_app_open_min_away_s"),
                appOpenFirstSession = p.readRemoteLong("mua_app_open_first_session"),
            )
        } catch (t: Throwable) {
            onError("pacing_rc_cache_read", t)
            RemoteCapValues.EMPTY
        }
    }

    /** Reads Remote Config caps on a daemon thread, caches and publishes them, then fetches. */
    fun refreshRemoteCaps(onValues: (RemoteCapValues) -> Unit) {
        try {
            // Marked as a daemon so that a slow Firebase call cannot keep the process alive.
            Thread({ fetchAndApplyRemote(onValues) }, "mua-remote-caps").apply { isDaemon = true }.start()
        } catch (t: Throwable) {
            onError("pacing_rc_thread", t)
        }
    }

    fun getAppOpenCount(nowMs: Long): Int {
        val p = prefs ?: return 0
        return try {
            PacingRules.sameDayCount(
                storedDay = p.getInt(K_AO_DAY, 0),
                storedCount = p.getInt(K_AO_COUNT, 0),
                today = PacingRules.localDateKey(nowMs),
            )
        } catch (t: Throwable) {
            onError("pacing_ao_read", t)
            0
        }
    }

    fun recordAppOpen(nowMs: Long) {
        val p = prefs ?: return
        try {
            val today = PacingRules.localDateKey(nowMs)
            val count = PacingRules.sameDayCount(
                storedDay = p.getInt(K_AO_DAY, 0),
                storedCount = p.getInt(K_AO_COUNT, 0),
                today = today,
            )
            // The day key is rewritten along with the count, so the first open on a new day stores
            // 1. apply() writes asynchronously.
            p.edit().putInt(K_AO_DAY, today).putInt(K_AO_COUNT, count + 1).apply()
        } catch (t: Throwable) {
            onError("pacing_ao_write", t)
        }
    }

    /**
     * The contains check tells an absent key apart from a stored 0. An absent key gives null, and
     * applyRemoteCaps then keeps the local cap.
     */
    private fun SharedPreferences.readRemoteLong(short: String): Long? =
        if (contains(RC_PREFIX + short)) getLong(RC_PREFIX + short, 0L) else null

    private fun SharedPreferences.Editor.putRemoteValue(short: String, value: Long?) {
        // A null removes the key, so a cap that is no longer set remotely falls back to the local
        // default on the next read.
        if (value == null) remove(RC_PREFIX + short) else putLong(RC_PREFIX + short, value)
    }

    private fun writeRemoteCaps(values: RemoteCapValues) {
        val p = prefs ?: return
        try {
            p.edit().apply {
                putRemoteValue("mua_interstitial_min_gap_s", values.interstitialMinGapS)
                putRemoteValue("mua_interstitial_actions", values.interstitialActions)
                putRemoteValue("mua_app_open_daily_cap", values.appOpenDailyCap)
                putRemoteValue("mua_app_open_min_away_s", values.appOpenMinAwayS)
                putRemoteValue("mua_app_open_first_session", values.appOpenFirstSession)
            }.apply()
        } catch (t: Throwable) {
            onError("pacing_rc_cache_write", t)
        }
    }

    private fun fetchAndApplyRemote(onValues: (RemoteCapValues) -> Unit) {
        // When Firebase is unavailable, nothing is cached or published and no fetch is started.
        val values = RemoteConfigReader.readRemoteCaps() ?: return
        writeRemoteCaps(values) // persist the override BEFORE publishing it
        try {
            onValues(values)
        } catch (t: Throwable) {
            onError("pacing_rc_apply", t)
        }
        // The fetch runs after the read, so values it activates are seen only by a later refresh.
        RemoteConfigReader.fetchRemoteConfig()
    }
}
