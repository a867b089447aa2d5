package com.pridalor.firebase.messaging

/**
 * Immutable configuration for the messaging module. Build it once at app
 * start (`PridaLorMessaging.install(this, MessagingConfig.Builder()…build())`).
 *
 * @property channelId notification channel id (Android 8+).
 * @property channelName user-facing channel name, e.g. "Updates".
 * @property channelDescription longer blurb shown in Settings.
 * @property smallIcon drawable resource used as the notification small
 *   icon. If unset (0), the app's launcher icon is used as a fallback.
 * @property color accent color for the notification. `Color.TRANSPARENT`
 *   (0) skips tinting.
 * @property router decides where to navigate when a push is tapped. See
 *   [MessagingRouter]. Null = just launch the app's default activity.
 * @property tokenListener called whenever FCM rotates the registration
 *   token. Send this token to your backend.
 * @property eventListener receives module-internal funnel events
 *   ("notification_permission", "push_opened", etc). Logger-agnostic;
 *   pipe into your own analytics.
 * @property activityKey key under which a fully qualified Activity class
 *   name is read from the push payload's `data` map when no router
 *   handles the push. Defaults to `mua_activity`.
 */
public class MessagingConfig private constructor(builder: Builder) {
    /**
     * Values are copied once here, so later calls on the same Builder do not change an already
     * built config.
     */
    public val smallIcon: Int = builder.smallIcon
    public val color: Int = builder.color
    public val channelId: String = builder.channelId
    public val channelName: String = builder.channelName
    public val channelDescription: String = builder.channelDescription
    public val router: MessagingRouter? = builder.router
    public val tokenListener: TokenListener? = builder.tokenListener
    public val eventListener: MessagingEventListener? = builder.eventListener
    public val activityKey: String = builder.activityKey

    public class Builder {
        /**
         * 0 means unset; showNotification then falls back to the app's launcher icon.
         */
        internal var smallIcon: Int = 0
        /**
         * 0 means no setColor call, so Color.TRANSPARENT cannot be used as a real tint.
         */
        internal var color: Int = 0
        /**
         * Name and description only take effect when a channel with this id does not exist yet.
         * ensureChannel never updates an existing channel.
         */
        internal var channelId: String = "mua_default"
        internal var channelName: String = "General"
        internal var channelDescription: String = ""
        internal var router: MessagingRouter? = null
        internal var tokenListener: TokenListener? = null
        internal var eventListener: MessagingEventListener? = null
        internal var activityKey: String = "mua_activity"

        public fun smallIcon(drawableRes: Int): Builder {
            smallIcon = drawableRes
            return this
        }

        public fun color(argb: Int): Builder {
            color = argb
            return this
        }

        /**
         * All three fields are set together, so omitting description resets it to empty even if it
         * was set before.
         */
        public fun channel(id: String, name: String, description: String = ""): Builder {
            channelId = id
            channelName = name
            channelDescription = description
            return this
        }

        public fun router(router: MessagingRouter?): Builder {
            this.router = router
            return this
        }

        public fun onNewToken(listener: TokenListener?): Builder {
            tokenListener = listener
            return this
        }

        public fun onEvent(listener: MessagingEventListener?): Builder {
            eventListener = listener
            return this
        }

        public fun activityKey(key: String): Builder {
            activityKey = key
            return this
        }

        /**
         * Each call snapshots the Builder's current state; the Builder can be reused.
         */
        public fun build(): MessagingConfig = MessagingConfig(this)
    }
}
