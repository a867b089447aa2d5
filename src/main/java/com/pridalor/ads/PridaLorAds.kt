package com.pridalor.ads

import ads.gate.AdReservation
import ads.gate.OutcomeResolver
import adsgate.RewardedState
import adsgate.ShowResult
import android.app.Activity
import android.app.AlertDialog
import android.os.SystemClock
import java.util.Locale

class PridaLorAds {

    /**
     * Calls adsAllowed on every invoke, so callers see the current value.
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
            // The ad is shown only when it is present, its ready token is set and the tracker
            // still confirms that token. The same token is passed on to doShowRewarded.
            if (!gone && ad != null && token != null && ads.rewardedTracker.isReady(token)) {
                // Dismiss failures are ignored so they cannot stop the ad from showing.
                try { dialog?.dismiss() } catch (_: Throwable) {}
                ads.doShowRewarded(activity, ad, token, reservation, onResult)
                return
            }
            // Polling continues only while a load is still in flight, so once loading stops
            // without a ready ad the result is decided at once. The deadline uses uptimeMillis,
            // the same clock postDelayed uses.
            val keepWaiting = !gone && ads.rewardedLoading &&
                    SystemClock.uptimeMillis() < deadline
            if (keepWaiting) {
                ads.mainHandler.postDelayed(this, 250)
                return
            }
            try { dialog?.dismiss() } catch (_: Throwable) {}
            val result = when {
                gone -> ShowResult.INVALID_ACTIVITY
                else -> OutcomeResolver.decide(ads.rewardedState, ads.rewardedTracker.lastLoadError())
            }
            // NO_FILL resets the state to IDLE so a later request starts from scratch instead of
            // reusing the failed state.
            if (result == ShowResult.NO_FILL) ads.rewardedState = RewardedState.IDLE
            ads.analytics.logEvent(
                "rewarded_not_ready",
                mapOf(
                    "reason" to result.name.lowercase(Locale.ROOT),
                    "on_demand" to true
                )
            )
            // The result is logged in every case, but onResult runs only while fullscreenGate
            // still allows this reservation.
            if (ads.fullscreenGate.allows(reservation)) onResult(result)
        }
    }
}
