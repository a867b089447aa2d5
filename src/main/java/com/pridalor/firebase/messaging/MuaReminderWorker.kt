package com.pridalor.firebase.messaging

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.pridalor.firebase.reporting.PridaLorReporting

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * WorkManager worker that runs once per day at the hour configured by
 * [PridaLorReminders.ReminderConfig.reminderHourOfDay], gates on:
 *
 *  - [PridaLorReminders] not installed or disabled -> skip silently.
 *  - Shabbat hook says yes -> skip.
 *  - User engaged today -> skip.
 *  - Inactive for < N days -> skip.
 *  - Already received ≥ M notifications this week -> skip.
 *
 * Otherwise posts a local notification on the configured channel.
 */
class MuaReminderWorker(
    ctx: Context,
    params: WorkerParameters,
) : Worker(ctx, params) {

    override fun doWork(): Result {
        // Every outcome returns success so the periodic work keeps its schedule.
        val cfg = PridaLorReminders.currentConfig() ?: return Result.success()
        if (!cfg.enabled) return Result.success()
        if (PridaLorReminders.isShabbatNow()) return Result.success()

        val context: Context = applicationContext
        val prefs = context.getSharedPreferences(PridaLorReminders.PREFS, Context.MODE_PRIVATE)

        // Skip if user engaged today.
        val today = PridaLorReminders.today()
        // Empty when never recorded, so users with no engagement date skip the inactivity check.
        val lastEngaged = prefs.getString(PridaLorReminders.KEY_LAST_ENGAGED, "")
        if (lastEngaged == today) return Result.success()

        // Skip if inactive for less than N days.
        if (!lastEngaged.isNullOrEmpty()) {
            try {
                val last = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(lastEngaged)
                // The date parses to its local midnight and integer division truncates. A run at
                // 18:00 three calendar days later gives 90 h / 24 = 3.
                val days = ((System.currentTimeMillis() - (last?.time ?: 0L)) / (1000L * 60 * 60 * 24)).toInt()
                if (days < cfg.minInactiveDays) return Result.success()
            } catch (e: Throwable) {
                PridaLorReporting.get()?.reportOnce(e)
            }
        }

        // Skip if rate-limit hit for this week.
        val now = System.currentTimeMillis()
        val windowMs = 7L * 24 * 60 * 60 * 1000
        val lastNotifTs = prefs.getLong(PridaLorReminders.KEY_LAST_NOTIF, 0L)
        // The count resets only once more than 7 days have passed since the latest notification.
        // With maxPerWeek 2 and sends on day 0 and day 3, nothing more goes out until more than 7
        // days after day 3.
        val weekCount = if (now - lastNotifTs > windowMs) 0 else prefs.getInt(PridaLorReminders.KEY_WEEK_COUNT, 0)
        if (weekCount >= cfg.maxPerWeek) return Result.success()

        // Fire.
        show(applicationContext, cfg)
        prefs.edit()
            .putLong(PridaLorReminders.KEY_LAST_NOTIF, System.currentTimeMillis())
            .putInt(PridaLorReminders.KEY_WEEK_COUNT, weekCount + 1)
            .apply()
        return Result.success()
    }

    private fun show(context: Context, cfg: PridaLorReminders.ReminderConfig) {
        PridaLorReminders.ensureChannel(context, cfg)

        // An unknown class name falls back to the launcher intent. With neither, no notification
        // is posted.
        val launchIntent = cfg.targetActivityClassName?.let {
            runCatching { Intent(context, Class.forName(it)) }.getOrNull()
        } ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: return
        // NEW_TASK is required to start an Activity from a non-Activity context.
        launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Request code 0 with UPDATE_CURRENT reuses one PendingIntent and replaces its intent.
        val pi = PendingIntent.getActivity(
            context, 0, launchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val title = cfg.contentTitle ?: context.getString(cfg.variant.titleResId)
        val text  = cfg.contentText  ?: context.getString(cfg.variant.textResId)

        val notif = NotificationCompat.Builder(context, cfg.channelId)
            .setSmallIcon(cfg.smallIconResId)
            .setContentTitle(title)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pi)
            .setAutoCancel(true)
            .build()

        val mgr = context.getSystemService(NotificationManager::class.java) ?: return
        // A fixed id replaces the previous reminder instead of stacking another.
        mgr.notify(cfg.notificationId, notif)
    }
}
