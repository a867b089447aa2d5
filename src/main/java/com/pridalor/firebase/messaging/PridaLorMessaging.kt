package com.pridalor.firebase.messaging

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessaging
import com.pridalor.firebase.reporting.PridaLorReporting

import java.util.HashMap

/**
 * Facade for the messaging module. Singleton so the [PridaLorMessagingService]
 * (instantiated by the OS) can reach the install-time config.
 *
 * Responsibilities:
 * - Build the PendingIntent for showing notifications.
 * - Create the notification channel on Android 8+.
 * - Ask POST_NOTIFICATIONS permission on Android 13+.
 * - Route taps through the consumer's [MessagingRouter], or fall back
 *   to the app's default activity.
 * - Fetch the current FCM token via callback.
 */
public class PridaLorMessaging private constructor(
    private val appContext: Context,
    private val config: MessagingConfig,
) {

    /** The install-time config. */
    internal val cfg: MessagingConfig get() = config

    /** Ensure the default notification channel exists. Safe to call
     *  multiple times. No-op on Android < 8. */
    private fun ensureChannel() {
        // NotificationChannel exists only from API 26; below that the channel fields are never
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        runCatching {
            val nm = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // An existing channel is left as is, so renaming channelName in config has no effect
            // on installed apps.
            if (nm.getNotificationChannel(config.channelId) == null) {
                val notificationChannel = NotificationChannel(
                    config.channelId,
                    config.channelName,
                    NotificationManager.IMPORTANCE_DEFAULT,
                )
                if (config.channelDescription.isNotEmpty()) {
                    notificationChannel.description = config.channelDescription
                }
                nm.createNotificationChannel(notificationChannel)
            }
        }.onFailure {
            // Failure is reported but not rethrown, so showNotification still tries to post.
            emit("push_channel_error")
            reportError(it)
        }
    }

    /**
     * Show the system permission prompt (Android 13+) via the legacy
     * `requestPermissions` path. The caller must be an `Activity` — pass
     * it explicitly and forward its result to [onPermissionResult].
     */
    public fun askNotificationPermission(activity: Activity?) {
        if (activity == null) return
        if (hasNotificationPermission()) return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQ_NOTIF)
    }

    public fun hasNotificationPermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(
            appContext,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
    }

    /** Forward an `onRequestPermissionsResult` callback. */
    public fun onPermissionResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // Other request codes are ignored, so a host can forward every permission result here.
        if (requestCode != REQ_NOTIF) return
        // An empty grantResults, from an interrupted request, counts as denied.
        val granted = grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        emit(
            "notification_permission",
            mapOf("result" to if (granted) "granted" else "denied"),
        )
    }

    /** Pull the current FCM token and pass it to [cb], or null on failure. */
    public fun fetchToken(cb: (String?) -> Unit) {
        // Catches a synchronous throw from getInstance, for example when Firebase is not
        // initialised. cb is then called with null.
        runCatching {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        emit("push_token_fetch_error")
                        task.exception?.let(::reportError)
                    }
                    // task.result is read only on success because reading it on a failed task
                    // throws.
                    cb(if (task.isSuccessful) task.result else null)
                }
        }.onFailure {
            emit("push_token_fetch_error")
            reportError(it)
            cb(null)
        }
    }

    /** Build the PendingIntent the system fires when the user taps a push. */
    private fun pendingIntent(data: Map<String, String?>): PendingIntent {
        val piIntent = resolveIntent(data)
        // This marker lets readRouteExtras recognise the tap later.
        piIntent.putExtra(EXTRA_FROM_PUSH, true)
        for ((k, v) in data) piIntent.putExtra(k, v)
        // Plain assignment replaces any flags already on the resolved intent, including those from
        // getLaunchIntentForPackage.
        piIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // FLAG_IMMUTABLE is required when targeting Android 12+. UPDATE_CURRENT refreshes extras
        // when a matching PendingIntent already exists.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            PendingIntent.FLAG_IMMUTABLE
        // get() reads the counter that notify later increments. The first push uses request code
        // 1000 and notification id 1001; the next uses 1001 and 1002. Distinct codes keep one push
        // from overwriting another's extras.
        return PendingIntent.getActivity(appContext, requestCodes.get(), piIntent, flags)
    }

    /** Show a notification using the configured channel and smallIcon. */
    internal fun showNotification(title: String?, body: String?, data: Map<String, String?>) {
        runCatching {
            ensureChannel()
            // This return leaves showNotification entirely, so push_displayed is not emitted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val perm = ContextCompat.checkSelfPermission(
                    appContext,
                    Manifest.permission.POST_NOTIFICATIONS,
                )
                if (perm != PackageManager.PERMISSION_GRANTED) {
                    emit("push_suppressed_no_permission")
                    return
                }
            }
            val pi = pendingIntent(data)
            val icon = if (config.smallIcon != 0) config.smallIcon else appContext.applicationInfo.icon
            val b = NotificationCompat.Builder(appContext, config.channelId)
                .setSmallIcon(icon)
                .setContentTitle(title ?: appName())
                .setContentText(body ?: "")
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pi)
            if (config.color != 0) b.setColor(config.color)
            // BigTextStyle lets long bodies expand; an empty body gets none.
            if (!body.isNullOrEmpty()) {
                b.setStyle(NotificationCompat.BigTextStyle().bigText(body))
            }
            NotificationManagerCompat.from(appContext)
                .notify(requestCodes.incrementAndGet(), b.build())
            // has_route reflects only whether a router is configured, not whether it matched this
            // push.
            emit("push_displayed", mapOf("has_route" to (config.router != null)))
        }.onFailure {
            emit("push_display_error")
            reportError(it)
        }
    }

    /**
     * Read any FCM-style payload keys off the launching Activity's
     * Intent and return them as a map. Handles the cold-launch case
     * where FCM dropped extras into the activity intent.
     */
    public fun readRouteExtras(intent: android.content.Intent?): Map<String, String?>? {
        if (intent == null) return null
        val extras = intent.extras ?: return null
        // This accepts the module's own marker, or FCM keys present when the system itself showed
        // the notification.
        if (!extras.getBoolean(EXTRA_FROM_PUSH, false) &&
            !extras.containsKey("google.message_id") &&
            !extras.containsKey("from")) {
            return null
        }
        val out = HashMap<String, String?>()
        for (k in extras.keySet()) {
            if (k == EXTRA_FROM_PUSH) continue
            // Only String values are kept; other extra types are dropped.
            val v = extras.get(k) ?: continue
            if (v is String) out[k] = v
        }
        // Only the key count is reported, never the values.
        emit("push_opened", mapOf("keys" to out.keys.size))
        return out
    }

    /** Called by the FirebaseMessagingService when FCM rotates the token. */
    internal fun dispatchNewToken(token: String) {
        // Only the token length goes to analytics, never the token itself.
        emit("push_token_refresh", mapOf("len" to token.length))
        // A throwing listener is reported, not propagated into the service.
        runCatching { config.tokenListener?.onNewToken(token) }.onFailure(::reportError)
    }

    // --- Helpers ---

    private fun resolveIntent(data: Map<String, String?>): android.content.Intent {
        // Ask the consumer router first.
        runCatching {
            // A null route, or a router that throws, falls through to the activityKey lookup. A
            // route with no usable class falls back to the launcher intent, then to an empty
            // Intent.
            config.router?.route(appContext, data)?.let { route ->
                val intent = classIntent(route.activityClassName)
                    ?: appContext.packageManager.getLaunchIntentForPackage(appContext.packageName)
                    ?: android.content.Intent()
                for ((k, v) in route.extras) intent.putExtra(k, v)
                emit("push_routed", mapOf("target" to (route.activityClassName ?: "launcher")))
                return intent
            }
        }.onFailure {
            emit("push_route_error")
            reportError(it)
        }

        // Fallback: the data map's activityKey entry (a fully-qualified class name).
        val className = data[config.activityKey]
        if (className != null) {
            val intent = classIntent(className)
            if (intent != null) {
                emit("push_routed", mapOf("target" to className))
                return intent
            }
        }

        // Final fallback: the app's launcher activity.
        emit("push_routed", mapOf("target" to "launcher"))
        return appContext.packageManager.getLaunchIntentForPackage(appContext.packageName)
            ?: android.content.Intent()
    }

    /** Explicit intent for an activity of this app, or null if the name is missing or unusable. */
    private fun classIntent(className: String?): android.content.Intent? {
        // setClassName does not check that the class exists. Only null or empty names are rejected
        // here.
        if (className.isNullOrEmpty()) return null
        return runCatching {
            android.content.Intent().setClassName(appContext.packageName, className)
        }.onFailure(::reportError).getOrNull()
    }

    private fun appName(): String = runCatching {
        appContext.applicationInfo.loadLabel(appContext.packageManager).toString()
    }.getOrDefault("")

    /**
     * Shared by PendingIntent request codes and notification ids.
     */
    private val requestCodes = java.util.concurrent.atomic.AtomicInteger(1000)

    internal fun emit(event: String, params: Map<String, Any> = emptyMap()) {
        // Listener exceptions are swallowed so analytics can never break delivery.
        runCatching { config.eventListener?.onMessagingEvent(event, params) }
    }
    private fun reportError(t: Throwable) {
        runCatching { PridaLorReporting.get()?.reportOnce(t) }
    }

    public companion object Keys {
        public const val EXTRA_FROM_PUSH: String = "mua_from_push"
        public const val REQ_NOTIF: Int = 19797

        @Volatile
        private var instance: PridaLorMessaging? = null

        /** Initialise the module. Null arguments are ignored. */
        @JvmStatic
        @Synchronized
        public fun install(context: Context?, config: MessagingConfig?) {
            if (context == null || config == null) return
            // applicationContext keeps the singleton from holding an Activity.
            val app = PridaLorMessaging(context.applicationContext, config)
            // The channel is created before the instance is published, so the first push finds it.
            app.ensureChannel()
            // A repeated install replaces the instance. @Volatile makes it visible to the
            // service's thread.
            instance = app
        }

        /** Returns the installed instance, or null if [install] has not been called. */
        @JvmStatic
        public fun get(): PridaLorMessaging? = instance
    }
}
