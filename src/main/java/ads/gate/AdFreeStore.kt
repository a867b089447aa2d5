/*
 * Keeps an ad-free deadline as wall-clock epoch millis in its own private preferences file.
 * isAdFree and remainingAdFreeMs compare that deadline with the current time, and extendAdFree
 * moves it forward.
 */
package ads.gate

import android.content.Context
import android.content.SharedPreferences

/**
 * Integer-minute Ad-Free window in its OWN SharedPreferences file.
 */
internal class AdFreeStore(context: Context) {

    private companion object {
        const val PREF = "pridalor_ads_adfree"
        const val K_AD_FREE_UNTIL = "ad_free_until"
    }

    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences(PREF, Context.MODE_PRIVATE)

    val isAdFree: Boolean get() = System.currentTimeMillis() < readAdFreeUntil()
    val remainingAdFreeMs: Long get() = (readAdFreeUntil() - System.currentTimeMillis()).coerceAtLeast(0)

    /** Extends from max(now, currentUntil) by whole minutes; returns the new deadline. */
    fun extendAdFree(minutes: Int): Long {
        if (minutes <= 0) return readAdFreeUntil()
        val base = maxOf(System.currentTimeMillis(), readAdFreeUntil())
        // For example, 5 minutes with no active window at now = 1,000,000 gives 1,300,000. A
        // window that is still running is extended from its own end instead.
        val until = base + minutes * 60_000L
        prefs.edit().putLong(K_AD_FREE_UNTIL, until).apply()
        return until
    }

    private fun readAdFreeUntil(): Long = prefs.getLong(K_AD_FREE_UNTIL, 0L)
}
