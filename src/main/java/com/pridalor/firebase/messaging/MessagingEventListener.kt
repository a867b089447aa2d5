package com.pridalor.firebase.messaging

/** Receives the module's funnel events ("push_received", "push_opened", ...) and their params. */
public fun interface MessagingEventListener {
    public fun onMessagingEvent(event: String, params: Map<String, Any>)
}
