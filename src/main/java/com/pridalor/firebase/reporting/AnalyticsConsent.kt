package com.pridalor.firebase.reporting

/**
 * The user's answer for analytics. Stored by name, so renaming a value makes stored answers
 * unreadable.
 */
enum class AnalyticsConsent {
    GRANTED,
    DENIED,
}
