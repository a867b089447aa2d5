/*
 * Carries an event's session ID, timestamp and custom keys, which default to empty.
 */
package com.google.firebase.crashlytics.internal.metadata

data class EventMetadata @JvmOverloads constructor(
    val sessionId: String,
    val timestamp: Long,
    val additionalCustomKeys: Map<String, String> = emptyMap()
)
