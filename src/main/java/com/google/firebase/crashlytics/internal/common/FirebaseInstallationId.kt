package com.google.firebase.crashlytics.internal.common

/**
 * Firebase installation ID consists of an id and a corresponding auth token.
 */
data class FirebaseInstallationId(
    val fid: String?,
    val authToken: String?
)
