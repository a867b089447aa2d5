/*
 * Decides when to ask for a rating through the in-app review flow, gated by install source, a
 * prompt cap, a cool-down since the last prompt, days since install and a count of significant
 * actions, all kept in one private SharedPreferences file. install builds a process-wide instance
 * on the application context, and get returns it, or null before install. maybeAsk checks the
 * gate, records the attempt, then either opens the store listing or chains requestReviewFlow,
 * onReviewInfoReady, launchReviewFlow and onReviewFlowFinished through completion listeners.
 * Events and errors go to the reporters set in RatingConfig, or to PridaLorReporting when none is
 * set.
 */
package com.pridalor.feedback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.pridalor.firebase.reporting.PridaLorReporting
import app.feedback.StoreLinks

class PridaLorRating private constructor(
    private val context: Context,
    private val config: RatingConfig,
) {

    private var reviewManager: ReviewManager? = null

    /**
     * Returns false only when it skips: null or finishing activity, an install not from Play, or a
     * closed gate. True means an attempt started, even if the request then threw and was only
     * reported.
     */
    fun maybeAsk(activity: Activity?): Boolean {
        if (activity == null || activity.isFinishing) return false
        if (InstallStore.of(activity) != InstallStore.PLAY) {
            track("rating_skip_not_play")
            return false
        }
        if (!canPrompt()) return false
        // Stays 0 if reading or writing preferences throws, so a failed write never triggers
        // escalation.
        var previousPrompts = 0
        try {
            val preferences = prefs()
            val count = preferences.getInt(KEY_PROMPT_COUNT, 0)
            // Record the attempt before the flow is requested.
            preferences.edit()
                .putLong(KEY_LAST_PROMPT, now())
                .putInt(KEY_PROMPT_COUNT, count + 1)
                .apply()
            previousPrompts = count
        } catch (t: Throwable) {
            reportError("mark_prompt", t)
        }
        // After the configured number of earlier attempts, open the store listing
        // instead of requesting the in-app review flow again.
        val escalateAfter = config.storeListingFallbackAfter
        // Escalation needs maxPrompts above the fallback count, since canPrompt stops at
        // maxPrompts. With maxPrompts 3 and fallback 2, calls one and two see 0 and 1 and request
        // the flow, call three sees 2 and opens the store listing, and later calls fail the gate.
        if (escalateAfter > 0 && previousPrompts >= escalateAfter) {
            track("rating_flow_escalated_to_store")
            openStoreListing(activity)
            return true
        }
        track("rating_flow_requested")
        // Created on first use and reused by later calls.
        val manager = getReviewManager()
        try {
            // Asynchronous: maybeAsk returns before any review UI appears, and the result reaches
            // onReviewInfoReady on completion.
            manager.requestReviewFlow()
                .addOnCompleteListener { requestTask -> onReviewInfoReady(manager, activity, requestTask) }
        } catch (t: Throwable) {
            reportError("request", t)
        }
        return true
    }

    /**
     * Opens the app's store listing directly, with no gate and no in-app review flow.
     * Used by [maybeAsk] as its fallback. A missing store link is reported as its own
     * event, and a link no handler could open is reported as an error.
     */
    fun openStoreListing(activity: Activity?) {
        if (activity == null) return
        track("rating_store_listing_opened")
        // Builds detail links for the store that installed the app; an empty list means no link
        // exists for that store.
        val links = findStoreHandlers(activity)
        if (links.isEmpty()) {
            track("rating_store_unavailable")
            return
        }
        // A false result means none of the links could be opened.
        if (!StoreLinks.openFirstAvailable(activity, links)) {
            reportError("store_listing", IllegalStateException("no store handler resolved"))
        }
    }

    /**
     * Only ever increments; canPrompt compares the total with minSignificantActions.
     */
    fun recordSignificantAction() {
        try {
            val preferences = prefs()
            preferences.edit().putInt(KEY_ACTIONS, preferences.getInt(KEY_ACTIONS, 0) + 1).apply()
        } catch (t: Throwable) {
            reportError("record_action", t)
        }
    }

    /**
     * Checks run cheapest first, and any failure, including an exception, keeps the gate closed.
     */
    private fun canPrompt(): Boolean {
        try {
            val preferences = prefs()
            if (preferences.getInt(KEY_PROMPT_COUNT, 0) >= config.maxPrompts) return false
            val lastPrompt = preferences.getLong(KEY_LAST_PROMPT, 0L)
            // 86_400_000 ms = one day
            if (lastPrompt > 0L && now() - lastPrompt < config.daysBetweenPrompts.toLong() * 86_400_000L) {
                return false
            }
            // Returns false from canPrompt itself, not just from this expression, when the package
            // cannot be found.
            val firstInstall = try {
                context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
            } catch (e: PackageManager.NameNotFoundException) {
                reportError("install_time", e)
                return false
            }
            // With the default of 3 days, the app must be at least 259_200_000 ms past its first
            // install.
            if (now() - firstInstall < config.minDaysInstalled.toLong() * 86_400_000L) return false
            // The default minimum is 0, so this passes until a larger minimum is configured.
            return preferences.getInt(KEY_ACTIONS, 0) >= config.minSignificantActions
        } catch (t: Throwable) {
            reportError("gate", t)
            return false
        }
    }

    private fun now(): Long = System.currentTimeMillis()

    private fun prefs(): SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun getReviewManager(): ReviewManager = reviewManager
        ?: ReviewManagerFactory.create(context).also { reviewManager = it }

    private fun findStoreHandlers(context: Context): List<String> =
        StoreLinks.detailLinks(InstallStore.of(context), context.packageName)

    // Launches the review flow once the review info request has completed.
    private fun onReviewInfoReady(manager: ReviewManager, activity: Activity, requestTask: Task<ReviewInfo>) {
        // A failed request never shows the review UI; it is tracked, and its exception is reported
        // if one is set.
        if (requestTask.isSuccessful) {
            try {
                manager.launchReviewFlow(activity, requestTask.result)
                    .addOnCompleteListener { launchTask -> onReviewFlowFinished(launchTask) }
            } catch (t: Throwable) {
                reportError("launch", t)
            }
        } else {
            track("rating_flow_unavailable")
            requestTask.exception?.let { reportError("request", it) }
        }
    }

    private fun onReviewFlowFinished(@Suppress("UNUSED_PARAMETER") task: Task<Void>) {
        track("rating_flow_complete")
    }

    // Sends events to the configured reporter, or to PridaLorReporting when none is set.
    private fun track(event: String, params: Map<String, Any> = emptyMap()) {
        val reporter = config.onEvent
        runCatching {
            if (reporter != null) {
                reporter.onEvent(event, params)
            } else {
                PridaLorReporting.get()?.logEvent(event, params)
            }
        }
    }

    /**
     * Same routing as track: the configured reporter first, otherwise PridaLorReporting, with
     * failures swallowed.
     */
    private fun reportError(step: String, error: Throwable) {
        val reporter = config.onError
        runCatching {
            if (reporter != null) {
                reporter.onError(step, error)
            } else {
                PridaLorReporting.get()?.reportOnce(error)
            }
        }
    }

    interface EventReporter {
        fun onEvent(event: String, params: Map<String, Any>)
    }

    interface ErrorReporter {
        fun onError(step: String, error: Throwable)
    }

    /**
     * Copies the builder's values once at build, so later builder changes do not affect a built
     * config.
     */
    class RatingConfig private constructor(builder: Builder) {
        internal val minDaysInstalled: Int = builder.minDaysInstalled
        internal val minSignificantActions: Int = builder.minSignificantActions
        internal val daysBetweenPrompts: Int = builder.daysBetweenPrompts
        internal val maxPrompts: Int = builder.maxPrompts
        internal val storeListingFallbackAfter: Int = builder.storeListingFallbackAfter
        internal val onEvent: EventReporter? = builder.onEvent
        internal val onError: ErrorReporter? = builder.onError

        class Builder {
            internal var minDaysInstalled = 3
            internal var minSignificantActions = 0
            internal var daysBetweenPrompts = 15
            internal var maxPrompts = 1
            internal var storeListingFallbackAfter = 0
            internal var onEvent: EventReporter? = null
            internal var onError: ErrorReporter? = null

            /**
             * Negative values are clamped to 0.
             */
            fun minDaysInstalled(days: Int) = apply { minDaysInstalled = Math.max(0, days) }

            fun minSignificantActions(count: Int) = apply { minSignificantActions = Math.max(0, count) }

            fun daysBetweenPrompts(days: Int) = apply { daysBetweenPrompts = Math.max(0, days) }

            /**
             * Clamped to at least 1, so a config can never forbid every prompt.
             */
            fun maxPrompts(count: Int) = apply { maxPrompts = Math.max(1, count) }

            /**
             * Once the in-app review request has been attempted this many times, the next
             * [maybeAsk] call goes straight to the store listing instead of requesting the
             * in-app review flow again. The escalated request fires a
             * [openStoreListing]-routed `rating_store_listing_opened` event. `0` disables
             * escalation (every eligible [maybeAsk] requests the flow); `0` is the default.
             */
            fun storeListingFallbackAfter(count: Int) = apply { storeListingFallbackAfter = Math.max(0, count) }

            fun onEvent(reporter: EventReporter?) = apply { onEvent = reporter }

            fun onError(reporter: ErrorReporter?) = apply { onError = reporter }

            fun build() = RatingConfig(this)
        }
    }

    /**
     * Key names must stay stable, or stored counts and times are lost.
     */
    companion object {
        private const val PREFS = "mua_rating"
        private const val KEY_ACTIONS = "actions"
        private const val KEY_LAST_PROMPT = "last_prompt_time"
        private const val KEY_PROMPT_COUNT = "prompt_count"

        /**
         * Volatile so that get on any thread sees the instance written by install.
         */
        @Volatile
        private var instance: PridaLorRating? = null

        @JvmStatic
        fun get(): PridaLorRating? = instance

        @JvmStatic
        @Synchronized
        fun install(context: Context?, config: RatingConfig?) {
            // A null context leaves any existing instance as it is. A second install replaces the
            // instance but keeps the same preferences file, so counts carry over.
            val app = context?.applicationContext ?: return
            // A null config gives the defaults: 3 days installed, no actions, 15 days between
            // prompts, one prompt and no store escalation.
            instance = PridaLorRating(app, config ?: RatingConfig.Builder().build())
        }

        @JvmStatic
        fun config(): RatingConfig.Builder = RatingConfig.Builder()
    }
}
