package com.pridalor.firebase.reporting

/**
 * String store behind AnalyticsPromptStore; putString reports whether the write succeeded.
 */
interface KeyValueStore {
    fun getString(key: String): String?

    fun putString(key: String, value: String): Boolean
}
