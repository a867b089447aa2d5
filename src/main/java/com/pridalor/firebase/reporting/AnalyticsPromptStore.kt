/*
 * Persists the analytics prompt answer as an enum name under one fixed key.
 */
package com.pridalor.firebase.reporting

class AnalyticsPromptStore(private val kv: KeyValueStore) {
    // Any stored value other than GRANTED reads as DENIED.
    fun currentConsent(): AnalyticsConsent? {
        // Returns null when nothing has been saved yet.
        val value = kv.getString(KEY) ?: return null
        return if (value == AnalyticsConsent.GRANTED.name) {
            AnalyticsConsent.GRANTED
        } else {
            AnalyticsConsent.DENIED
        }
    }

    fun save(answer: AnalyticsConsent): Boolean = kv.putString(KEY, answer.name)

    internal companion object {
        const val KEY = "analytics_prompt_answer_v1"
    }
}
