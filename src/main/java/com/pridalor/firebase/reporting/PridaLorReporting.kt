/*
 * Wraps Crashlytics and Firebase Analytics behind one process-wide instance, and manages analytics
 * consent through static entry points. install opens a new ConsentGeneration write, builds the
 * instance, and applies crash collection, consent, static keys and test-mode flags. Every call
 * catches Throwable so reporting cannot throw into the host app. Crashlytics calls are skipped
 * when the config disables Crashlytics, and analytics writes run inside the token's runIfCurrent.
 * The consent dialogs and setAnalyticsConsent all end in AnalyticsConsentManager.updateConsent,
 * either through the installed instance or through a temporary manager built from a Context, and
 * their failure paths close the generation token.
 */
package com.pridalor.firebase.reporting

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * The constructor is private, so instances come only from install, and each instance keeps the
 * generation token that install opened for it.
 */
class PridaLorReporting private constructor(
    context: Context,
    private val config: ReportingConfig,
    private val store: ConsentGeneration.GenerationToken,
) {
    private val prefs = ConsentPreferences(context)

    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    // 0: regular install; 1: analytics fully suppressed; any other value: tagged as internal
    private val testMode: Int = TestDeviceDetector.getTestMode(context)

    /**
     * The second argument is false only when testMode is 1.
     */
    private val consentManager = AnalyticsConsentManager(
        prefs,
        FirebaseConsentApplier(analytics, testMode != 1),
        store,
    )

    /**
     * Thread-safe set whose add returns true only the first time a key is seen. It is never
     * cleared, so deduplication lasts for the life of this instance, and a reinstall starts with
     * an empty set.
     */
    private val reportedKeys: MutableSet<String> =
        Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /**
     * Each step has its own try, so a failure in one still lets the later steps run. Internal
     * flags come last, so test mode 1 turns analytics off again even if consent resolution had
     * turned it on.
     */
    private fun applyConfig() {
        try {
            crashlytics.setCrashlyticsCollectionEnabled(config.crashlyticsEnabled)
        } catch (_: Throwable) {
        }
        try {
            consentManager.resolveConsent(config.analyticsEnabled)
        } catch (_: Throwable) {
            // On a failed resolution, the token is closed and collection is switched off, leaving
            // analytics disabled rather than in an unknown state.
            store.close()
            try {
                analytics.setAnalyticsCollectionEnabled(false)
            } catch (_: Throwable) {
            }
        }
        try {
            // Unlike setUserId and setKey, this runs even when crashlyticsEnabled is false. The
            // keys share one try, so a throwing key skips the keys after it.
            config.userId?.let(crashlytics::setUserId)
            config.staticKeys.forEach { (key, value) ->
                crashlytics.setCustomKey(key, value)
            }
        } catch (_: Throwable) {
        }
        applyInternalFlags()
    }

    /**
     * testMode 0 does nothing. Test mode 1 sets the Crashlytics key, disables collection and
     * resets analytics data. Any other value, such as 2, sets the key plus user property
     * internal="1", which still goes through runIfCurrent.
     */
    private fun applyInternalFlags() {
        if (testMode != 0) {
            try {
                crashlytics.setCustomKey("internal", true)
            } catch (_: Throwable) {
            }
            if (testMode == 1) {
                try {
                    analytics.setAnalyticsCollectionEnabled(false)
                } catch (_: Throwable) {
                }
                try {
                    analytics.resetAnalyticsData()
                } catch (_: Throwable) {
                }
            } else {
                setUserProperty("internal", "1")
            }
        }
    }

    /**
     * Null values are dropped, so {"a" to null} gives an empty Bundle. Types with no case of their
     * own are stored as strings: a Short 5 is not an Int here and becomes "5".
     */
    private fun toBundle(params: Map<String, Any?>): Bundle {
        val bundle = Bundle()
        params.forEach { (key, value) ->
            when (value) {
                is String -> bundle.putString(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Double -> bundle.putDouble(key, value)
                is Float -> bundle.putFloat(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                null -> Unit
                else -> bundle.putString(key, value.toString())
            }
        }
        return bundle
    }

    private fun updateConsent(consent: AnalyticsConsent): Boolean = consentManager.updateConsent(consent)

    /**
     * Reports whether this instance's consent token is current, not Firebase's own collection
     * flag.
     */
    fun isAnalyticsCollectionEnabled(): Boolean = store.isCurrent()

    fun log(message: String) {
        if (config.crashlyticsEnabled) {
            try {
                crashlytics.log(message)
            } catch (_: Throwable) {
            }
        }
    }

    fun logEvent(name: String) {
        // The cast picks the Bundle overload, because a bare null would be ambiguous with the Map
        // overload.
        logEvent(name, null as Bundle?)
    }

    fun report(throwable: Throwable?) {
        if (throwable == null || !config.crashlyticsEnabled) return
        try {
            crashlytics.recordException(throwable)
        } catch (_: Throwable) {
        }
    }

    /**
     * The key is the top stack frame as class.method, such as "com.app.Foo.bar". With an empty
     * stack trace it falls back to the exception class name, so different exceptions thrown from
     * the same method share one key and only the first is recorded.
     */
    fun reportOnce(throwable: Throwable?) {
        if (throwable == null || !config.crashlyticsEnabled) return
        try {
            val key =
                throwable.stackTrace.firstOrNull()?.let { "${it.className}.${it.methodName}" }
                    ?: throwable.javaClass.name
            if (reportedKeys.add(key)) {
                // Setting the custom key before recording attaches the dedup key to this report.
                crashlytics.setCustomKey(config.dedupKeyName, key)
                crashlytics.recordException(throwable)
            }
        } catch (_: Throwable) {
        }
    }

    fun setKey(key: String, value: String) {
        if (config.crashlyticsEnabled) {
            try {
                crashlytics.setCustomKey(key, value)
            } catch (_: Throwable) {
            }
        }
    }

    fun setUserId(id: String) {
        if (config.crashlyticsEnabled) {
            try {
                crashlytics.setUserId(id)
            } catch (_: Throwable) {
            }
        }
    }

    fun setUserProperty(name: String, value: String?) {
        try {
            // Analytics writes go through store.runIfCurrent. A failure is sent to reportOnce instead
            // of reaching the caller.
            store.runIfCurrent { analytics.setUserProperty(name, value) }
        } catch (t: Throwable) {
            // reportOnce returns at once when Crashlytics is disabled in the config, so the
            // failure is dropped in that case.
            reportOnce(t)
        }
    }

    fun logEvent(name: String, data: Bundle?) {
        try {
            store.runIfCurrent { analytics.logEvent(name, data) }
        } catch (t: Throwable) {
            reportOnce(t)
        }
    }

    fun setKey(key: String, value: Boolean) {
        if (config.crashlyticsEnabled) {
            try {
                crashlytics.setCustomKey(key, value)
            } catch (_: Throwable) {
            }
        }
    }

    fun logEvent(name: String, params: Map<String, Any?>) {
        try {
            // toBundle runs inside the try, so a conversion failure is also routed to reportOnce.
            store.runIfCurrent { analytics.logEvent(name, toBundle(params)) }
        } catch (t: Throwable) {
            reportOnce(t)
        }
    }

    fun setKey(key: String, value: Int) {
        if (config.crashlyticsEnabled) {
            try {
                crashlytics.setCustomKey(key, value)
            } catch (_: Throwable) {
            }
        }
    }

    fun logEvent(name: String, paramName: String, paramValue: String) {
        logEvent(name, Bundle().apply { putString(paramName, paramValue) })
    }

    fun setKey(key: String, value: Long) {
        if (config.crashlyticsEnabled) {
            try {
                crashlytics.setCustomKey(key, value)
            } catch (_: Throwable) {
            }
        }
    }

    fun setKey(key: String, value: Double) {
        if (config.crashlyticsEnabled) {
            try {
                crashlytics.setCustomKey(key, value)
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * instance is read without a lock through get, and written only inside the synchronized
     * install. The synchronized consent setters take the same companion lock.
     */
    companion object {
        @Volatile
        private var instance: PridaLorReporting? = null

        @JvmStatic
        fun get(): PridaLorReporting? = instance

        @JvmStatic
        @Synchronized
        fun install(context: Context?, config: ReportingConfig?) {
            // A new write generation begins before the arguments are checked, and the old instance
            // is dropped even when install then returns early on null input.
            val store = ConsentGeneration.beginWrite()
            instance = null
            if (context == null || config == null) return
            try {
                val appContext = context.applicationContext ?: context
                // applyConfig runs before the assignment, so get() still returns null while the
                // configuration is being applied.
                instance = PridaLorReporting(appContext, config, store).also { it.applyConfig() }
            } catch (_: Throwable) {
                // A failed construction or applyConfig closes the new token and leaves no
                // instance.
                store.close()
                instance = null
            }
        }

        @JvmStatic
        @JvmOverloads
        fun showAnalyticsConsent(
            activity: Activity?,
            listener: AnalyticsConsentListener? = null,
        ): Boolean {
            // The dialog opens preselected with the effective consent from the stored record. Its
            // choice goes to applyAndNotify, and any failure returns false after being reported
            // through the current instance, if one exists.
            if (activity == null) return false
            return try {
                val appContext = activity.applicationContext ?: activity
                ConsentService.showConsentDialog(
                    activity,
                    ConsentPlanner.effectiveConsent(ConsentService.readRecord(appContext)),
                ) { consent ->
                    applyAndNotify(appContext, consent, listener)
                }
            } catch (t: Throwable) {
                get()?.reportOnce(t)
                false
            }
        }

        @JvmStatic
        @JvmOverloads
        fun requestAnalyticsConsentIfNeeded(
            activity: Activity?,
            listener: AnalyticsConsentListener? = null,
        ): Boolean {
            // When a prompt is not shown, the listener is called here at once. When a dialog
            // opens, it is called later from the dialog callback, and the return value tells the
            // caller which path was taken.
            if (activity == null) return false
            return try {
                val appContext = activity.applicationContext ?: activity
                val region = ConsentService.getRegion(appContext)
                val answer = ConsentService.getStore(appContext).currentConsent()
                val decision = ConsentPlanner.planFor(region.required, answer)
                val stored = ConsentService.readRecord(appContext)
                // Persistence happens only when the plan differs from the stored record. For
                // example, a GRANTED decision that needs no update and no prompt leaves persisted
                // true, calls the listener with true and returns false.
                val persisted = if (ConsentPlanner.needsUpdate(decision, stored)) {
                    setAnalyticsConsent(appContext, decision.consent)
                } else {
                    true
                }
                // The && short-circuits, so the dialog is shown only when the plan asks for a
                // prompt.
                val opened = decision.showPrompt &&
                    ConsentService.showConsentDialog(activity, null) { consent ->
                        applyAndNotify(appContext, consent, listener)
                    }
                if (!opened) {
                    notifyListener(listener, decision.consent == AnalyticsConsent.GRANTED && persisted)
                }
                opened
            } catch (t: Throwable) {
                get()?.reportOnce(t)
                false
            }
        }

        @JvmStatic
        fun isConsentRequired(context: Context?): Boolean = consentRegion(context).required

        /**
         * A null context or a failed lookup yields required=true with source UNKNOWN, so an
         * unknown region is treated as needing consent.
         */
        @JvmStatic
        fun consentRegion(context: Context?): ConsentRegion {
            return try {
                if (context == null) {
                    ConsentRegion(true, ConsentRegionSource.UNKNOWN, null)
                } else {
                    val appContext = context.applicationContext ?: context
                    ConsentService.getRegion(appContext)
                }
            } catch (_: Throwable) {
                ConsentRegion(true, ConsentRegionSource.UNKNOWN, null)
            }
        }

        @JvmStatic
        @Synchronized
        fun setAnalyticsConsent(enabled: Boolean): Boolean = setAnalyticsConsent(
            if (enabled) AnalyticsConsent.GRANTED else AnalyticsConsent.DENIED,
        )

        /**
         * Null consent is treated as DENIED. With no installed instance, only the current token is
         * closed and false is returned, and nothing is stored.
         */
        @JvmStatic
        @Synchronized
        fun setAnalyticsConsent(consent: AnalyticsConsent?): Boolean {
            val value = consent ?: AnalyticsConsent.DENIED
            return instance?.let { runCatching { it.updateConsent(value) }.getOrElse { _ ->
                it.store.close()
                false
            } } ?: run {
                ConsentGeneration.currentToken().close()
                false
            }
        }

        @JvmStatic
        fun getAnalyticsConsentAnswer(context: Context?): AnalyticsConsent? {
            // Returns null for a null context or when reading the store throws.
            if (context == null) return null
            return try {
                val appContext = context.applicationContext ?: context
                ConsentService.getStore(appContext).currentConsent()
            } catch (_: Throwable) {
                null
            }
        }

        @JvmStatic
        @Synchronized
        fun resetAnalyticsConsent(): Boolean = setAnalyticsConsent(AnalyticsConsent.DENIED)

        @JvmStatic
        @Synchronized
        fun setAnalyticsConsent(context: Context?, enabled: Boolean): Boolean = setAnalyticsConsent(
            context,
            if (enabled) AnalyticsConsent.GRANTED else AnalyticsConsent.DENIED,
        )

        @JvmStatic
        @Synchronized
        fun setAnalyticsConsent(context: Context?, consent: AnalyticsConsent?): Boolean {
            val value = consent ?: AnalyticsConsent.DENIED
            get()?.let { reporting ->
                return runCatching { reporting.updateConsent(value) }.getOrElse {
                    reporting.store.close()
                    false
                }
            }

            // Without an instance, the current token is closed first, and a temporary manager is
            // then built on that token from fresh preferences, the Analytics instance and a new
            // test-mode reading.
            val store = ConsentGeneration.currentToken()
            store.close()
            // A null context can't build the temporary manager, so the call reports false after
            // closing the token.
            if (context == null) return false
            return try {
                val appContext = context.applicationContext ?: context
                val prefs = ConsentPreferences(appContext)
                val analytics = FirebaseAnalytics.getInstance(appContext)
                AnalyticsConsentManager(
                    prefs,
                    FirebaseConsentApplier(
                        analytics,
                        TestDeviceDetector.getTestMode(appContext) != 1,
                    ),
                    store,
                ).updateConsent(value)
            } catch (_: Throwable) {
                store.close()
                false
            }
        }

        @JvmStatic
        @Synchronized
        fun resetAnalyticsConsent(context: Context?): Boolean =
            setAnalyticsConsent(context, AnalyticsConsent.DENIED)

        /**
         * The answer is saved to the ConsentService store before consent is applied, so a failing
         * save skips the apply. The listener is called once and gets true only for GRANTED when
         * both steps succeeded.
         */
        private fun applyAndNotify(
            context: Context,
            consent: AnalyticsConsent,
            listener: AnalyticsConsentListener?,
        ) {
            val persisted = try {
                ConsentService.getStore(context).save(consent)
                setAnalyticsConsent(context, consent)
            } catch (t: Throwable) {
                get()?.reportOnce(t)
                false
            }
            notifyListener(listener, consent == AnalyticsConsent.GRANTED && persisted)
        }

        /**
         * A throwing listener is reported through the current instance instead of escaping into
         * the dialog callback or the caller.
         */
        private fun notifyListener(listener: AnalyticsConsentListener?, granted: Boolean) {
            try {
                listener?.onAnalyticsConsent(granted)
            } catch (t: Throwable) {
                get()?.reportOnce(t)
            }
        }
    }
}
