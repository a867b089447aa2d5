package ads.gate

import java.util.concurrent.ConcurrentHashMap

internal object AdEventParams {

    /** Supplies the action count stamped as `session_actions`. */
    @Volatile
    private var actionCountProvider: () -> Int = { 0 }

    /** Stamped as `session_idx` when greater than 0. */
    @Volatile
    private var sessionIndex = 0

    /**
     * 0 means no session index has been set, and session_idx is then omitted.
     */
    val currentSessionIndex: Int get() = sessionIndex

    fun setSessionIndex(index: Int) {
        sessionIndex = index
    }

    /**
     * Extra params stamped on every enriched event. Concurrent so that [putParam] and [enrich]
     * may run on different threads; enrich snapshots via `HashMap(extraParams)`.
     */
    private val extraParams = ConcurrentHashMap<String, Any>()

    fun putParam(key: String, value: Any?) {
        // A null value removes the key. ConcurrentHashMap cannot hold null values.
        if (value == null) extraParams.remove(key) else extraParams[key] = value
    }

    fun setActionCountProvider(provider: () -> Int) {
        actionCountProvider = provider
    }

    /** Events that get the action count and the extra params. */
    private val enrichedEvents = setOf(
        "ad_paid_value",
        "interstitial_shown",
        "interstitial_blocked",
        "rewarded_shown",
        "rewarded_earned",
        "app_open_shown",
    )

    fun enrich(name: String, params: Map<String, Any>): Map<String, Any> {
        // Other events get the caller's map back unchanged, without action count or extras.
        if (name !in enrichedEvents) return params
        val result = HashMap<String, Any>(extraParams)
        // A throwing provider degrades to 0.
        result["session_actions"] = runCatching { actionCountProvider() }.getOrDefault(0)
        if (sessionIndex > 0) result["session_idx"] = sessionIndex
        // Caller params go in last, so they override extras and session_actions or session_idx on
        // the same key.
        result.putAll(params)
        return result
    }
}
