/*
 * Wraps the Google Mobile Ads SDK in one process-wide instance that starts loading interstitial,
 * rewarded and app-open ads when it is built, and loads each again after a show ends or a load
 * fails. Every show first asks adsAllowed, then a pacing check, then reserves a slot in
 * fullscreenGate. showReservation promotes the reservation just before the SDK show, and the
 * dismiss or show-failure callbacks force-release it. A rewarded show polls through
 * RewardedWaitTick on mainHandler until a loaded ad's ReadyTracker token is ready. The Lifecycle
 * callbacks count started activities and check for an app-open ad when the app returns to the
 * foreground. get returns an instance only after install has run.
 */
package com.pridalor.ads

import ads.gate.AdReservation
import ads.gate.OutcomeResolver
import ads.gate.LoadState as RewardedState
import ads.gate.Outcome as ShowResult
import ads.gate.AdEventParams
import ads.gate.AdFormat
import ads.gate.AdFreeStore
import ads.gate.AdsEventLogger
import ads.gate.DeviceEnvironment
import ads.gate.EligibilityChecker
import ads.gate.PacingGate
import ads.gate.PacingRules
import ads.gate.PacingStore
import ads.gate.PendingShows
import ads.gate.FullScreenSlot
import ads.gate.PermitGate
import ads.gate.RetryPolicy
import ads.gate.RewardDialog
import ads.gate.SingletonHolder
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import app.analytics.NetworkTimeClock
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.pridalor.monetization.ShabbatGate
import java.util.Locale

/**
 * Ads façade: loads the interstitial, rewarded and app-open ads, and shows them under the
 * eligibility check (consent, host gate, ad-free window, Shabbat) and the pacing rules. Every ad
 * event goes to the host's [AnalyticsListener].
 */
class PridaLorAds private constructor(private val app: Application, internal val cfg: AdsConfig) {

    /** Told when the privacy options form closes; [error] is null when it closed normally. */
    fun interface ConsentCallback {
        fun onConsentFormDismissed(error: String?)
    }

    /** Told whether the user earned the reward of a rewarded ad. */
    fun interface RewardCallback {
        fun onRewardResult(earned: Boolean)
    }

    /**
     * Main-thread handler that runs the delayed interstitial show, the load retries and the
     * rewarded wait polling. The loading flags and ad fields below are read and written from these
     * posts and from SDK callbacks, with no locking.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    internal val analytics = AdsEventLogger(cfg.analyticsListener)
    /**
     * One slot shared by all three full-screen formats. Each caller skips its show when reserve
     * returns null.
     */
    internal val fullscreenGate = PendingShows(FullScreenSlot())
    /**
     * Pacing store errors go through reportError, which also swallows anything the host listener
     * throws.
     */
    private val pacingStore = PacingStore(app) { source, t -> reportError(source, t) }
    private val baseCaps = PacingRules.capsFromConfig(cfg)
    /**
     * The config caps, overlaid with the last stored remote values when remote caps are on. It is
     * volatile so that the replacement written by the refresh callback in init is seen by later
     * reads through the pacing lambda.
     */
    @Volatile private var caps = if (cfg.remoteConfigCaps) PacingRules.applyRemoteCaps(baseCaps, pacingStore.readRemoteCaps()) else baseCaps
    /**
     * The gate gets a lambda rather than a value, so it reads caps again each time and sees every
     * replacement.
     */
    private val pacing = PacingGate({ caps })
    private val adFree = AdFreeStore(app)
    private val consent = PermitGate()
    /**
     * One more than the count stored in preferences, assigned in init: a fresh install gets 1, and
     * a stored 4 gives 5.
     */
    private val sessionIndex: Int

    /**
     * Each format keeps the same three things: the loaded ad (null until it loads and again once
     * it is taken for a show), a loading flag that blocks duplicate loads, and a retry budget.
     */
    private var interstitialAd: InterstitialAd? = null
    private var interstitialLoading = false
    private val interstitialRetry = RetryPolicy()
    private var appOpenAd: AppOpenAd? = null
    private var appOpenLoading = false
    private val appOpenRetry = RetryPolicy()
    internal var rewardedAd: RewardedAd? = null
    /**
     * Token that rewardedTracker issued for the ad now in rewardedAd. The wait tick shows the ad
     * only while this token is still ready.
     */
    internal var rewardedReadyToken: Long? = null
    internal val rewardedTracker = ReadyTracker()
    internal var rewardedLoading = false
    /**
     * Load state handed to OutcomeResolver when a rewarded show gives up: LOADING, LOADED or a
     * failure state, and IDLE again once the ad is taken.
     */
    internal var rewardedState = RewardedState.IDLE
    private val rewardedRetry = RetryPolicy()

    /**
     * Started activities minus stopped activities; a change from 0 to 1 marks a return to the
     * foreground.
     */
    private var startedActivities = 0
    /**
     * Elapsed-realtime of the last move to the background. It starts at half of Long.MIN_VALUE so
     * that "now minus it" stays in range for any realistic clock value.
     */
    private var lastAwayAt = Long.MIN_VALUE / 2
    private var skipNextAppOpen = false
    private val lifecycle = Lifecycle()

    init {
        // No consent service runs here, so consent is resolved as not required (ads may be requested).
        consent.resolve(consent.issue(), true)
        val prefs = app.getSharedPreferences(PREFS, Application.MODE_PRIVATE)
        // The session counter goes up and is saved on every construction of the instance,
        // including one that replaces an earlier instance.
        sessionIndex = prefs.getInt(K_SESSION, 0) + 1
        prefs.edit().putInt(K_SESSION, sessionIndex).apply()
        AdEventParams.setSessionIndex(sessionIndex)
        // The action count is read lazily, so each event carries the count as it is when the event
        // is logged.
        AdEventParams.setActionCountProvider { pacing.actionsSinceAdShown }
        // Test devices, emulators and debuggable builds get the demo units.
        cfg.sampleUnits = DeviceEnvironment.isTestEnvironment(app)
        if (cfg.remoteConfigCaps) {
            // Fresh remote values are laid over baseCaps, not over the current caps, so values
            // from earlier refreshes don't stack.
            pacingStore.refreshRemoteCaps { values -> caps = PacingRules.applyRemoteCaps(baseCaps, values) }
        }
        // The Shabbat gate reads this trusted clock.
        NetworkTimeClock.start(app)
        MobileAds.initialize(app)
        // The callbacks stay registered until install replaces this instance.
        app.registerActivityLifecycleCallbacks(lifecycle)
        // The three loads start right away; each returns early when its unit is missing.
        loadInterstitial()
        loadRewarded()
        loadAppOpen()
    }

    // ---- Eligibility ----

    /** A rewarded ad that the user asks for passes [countAdFree] false: the ad-free time doesn't refuse it. */
    internal fun adsAllowed(countAdFree: Boolean = true): Boolean = EligibilityChecker.isAdEligible(
        consent.state,
        { cfg.gate?.shouldShowAds() ?: true },
        { countAdFree && adFree.isAdFree },
        ShabbatGate::isBlockedNow,
        ::reportError,
    )

    fun isChildDirected(): Boolean = cfg.childDirected

    /** No consent service runs here, so no privacy options form is required. */
    fun isPrivacyOptionsRequired(): Boolean = false

    /**
     * Calls back at once with no error, in line with isPrivacyOptionsRequired returning false.
     */
    fun showPrivacyOptionsForm(activity: Activity, callback: ConsentCallback?) {
        callback?.onConsentFormDismissed(null)
    }

    /**
     * Catches anything the host listener throws, so reporting an error never throws into the ad
     * code that called it.
     */
    private fun reportError(source: String, t: Throwable) {
        try {
            cfg.errorListener?.onAdError(source, t)
        } catch (_: Throwable) {
        }
    }

    private fun request(): AdRequest = AdRequest.Builder().build()

    /** Schedules another load after a failure while [policy] has budget left. */
    private fun retryLoad(policy: RetryPolicy, state: RewardedState, load: () -> Unit) {
        // recordOutcome decides whether budget remains. The delay is windowMs integer-divided by
        // maxFailures, then multiplied by failureCount as recordOutcome leaves it. For example, a
        // 60000 ms window with 4 failures allowed gives 15000 ms for a count of 1 and 30000 ms for
        // a count of 2.
        if (policy.recordOutcome(state, skipped = false, blocked = false)) {
            mainHandler.postDelayed({ load() }, policy.windowMs / policy.maxFailures * policy.failureCount)
        }
    }

    /**
     * Only the no-fill code maps to NO_FILL; every other load error counts as FAILED.
     */
    private fun loadState(error: LoadAdError): RewardedState =
        if (error.code == ERROR_CODE_NO_FILL) RewardedState.NO_FILL else RewardedState.FAILED

    // ---- Interstitial ----

    fun recordAction() {
        // Counts a user action toward the pacing that maybeShowInterstitialAt checks.
        pacing.recordAction()
    }

    private fun loadInterstitial() {
        val unit = cfg.interstitialUnit()
        // Returns early when no unit is configured, a load is in flight or an ad is already held,
        // so at most one interstitial load runs at a time.
        if (unit.isNullOrEmpty() || interstitialLoading || interstitialAd != null) return
        interstitialLoading = true
        InterstitialAd.load(app, unit, request(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialLoading = false
                interstitialAd = ad
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                interstitialLoading = false
                analytics.logEvent("interstitial_load_failed", mapOf("code" to adError.code))
                retryLoad(interstitialRetry, loadState(adError), ::loadInterstitial)
            }
        })
    }

    /** Shows the interstitial at [placement] when eligible and the pacing allows it. */
    fun maybeShowInterstitialAt(activity: Activity, placement: String) {
        // Eligibility is checked first, and the pacing gate is asked for a block reason only when
        // eligibility passes.
        val reason = if (!adsAllowed()) "not_eligible" else pacing.takeBlockReason()
        if (reason != null) {
            analytics.logEvent("interstitial_blocked", mapOf("placement" to placement, "reason" to reason))
            return
        }
        val ad = interstitialAd
        if (ad == null) {
            analytics.logEvent("interstitial_not_ready", mapOf("placement" to placement))
            // A missing ad starts a load for the next call; this call shows nothing.
            loadInterstitial()
            return
        }
        // With no reservation the call returns without logging anything.
        val reservation = fullscreenGate.reserve(AdFormat.INTERSTITIAL) ?: return
        // The ad is taken out before the delay, so a second call during the delay finds no ad and
        // starts no second show.
        interstitialAd = null
        mainHandler.postDelayed({
            // After the delay the activity may be gone or the slot may not be granted. In that
            // case the reservation is released and the ad is put back for a later call.
            if (activity.isFinishing || activity.isDestroyed || !fullscreenGate.showReservation(reservation)) {
                fullscreenGate.releaseReservation(reservation)
                interstitialAd = ad
                return@postDelayed
            }
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    // Only interstitial shows call markAdShown; rewarded and app-open shows only
                    // call markFullScreen.
                    pacing.markAdShown()
                    pacing.markFullScreen()
                    analytics.logEvent("interstitial_shown", mapOf("placement" to placement))
                }

                override fun onAdDismissedFullScreenContent() {
                    // Both end callbacks force-release the promoted reservation and load the next
                    // interstitial.
                    fullscreenGate.forceReleaseReservation(reservation)
                    analytics.logEvent("interstitial_dismissed", mapOf("placement" to placement))
                    loadInterstitial()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    fullscreenGate.forceReleaseReservation(reservation)
                    analytics.logEvent("interstitial_show_failed", mapOf("placement" to placement, "code" to adError.code))
                    loadInterstitial()
                }
            }
            ad.show(activity)
        }, cfg.interstitialShowDelayMs)
    }

    // ---- Banner ----

    /** Fills [container] with the banner while ads may show; empties and hides it otherwise. */
    fun showBanner(container: ViewGroup) {
        val unit = cfg.bannerUnit()
        // With no unit, or when ads are not allowed, the container is emptied and hidden, so a
        // banner added earlier goes away once ads become disallowed.
        if (unit.isNullOrEmpty() || !adsAllowed()) {
            container.removeAllViews()
            container.visibility = View.GONE
            return
        }
        // A banner is created and loaded only into an empty container, so repeated calls keep the
        // existing banner and send no new request.
        if (container.childCount == 0) {
            val banner = AdView(container.context)
            banner.setAdSize(AdSize.BANNER)
            banner.adUnitId = unit
            container.addView(banner)
            banner.loadAd(request())
        }
        container.visibility = View.VISIBLE
    }

    // ---- Rewarded ----

    /**
     * Asks first with the counting-down [RewardDialog] whether to watch an ad for [rewardText], then
     * shows the rewarded ad; [callback] learns whether the reward was earned.
     */
    fun showRewarded(activity: Activity, rewardText: String, callback: RewardCallback) {
        if (!adsAllowed(false)) {
            callback.onRewardResult(false)
            return
        }
        // onWatch runs the other showRewarded overload and reduces its outcome to earned or not
        // earned.
        val asked = RewardDialog(
            activity, rewardText, REWARD_COUNTDOWN_SECONDS,
            onWatch = { showRewarded(activity) { result -> callback.onRewardResult(result == ShowResult.EARNED) } },
            onDecline = { callback.onRewardResult(false) },
        ).show()
        // When the dialog could not be shown, the callback still gets false, so it isn't left
        // without an answer in that case.
        if (!asked) callback.onRewardResult(false)
    }

    private fun loadRewarded() {
        val unit = cfg.rewardedUnit()
        if (unit.isNullOrEmpty() || rewardedLoading || rewardedAd != null) return
        rewardedLoading = true
        rewardedState = RewardedState.LOADING
        RewardedAd.load(app, unit, request(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedLoading = false
                rewardedState = RewardedState.LOADED
                rewardedAd = ad
                // Every loaded ad gets a new token, and markReady makes any older token stop being
                // ready.
                rewardedReadyToken = rewardedTracker.markReady()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedLoading = false
                rewardedState = loadState(adError)
                retryLoad(rewardedRetry, rewardedState, ::loadRewarded)
            }
        })
    }

    /**
     * Shows the rewarded ad; [onResult] gets EARNED when the reward was earned. When no ad is ready
     * it waits up to the configured on-demand time for a load in flight.
     */
    fun showRewarded(activity: Activity, onResult: (ShowResult) -> Unit) {
        if (!adsAllowed(false)) {
            onResult(ShowResult.BLOCKED)
            return
        }
        // The slot is reserved before any waiting, so no other full-screen ad starts while the
        // rewarded ad is still loading.
        val reservation = fullscreenGate.reserve(AdFormat.REWARDED)
        if (reservation == null) {
            onResult(ShowResult.NOT_READY)
            return
        }
        // Starts a load only if none is in flight and no ad is held; an ad that is already held is
        // shown on the first tick.
        loadRewarded()
        // The first tick runs at once, and the result lambda releases the reservation before it
        // reports. For example, with rewardedOnDemandWaitMs 3000 at uptime 10000, the ticks stop
        // waiting at 13000.
        RewardedWaitTick(activity, this, reservation, { result ->
            fullscreenGate.releaseReservation(reservation)
            onResult(result)
        }, SystemClock.uptimeMillis() + cfg.rewardedOnDemandWaitMs, null).run()
    }

    internal fun doShowRewarded(activity: Activity, ad: RewardedAd, token: Long, reservation: ads.gate.AdReservation, onResult: (ShowResult) -> Unit) {
        // The token is consumed and the fields are cleared before the show, so a second wait tick
        // can't show the same ad.
        rewardedTracker.consume(token)
        rewardedAd = null
        rewardedReadyToken = null
        rewardedState = RewardedState.IDLE
        if (!fullscreenGate.showReservation(reservation)) {
            fullscreenGate.releaseReservation(reservation)
            onResult(ShowResult.NOT_READY)
            return
        }
        // Set by the reward callback passed to show; the dismiss callback reads it to choose
        // EARNED or SHOWN.
        var earned = false
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                pacing.markFullScreen()
                analytics.logEvent("rewarded_shown", emptyMap())
            }

            override fun onAdDismissedFullScreenContent() {
                // Releases the slot, starts the next load, then reports, so the caller sees the
                // result after the slot is free.
                fullscreenGate.forceReleaseReservation(reservation)
                analytics.logEvent("rewarded_dismissed", mapOf("earned" to earned))
                loadRewarded()
                onResult(if (earned) ShowResult.EARNED else ShowResult.SHOWN)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                fullscreenGate.forceReleaseReservation(reservation)
                loadRewarded()
                // A failed show is reported as NOT_READY, the same result as a refused slot.
                onResult(ShowResult.NOT_READY)
            }
        }
        ad.show(activity) {
            earned = true
            // Extends the ad-free time. adsAllowed counts that time for interstitial, banner and
            // app-open checks, but not for rewarded ads.
            adFree.extendAdFree(cfg.rewardedAdFreeMinutes)
            // The next interstitial is skipped after a rewarded ad.
            pacing.suppressRewarded()
            analytics.logEvent("rewarded_earned", mapOf("ad_free_minutes" to cfg.rewardedAdFreeMinutes))
        }
    }

    /** Hands out a token per loaded ad; a token is ready until consumed or replaced. */
    internal class ReadyTracker {
        private var current = 0L
        private var ready = false

        @Synchronized
        fun markReady(): Long {
            // Example: tokens 1 and then 2 are issued. Once markReady has returned 2, isReady(1)
            // is false, and consume(1) leaves token 2 ready.
            current += 1
            ready = true
            return current
        }

        @Synchronized
        fun isReady(token: Long): Boolean = ready && token == current

        @Synchronized
        fun consume(token: Long) {
            // Consuming a stale token does nothing, so an old holder can't clear the readiness of
            // a newer ad.
            if (token == current) ready = false
        }
    }

    // ---- App open ----

    /** The next return to the foreground shows no app-open ad. */
    fun suppressNextAppOpen() {
        // The next first activity start reads this flag and clears it, so it skips exactly one
        // return to the foreground.
        skipNextAppOpen = true
    }

    private fun loadAppOpen() {
        val unit = cfg.appOpenUnit()
        // App-open ads are loaded only when autoAppOpen is on.
        if (!cfg.autoAppOpen || unit.isNullOrEmpty() || appOpenLoading || appOpenAd != null) return
        appOpenLoading = true
        AppOpenAd.load(app, unit, request(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenLoading = false
                appOpenAd = ad
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                appOpenLoading = false
                retryLoad(appOpenRetry, loadState(adError), ::loadAppOpen)
            }
        })
    }

    private fun maybeShowAppOpen(activity: Activity) {
        // Elapsed-realtime now is compared with lastAwayAt, while the stored app-open count is
        // keyed by wall-clock time.
        val now = SystemClock.elapsedRealtime()
        val reason = if (!adsAllowed()) "not_eligible" else PacingRules.fullScreenBlockReason(
            caps, cfg.childDirected, now, lastAwayAt, sessionIndex,
            pacingStore.getAppOpenCount(System.currentTimeMillis()), pacing.lastShownAt(), pacing.lastShownAt(),
        )
        val ad = appOpenAd
        // A block and a missing ad both end in a load attempt; only a block is logged.
        if (reason != null || ad == null) {
            if (reason != null) analytics.logEvent("app_open_blocked", mapOf("reason" to reason))
            loadAppOpen()
            return
        }
        // Unlike the interstitial, the reservation is promoted and the ad shown at once, with no
        // delay.
        val reservation = fullscreenGate.reserve(AdFormat.APP_OPEN) ?: return
        if (!fullscreenGate.showReservation(reservation)) {
            fullscreenGate.releaseReservation(reservation)
            return
        }
        appOpenAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                pacing.markFullScreen()
                // Each show is recorded with wall-clock time, which feeds the count passed to
                // fullScreenBlockReason.
                pacingStore.recordAppOpen(System.currentTimeMillis())
                analytics.logEvent("app_open_shown", emptyMap())
            }

            override fun onAdDismissedFullScreenContent() {
                fullscreenGate.forceReleaseReservation(reservation)
                analytics.logEvent("app_open_dismissed", emptyMap())
                loadAppOpen()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                fullscreenGate.forceReleaseReservation(reservation)
                loadAppOpen()
            }
        }
        ad.show(activity)
    }

    /** Tracks foreground and background for the app-open ad and the resume grace. */
    private inner class Lifecycle : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            // Only the change from 0 to 1 counts as a return to the foreground; starting a further
            // activity returns early.
            startedActivities++
            if (startedActivities != 1) return
            pacing.markResume()
            val skip = skipNextAppOpen
            // The flag is cleared on every return to the foreground, even with autoAppOpen off, so
            // it never lasts past one return.
            skipNextAppOpen = false
            if (!skip && cfg.autoAppOpen) maybeShowAppOpen(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            // Clamped at zero so an unmatched stop can't push the count negative.
            startedActivities = maxOf(0, startedActivities - 1)
            if (startedActivities == 0) lastAwayAt = SystemClock.elapsedRealtime()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        private const val PREFS = "pridalor_ads"
        private const val K_SESSION = "session_idx"
        /** The ad network's "no fill" load error code. */
        private const val ERROR_CODE_NO_FILL = 3
        /** Seconds the reward dialog counts down before the rewarded ad starts. */
        private const val REWARD_COUNTDOWN_SECONDS = 5

        private val holder = SingletonHolder()

        /** Creates the ads instance, or keeps the current one when it has the same config. */
        @JvmStatic
        fun install(app: Application, cfg: AdsConfig): PridaLorAds {
            val previous = get()
            // An instance is kept only when its config is the very same object (===); an equal
            // copy creates a new instance.
            val ads = holder.getOrCreate({ (it as PridaLorAds).cfg === cfg }, { PridaLorAds(app, cfg) }) as PridaLorAds
            // A replaced instance has its lifecycle callbacks removed, so it no longer reacts to
            // activity starts and stops.
            if (previous != null && previous !== ads) previous.app.unregisterActivityLifecycleCallbacks(previous.lifecycle)
            return ads
        }

        @JvmStatic
        fun get(): PridaLorAds? = holder.snapshot().instance as? PridaLorAds
    }

    /**
     * Wraps adsAllowed with the default countAdFree of true as a plain function value.
     */
    internal class AdsAllowedRef(private val receiver: PridaLorAds) : () -> Boolean {
        override fun invoke(): Boolean = receiver.adsAllowed()
    }

    // Polls until the rewarded ad is ready, the deadline passes or loading stops.
    internal class RewardedWaitTick(
        private val activity: Activity,
        private val ads: PridaLorAds,
        private val reservation: AdReservation,
        private val onResult: (ShowResult) -> Unit,
        private val deadline: Long,
        private val dialog: AlertDialog?
    ) : Runnable {
        override fun run() {
            val gone = activity.isFinishing || activity.isDestroyed
            val ad = ads.rewardedAd
            val token = ads.rewardedReadyToken
            // Shows the ad only while the activity is alive and the held token is still ready. The
            // isReady check skips an ad that doShowRewarded has already taken.
            if (!gone && ad != null && token != null && ads.rewardedTracker.isReady(token)) {
                try { dialog?.dismiss() } catch (_: Throwable) {}
                ads.doShowRewarded(activity, ad, token, reservation, onResult)
                return
            }
            // Waits only while a load is in flight and before the deadline. With no load running,
            // a wait could not produce an ad, so the tick gives up at once.
            val keepWaiting = !gone && ads.rewardedLoading &&
                    SystemClock.uptimeMillis() < deadline
            if (keepWaiting) {
                // Polls every 250 ms; a 3000 ms wait allows about 12 more ticks.
                ads.mainHandler.postDelayed(this, 250)
                return
            }
            try { dialog?.dismiss() } catch (_: Throwable) {}
            val result = when {
                gone -> ShowResult.INVALID_ACTIVITY
                else -> OutcomeResolver.decide(ads.rewardedState, ads.adsAllowed(false))
            }
            // A no-fill result puts the state back to IDLE, the same state doShowRewarded leaves
            // behind.
            if (result == ShowResult.NO_FILL) ads.rewardedState = RewardedState.IDLE
            ads.analytics.logEvent(
                "rewarded_not_ready",
                mapOf(
                    "reason" to result.name.lowercase(Locale.ROOT),
                    "on_demand" to true
                )
            )
            // The result is delivered only while the reservation is still held.
            if (ads.fullscreenGate.hasReservation(reservation)) onResult(result)
        }
    }
}
