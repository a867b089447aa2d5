package com.pridalor.firebase.messaging

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * `FirebaseMessagingService` subclass. Add to your AndroidManifest:
 *
 * ```xml
 * <service
 *     android:name="com.pridalor.firebase.messaging.PridaLorMessagingService"
 *     android:exported="false">
 *     <intent-filter>
 *         <action android:name="com.google.firebase.MESSAGING_EVENT" />
 *     </intent-filter>
 * </service>
 * ```
 *
 * and install `PridaLorMessaging` with a [MessagingConfig] at app start.
 *
 * Heavy lifting (token rotation, notification dispatch, funnel events)
 * delegates to [PridaLorMessaging.get]. If the module hasn't been
 * installed yet, the message is silently ignored.
 */
public class PridaLorMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // Tokens that arrive before install are dropped, but fetchToken can retrieve them later.
        PridaLorMessaging.get()?.dispatchNewToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Messages that arrive before install are dropped with no event.
        val mod = PridaLorMessaging.get() ?: return
        val data: Map<String, String?> = message.data
        mod.emit(
            "push_received",
            mapOf(
                "has_notification" to (message.notification != null),
                "data_keys" to data.keys.size,
            ),
        )
        // The notification block wins over data keys. The body falls back from "body" to
        // "message".
        val title = message.notification?.title ?: data["title"]
        val body = message.notification?.body ?: data["body"] ?: data["message"]
        // Notification messages received while the app is in the background are shown by FCM
        // itself and do not reach this method.
        mod.showNotification(title, body, data)
    }
}
