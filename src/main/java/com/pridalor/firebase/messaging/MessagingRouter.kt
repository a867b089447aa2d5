package com.pridalor.firebase.messaging

/**
 * Decides where a tapped push opens. Return null to fall back to the payload's activityKey entry,
 * then to the launcher activity.
 */
public fun interface MessagingRouter {
    public fun route(context: android.content.Context, data: Map<String, String?>): PushRoute?
}
