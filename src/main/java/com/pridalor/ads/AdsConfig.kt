/*
 * Holds an app's ad settings, made once through the nested Builder, which gathers raw values and
 * clamps some of them. The private constructor copies those values into read-only fields and fills
 * nullable pacing values with defaults chosen by bestPracticePacing. Each ad unit getter passes
 * its stored unit through a resolver, so testMode or the internal sampleUnits flag can swap in the
 * constant sample IDs at call time. The has* checks are built on those getters and follow the same
 * switch. sampleUnits is the only mutable field and is volatile, so a change made on one thread is
 * seen on others.
 */
package com.pridalor.ads

import kotlin.math.max

/**
 * Per-app ad configuration.
 * Construct via [Builder].
 */
class AdsConfig private constructor(builder: Builder) {
    val appId: String? = builder.appId
    val testMode: Boolean = builder.testMode
    val testDeviceId: String? = builder.testDeviceId
    val childDirected: Boolean = builder.childDirected

    /**
     * These raw units are private so callers go through the same-named functions and always get
     * the test or sample override.
     */
    private val bannerUnit: String? = builder.bannerUnit
    private val interstitialUnit: String? = builder.interstitialUnit
    private val rewardedUnit: String? = builder.rewardedUnit
    private val appOpenUnit: String? = builder.appOpenUnit
    private val rewardedInterstitialUnit: String? = builder.rewardedInterstitialUnit

    val bestPracticePacing: Boolean = builder.bestPracticePacing
    val sessionWarmupMs: Long = builder.sessionWarmupMs
    /**
     * A value set on the builder wins, e.g. interstitialCooldownSeconds(30) gives 30_000 whatever
     * the pacing; if unset, the pacing flag picks 45 s or 60 s.
     */
    val interstitialCooldownMs: Long =
        builder.interstitialCooldownMs ?: if (builder.bestPracticePacing) 45_000L else 60_000L
    val minActionsBeforeInterstitial: Int = builder.minActionsBeforeInterstitial
    /**
     * If unset, this is 800 ms with pacing and 0 without; a value set on the builder was already
     * clamped to 0 or more.
     */
    val interstitialShowDelayMs: Long =
        builder.interstitialShowDelayMs ?: if (builder.bestPracticePacing) 800L else 0L
    /**
     * The builder has no setter for this, so only bestPracticePacing decides it.
     */
    val interstitialResumeGraceMs: Long = if (builder.bestPracticePacing) 10_000L else 0L
    val appOpenMinBackgroundMs: Long = builder.appOpenMinBackgroundMs
    /**
     * If unset, this is 3 with pacing or Int.MAX_VALUE without; the setter clamps only negatives,
     * so a cap of 0 can be stored.
     */
    val appOpenDailyCap: Int =
        builder.appOpenDailyCap ?: if (builder.bestPracticePacing) 3 else Int.MAX_VALUE
    /**
     * If unset, this is 3 with pacing or 1 without; the setter keeps it at 1 or more, e.g.
     * appOpenFirstSession(0) stores 1.
     */
    val appOpenFirstSession: Int =
        builder.appOpenFirstSession ?: if (builder.bestPracticePacing) 3 else 1
    val autoAppOpen: Boolean = builder.autoAppOpen
    val remoteConfigCaps: Boolean = builder.remoteConfigCaps
    val rewardedAdFreeMinutes: Int = builder.rewardedAdFreeMinutes
    val rewardedOnDemandWaitMs: Long = builder.rewardedOnDemandWaitMs

    /**
     * Hooks and listeners are passed through as given and may be null.
     */
    val gate: AdsGate? = builder.gate
    val revenueListener: RevenueListener? = builder.revenueListener
    val imageLoader: ImageLoader? = builder.imageLoader
    val analyticsListener: AnalyticsListener? = builder.analyticsListener
    val errorListener: ErrorListener? = builder.errorListener

    /** When set, configured units resolve to the sample (AdMob demo) units. */
    @Volatile
    internal var sampleUnits: Boolean = false

    // Test mode always uses the test unit; sample mode swaps only units that are configured.
    private fun resolveUnit(unit: String?, testUnit: String): String? = when {
        // Test mode returns the test unit even when no unit was configured, so the matching has*
        // check is then true.
        testMode -> testUnit
        // Sample mode leaves an unconfigured slot null, so the has* checks still reflect which
        // formats the app set up.
        sampleUnits -> if (unit.isNullOrEmpty()) null else testUnit
        else -> unit
    }

    fun bannerUnit(): String? = resolveUnit(bannerUnit, TEST_BANNER)
    fun interstitialUnit(): String? = resolveUnit(interstitialUnit, TEST_INTERSTITIAL)
    fun rewardedUnit(): String? = resolveUnit(rewardedUnit, TEST_REWARDED)
    fun appOpenUnit(): String? = resolveUnit(appOpenUnit, TEST_APP_OPEN)
    /**
     * Unlike resolveUnit, an unconfigured rewarded-interstitial unit stays null even in test mode,
     * so hasRewardedInterstitial() needs a unit to be configured.
     */
    fun rewardedInterstitialUnit(): String? = when {
        rewardedInterstitialUnit.isNullOrEmpty() -> null
        testMode || sampleUnits -> TEST_REWARDED_INTERSTITIAL
        else -> rewardedInterstitialUnit
    }

    /**
     * These call the resolving getters, not the raw fields; in test mode the banner, interstitial,
     * rewarded and app-open checks are true regardless of configuration.
     */
    fun hasBanner(): Boolean = !bannerUnit().isNullOrEmpty()
    fun hasInterstitial(): Boolean = !interstitialUnit().isNullOrEmpty()
    fun hasRewarded(): Boolean = !rewardedUnit().isNullOrEmpty()
    fun hasAppOpen(): Boolean = !appOpenUnit().isNullOrEmpty()
    fun hasRewardedInterstitial(): Boolean = !rewardedInterstitialUnit().isNullOrEmpty()

    /**
     * Fields are internal so the constructor can read them; the nullable pacing fields stay null
     * until set, which lets AdsConfig tell an unset value from an explicit one.
     */
    class Builder {
        internal var appId: String? = null
        internal var testMode = false
        internal var testDeviceId: String? = null
        internal var childDirected = false
        internal var bannerUnit: String? = null
        internal var interstitialUnit: String? = null
        internal var rewardedUnit: String? = null
        internal var appOpenUnit: String? = null
        internal var rewardedInterstitialUnit: String? = null
        internal var bestPracticePacing = false
        // These defaults apply when the matching setter is never called: 15 s warmup, 2 actions,
        // 120 s in the background and 20 ad-free minutes.
        internal var sessionWarmupMs = 15_000L
        internal var interstitialCooldownMs: Long? = null
        internal var minActionsBeforeInterstitial = 2
        internal var interstitialShowDelayMs: Long? = null
        internal var appOpenMinBackgroundMs = 120_000L
        internal var appOpenDailyCap: Int? = null
        internal var appOpenFirstSession: Int? = null
        internal var autoAppOpen = true
        internal var remoteConfigCaps = true
        internal var rewardedAdFreeMinutes = 20
        internal var rewardedOnDemandWaitMs = 0L
        internal var gate: AdsGate? = null
        internal var revenueListener: RevenueListener? = null
        internal var imageLoader: ImageLoader? = null
        internal var analyticsListener: AnalyticsListener? = null
        internal var errorListener: ErrorListener? = null

        fun appId(id: String?) = apply { appId = id }
        fun testMode(enabled: Boolean) = apply { testMode = enabled }
        fun testDevice(id: String?) = apply { testDeviceId = id }
        fun childDirected(enabled: Boolean) = apply { childDirected = enabled }
        fun bannerUnit(unit: String?) = apply { bannerUnit = unit }
        fun interstitialUnit(unit: String?) = apply { interstitialUnit = unit }
        fun rewardedUnit(unit: String?) = apply { rewardedUnit = unit }
        fun appOpenUnit(unit: String?) = apply { appOpenUnit = unit }
        fun rewardedInterstitialUnit(unit: String?) = apply { rewardedInterstitialUnit = unit }
        fun bestPracticePacing(enabled: Boolean) = apply { bestPracticePacing = enabled }
        // Seconds are widened to Long before multiplying, so 3_000_000 seconds gives 3_000_000_000
        // ms without Int overflow.
        fun sessionWarmupSeconds(seconds: Int) = apply { sessionWarmupMs = seconds * 1000L }
        fun interstitialCooldownSeconds(seconds: Int) = apply { interstitialCooldownMs = seconds * 1000L }
        // Negative counts are clamped, e.g. -3 stores 0.
        fun minActionsBeforeInterstitial(actions: Int) = apply { minActionsBeforeInterstitial = max(0, actions) }
        fun interstitialShowDelayMillis(millis: Long) = apply { interstitialShowDelayMs = max(0L, millis) }
        fun appOpenMinBackgroundSeconds(seconds: Int) = apply { appOpenMinBackgroundMs = seconds * 1000L }
        fun appOpenDailyCap(cap: Int) = apply { appOpenDailyCap = max(0, cap) }
        fun appOpenFirstSession(session: Int) = apply { appOpenFirstSession = max(1, session) }
        fun autoAppOpen(enabled: Boolean) = apply { autoAppOpen = enabled }
        fun remoteConfigCaps(enabled: Boolean) = apply { remoteConfigCaps = enabled }
        // Negative minutes are clamped to 0, e.g. -10 stores 0.
        fun rewardedAdFreeMinutes(minutes: Int) = apply { rewardedAdFreeMinutes = max(0, minutes) }
        /**
         * Sets the on-demand rewarded wait in seconds; negative values count as 0 (the default).
         */
        fun rewardedOnDemand(waitSeconds: Int) = apply { rewardedOnDemandWaitMs = maxOf(0, waitSeconds) * 1000L }
        // The setter's name differs from the field it fills, gate.
        fun shouldShowAds(gate: AdsGate?) = apply { this.gate = gate }
        fun onRevenue(listener: RevenueListener?) = apply { revenueListener = listener }
        fun imageLoader(loader: ImageLoader?) = apply { imageLoader = loader }
        fun onAdsEvent(listener: AnalyticsListener?) = apply { analyticsListener = listener }
        fun onError(listener: ErrorListener?) = apply { errorListener = listener }

        // Each call makes a new AdsConfig from the builder's current values; the constructor
        // copies them into vals, so later builder changes do not reach configs already built.
        fun build(): AdsConfig = AdsConfig(this)
    }

    companion object {
        /**
         * These sample IDs are what the unit getters return when testMode or sampleUnits is on;
         * TEST_ADMOB_APP_ID is not read within this class.
         */
        const val TEST_ADMOB_APP_ID = "ca-app-pub-3940256099942544~3347511713"
        const val TEST_BANNER = "ca-app-pub-3940256099942544/9214589741"
        const val TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712"
        const val TEST_REWARDED = "ca-app-pub-3940256099942544/5224354917"
        const val TEST_APP_OPEN = "ca-app-pub-3940256099942544/9257395921"
        const val TEST_REWARDED_INTERSTITIAL = "ca-app-pub-3940256099942544/5354046379"
    }
}
