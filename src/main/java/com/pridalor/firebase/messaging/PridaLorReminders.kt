package com.pridalor.firebase.messaging

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Re-engagement reminder system. The host app configures it with [PridaLorReminders.install],
 * then calls [PridaLorReminders.schedule] to start the daily WorkManager loop.
 *
 * Features:
 *  - WorkManager daily at `reminderHourOfDay` (default 18:00).
 *  - Shabbat / Yom Tov gate via [ShabbatHook].
 *  - Engagement date recorded via [PridaLorReminders.recordEngagement].
 *  - Inactivity threshold: only remind users who haven't engaged in ≥ N days.
 *  - Weekly rate limit: max M notifications per 7 days.
 *  - Title and text either given by the app or taken from the [Variant] resources.
 */
class PridaLorReminders {

    /**
     * Instances come only from Builder, which clamps the numeric fields.
     */
    class ReminderConfig private constructor(
        /** Drawable resource for the notification small icon. */
        @JvmField val smallIconResId: Int,
        @JvmField val variant: Variant,
        @JvmField val contentTitle: String?,
        @JvmField val contentText: String?,
        @JvmField val channelId: String,
        @JvmField val channelName: String,
        @JvmField val channelDescription: String,
        @JvmField val notificationId: Int,
        /** Fully-qualified Activity class name to open on tap. `null` -> launch default. */
        @JvmField val targetActivityClassName: String?,
        @JvmField val reminderHourOfDay: Int,
        @JvmField val minInactiveDays: Int,
        @JvmField val maxPerWeek: Int,
        @JvmField val enabled: Boolean,
    ) {
        class Builder(private val smallIconResId: Int) {
            private var variant: Variant = Variant.GAME
            private var contentTitle: String? = null
            private var contentText: String? = null
            private var channelId = "mua_reminders"
            private var channelName = "Reminders"
            private var channelDescription = "Re-engagement reminders"
            private var notificationId = 2001
            private var targetActivityClassName: String? = null
            private var reminderHourOfDay = 18
            private var minInactiveDays = 3
            private var maxPerWeek = 2
            private var enabled = true

            fun variant(v: Variant) = apply { variant = v }
            fun contentTitle(t: String?) = apply { contentTitle = t }
            fun contentText(t: String?) = apply { contentText = t }
            fun channel(id: String, name: String, description: String) = apply {
                channelId = id; channelName = name; channelDescription = description
            }
            fun notificationId(id: Int) = apply { notificationId = id }
            fun targetActivity(className: String?) = apply { targetActivityClassName = className }
            /**
             * Out-of-range hours are clamped, e.g. 25 becomes 23 and -1 becomes 0.
             */
            fun reminderHourOfDay(h: Int) = apply { reminderHourOfDay = h.coerceIn(0, 23) }
            /**
             * With 0, any earlier engagement date passes the inactivity gate; only same-day
             * engagement still skips.
             */
            fun minInactiveDays(d: Int) = apply { minInactiveDays = d.coerceAtLeast(0) }
            /**
             * With 0, the worker never posts.
             */
            fun maxPerWeek(n: Int) = apply { maxPerWeek = n.coerceAtLeast(0) }
            fun enabled(b: Boolean) = apply { enabled = b }

            fun build() = ReminderConfig(
                smallIconResId, variant, contentTitle, contentText,
                channelId, channelName, channelDescription, notificationId,
                targetActivityClassName, reminderHourOfDay, minInactiveDays, maxPerWeek, enabled,
            )
        }
    }

    /**
     * These resources are used only when contentTitle or contentText is null.
     */
    enum class Variant(val titleResId: Int, val textResId: Int) {
        GAME(titleResId = R.string.pridalor_reminder_title, textResId = R.string.pridalor_reminder_text),
        APP(titleResId = R.string.pridalor_reminder_title_app, textResId = R.string.pridalor_reminder_text_app),
    }

    /** Pluggable Shabbat / Yom Tov detector. Return true to skip notifications. */
    interface ShabbatHook {
        fun isBlockedNow(): Boolean
    }

    companion object {
        /**
         * The worker reads these keys, and changing any of them discards stored engagement and
         * rate-limit state.
         */
        const val PREFS = "mua_reminders"
        const val KEY_LAST_ENGAGED  = "last_engaged_date"
        const val KEY_LAST_NOTIF    = "last_notification_time"
        const val KEY_WEEK_COUNT    = "weekly_notif_count"
        private const val WORK_NAME = "mua_daily_reminder"

        /** Stored configuration. Set via [install]; read by [MuaReminderWorker]. */
        @Volatile private var config: ReminderConfig? = null

        @Volatile private var shabbatHook: ShabbatHook? = null

        /** Set by the host app. Return `true` to block reminders during forbidden periods. */
        @JvmStatic
        fun setShabbatHook(hook: ShabbatHook?) { shabbatHook = hook }

        /** Store the configuration and create the notification channel. */
        @JvmStatic
        fun install(context: Context, cfg: ReminderConfig) {
            config = cfg
            ensureChannel(context.applicationContext, cfg)
        }

        /**
         * Schedule the daily WorkManager loop. Triggers at the next occurrence of
         * `reminderHourOfDay` and runs every 24h. Cheap to call repeatedly —
         * WorkManager keeps the existing work named [WORK_NAME].
         */
        @JvmStatic
        fun schedule(context: Context) {
            // Calling this before install does nothing.
            val cfg = config ?: return
            val app = context.applicationContext
            val now = Calendar.getInstance()
            // If the target hour has already passed today, the first run moves to tomorrow. With
            // hour 18 and a call at 19:30, the target is 18:00 the next day and the initial delay
            // is 22.5 h. A call at exactly 18:00:00.000 is not before the target, so the delay is
            // 0.
            val target = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, cfg.reminderHourOfDay); set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0);         set(Calendar.MILLISECOND, 0)
                if (before(now)) add(Calendar.DATE, 1)
            }
            val initialDelay = target.timeInMillis - now.timeInMillis
            val request = PeriodicWorkRequestBuilder<MuaReminderWorker>(
                24, TimeUnit.HOURS,
            )
                .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                .setConstraints(Constraints.Builder().setRequiresBatteryNotLow(true).build())
                .build()
            // With KEEP, any existing work under WORK_NAME is left as is and this request is
            // dropped. A changed reminderHourOfDay only takes effect after cancel() followed by
            // schedule().
            WorkManager.getInstance(app).enqueueUniquePeriodicWork(
                WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request,
            )
        }

        /** Cancel the recurring reminder loop. */
        @JvmStatic
        fun cancel(context: Context) {
            WorkManager.getInstance(context.applicationContext).cancelUniqueWork(WORK_NAME)
        }

        /** Call from `Activity.onResume` to record "user was just here". */
        @JvmStatic
        fun recordEngagement(context: Context) {
            // apply() writes asynchronously; the value is visible in memory at once.
            context.applicationContext
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY_LAST_ENGAGED, today()).apply()
        }

        // ── Internal helpers (used by Worker) ──────────────────────────────────

        internal fun currentConfig(): ReminderConfig? = config

        internal fun ensureChannel(context: Context, cfg: ReminderConfig) {
            // Notification channels exist only from API 26 (O).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val mgr = context.getSystemService(NotificationManager::class.java) ?: return
            // An existing channel is left as is, so a changed channel name or description is not
            // applied here.
            if (mgr.getNotificationChannel(cfg.channelId) != null) return
            mgr.createNotificationChannel(
                NotificationChannel(cfg.channelId, cfg.channelName, NotificationManager.IMPORTANCE_DEFAULT).apply {
                    description = cfg.channelDescription
                },
            )
        }

        /**
         * A hook that throws counts as not blocked, so reminders still go out.
         */
        internal fun isShabbatNow(): Boolean = try {
            shabbatHook?.isBlockedNow() == true
        } catch (_: Throwable) { false }

        /**
         * Uses the default time zone. The worker compares this string for equality and parses it
         * with the same pattern and locale, so both must stay in step.
         */
        internal fun today(): String =
            SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    }
}
