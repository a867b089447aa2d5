package com.pridalor.firebase.messaging

/**
 * Push routing target: the Activity class name to open and its string extras.
 */
data class PushRoute(
    val activityClassName: String? = null,
    val extras: Map<String, String> = emptyMap(),
)
