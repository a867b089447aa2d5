package ads.gate

/**
 * Remote-configured frequency cap values. A null field means the value was
 * not set.
 */
data class RemoteCapValues(
    val interstitialMinGapS: Long? = null,
    val interstitialActions: Long? = null,
    val appOpenDailyCap: Long? = null,
    val appOpenMinAwayS: Long? = null,
    val appOpenFirstSession: Long? = null,
) {
    /**
     * True only when every field is null; a zero value counts as set.
     */
    val isEmpty: Boolean
        get() = interstitialMinGapS == null &&
            interstitialActions == null &&
            appOpenDailyCap == null &&
            appOpenMinAwayS == null &&
            appOpenFirstSession == null

    /**
     * EMPTY.isEmpty is always true.
     */
    companion object {
        /** Every field null. */
        val EMPTY = RemoteCapValues()
    }
}
