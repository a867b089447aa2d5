/*
 * Reads five pacing caps from Firebase Remote Config through reflection, so the code compiles and
 * runs without that library. A key with no value, or whose lookup throws, becomes null. A failure
 * in instance lookup or method resolution makes the whole read return null. fetchRemoteConfig only
 * starts a fetch-and-activate and ignores its result.
 */
package ads.gate

import java.lang.reflect.Method

/**
 * Reflective read-only Firebase Remote Config accessor for pacing caps. Every Firebase class is
 * resolved reflectively and all failures collapse to null (callers keep their local caps).
 */
internal object RemoteConfigReader {

    private const val RC_CLASS = "com.google.firebase.remoteconfig.FirebaseRemoteConfig"
    private const val VALUE_CLASS = "com.google.firebase.remoteconfig.FirebaseRemoteConfigValue"

    /**
     * Any throwable, such as a missing class or an uninitialized Firebase app, gives null.
     */
    private fun loadInstance(): Any? = try {
        Class.forName(RC_CLASS).getMethod("getInstance").invoke(null)
    } catch (e: Throwable) {
        null
    }

    private fun readLongValue(
        getValue: Method,
        rc: Any,
        getSource: Method,
        asLong: Method,
        key: String,
    ): Long? = try {
        // A failure here affects only this key. The other caps are still read.
        val raw = getValue.invoke(rc, key)
        when {
            raw == null -> null
            (getSource.invoke(raw) as Int) == 0 -> null // source 0 = no value set
            else -> asLong.invoke(raw) as Long
        }
    } catch (e: Throwable) {
        null
    }

    fun fetchRemoteConfig() {
        val rc = loadInstance() ?: return
        try {
            // The returned task is ignored, so the call does not wait for the fetch to finish.
            rc.javaClass.getMethod("fetchAndActivate").invoke(rc)
        } catch (e: Throwable) {
            // Best effort: failures are ignored.
        }
    }

    fun readRemoteCaps(): RemoteCapValues? {
        val rc = loadInstance() ?: return null
        return try {
            // The methods are resolved once per read and shared by all five key lookups.
            val getValue = rc.javaClass.getMethod("getValue", String::class.java)
            val valueClass = Class.forName(VALUE_CLASS)
            val getSource = valueClass.getMethod("getSource")
            val asLong = valueClass.getMethod("asLong")
            RemoteCapValues(
                interstitialMinGapS = readLongValue(getValue, rc, getSource, asLong, "mua_interstitial_min_gap_s"),
                interstitialActions = readLongValue(getValue, rc, getSource, asLong, "mua_interstitial_actions"),
                appOpenDailyCap = readLongValue(getValue, rc, getSource, asLong, "mua_app_open_daily_cap"),
                appOpenMinAwayS = readLongValue(getValue, rc, getSource, asLong, "mua_app_open_min_away_s"),
                appOpenFirstSession = readLongValue(getValue, rc, getSource, asLong, "mua_app_open_first_session"),
            )
        } catch (e: Throwable) {
            null
        }
    }
}
