package ads.gate

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import app.analytics.R

/**
 * A reward-consent dialog: watch a rewarded ad, OR decline.
 *
 * The message counts down once per second. When the countdown reaches zero
 * the dialog settles as watched; if the activity is finishing or destroyed at
 * a tick, it settles as declined.
 *
 * Exactly one callback fires. Tap-outside dismissal is disabled; cancelling
 * (e.g. back) counts as a decline. Must be called on the main thread; [show]
 * returns false (and never calls either callback) if [AlertDialog] fails.
 */
internal class RewardDialog(
    private val activity: Activity,
    private val rewardText: String,
    private val initialSeconds: Int,
    private val onWatch: () -> Unit,
    private val onDecline: () -> Unit,
) {

    /**
     * Ticks run on the main looper, the same thread as the button callbacks, so finished needs no
     * locking.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var dialog: AlertDialog? = null
    /**
     * With initialSeconds 3 the message shows 3, then 2, then 1, and the third tick settles as
     * watched; zero or a negative value still waits one tick.
     */
    private var remainingSeconds = initialSeconds
    private var finished = false

    private fun buildMessage(): String = activity.getString(R.string.reward_dialog_countdown, remainingSeconds)

    /**
     * Settle the dialog exactly once: [watched] routes to [onWatch], otherwise to
     * [onDecline]. Stops the ticker and dismisses the dialog so no further ticks
     * or callbacks fire.
     */
    private fun complete(watched: Boolean) {
        // A button, a cancel and a tick can all try to settle; only the first one counts.
        if (finished) return
        finished = true
        // Drops any pending tick so none runs after settling.
        handler.removeCallbacks(ticker)
        try {
            dialog?.dismiss()
        } catch (_: Throwable) {
            // Best-effort: a dismiss failure must not preempt the callback.
        }
        // Cleared before the callback, so nothing left over refers to a dismissed dialog.
        dialog = null
        if (watched) onWatch() else onDecline()
    }

    private val ticker = object : Runnable {
        override fun run() {
            if (finished) return
            // Checked before the decrement, so a torn-down activity declines instead of counting
            // down.
            if (activity.isFinishing || activity.isDestroyed) {
                complete(watched = false)
                return
            }
            remainingSeconds -= 1
            if (remainingSeconds <= 0) {
                complete(watched = true)
                return
            }
            dialog?.setMessage(buildMessage())
            // Reposting from inside the tick keeps at most one tick pending.
            handler.postDelayed(this, 1_000L)
        }
    }

    /**
     * Build, show, and start ticking. Returns false if [AlertDialog] could not be
     * constructed/shown; in that case neither callback has fired.
     */
    fun show(): Boolean = try {
        val d = AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.reward_dialog_title, rewardText))
            .setMessage(buildMessage())
            .setPositiveButton(R.string.reward_dialog_watch) { _, _ ->
                complete(watched = true)
            }
            .setNegativeButton(R.string.reward_dialog_decline) { _, _ ->
                complete(watched = false)
            }
            // Cancelling the dialog counts as a decline.
            .setOnCancelListener { complete(watched = false) }
            .create()
        // Back still cancels, which the cancel listener routes to a decline.
        d.setCanceledOnTouchOutside(false)
        d.show()
        // Assigned only after show succeeds.
        dialog = d
        handler.postDelayed(ticker, 1_000L)
        true
    } catch (_: Throwable) {
        // Marks the dialog finished, so no later tick or button settles it.
        finished = true
        false
    }
}
