package com.pridalor.feedback

import android.content.Context
import android.content.SharedPreferences

/**
 * The freshness + refetch policy for a remote text body, with its side effects
 * (storage, clock, fetch, validity check) injected as plain functions.
 *
 * Staleness is measured as elapsed time since the stored fetch time. A negative age
 * (clock moved back) counts as stale.
 */
class RemoteBodyCache(
    private val store: BodyStore,
    private val fetch: () -> String,
    private val clock: () -> Long,
    private val validate: (String) -> Boolean,
) {

    /** The stored body if it was fetched at most now and strictly less than [maxAgeMillis] ago; else null. */
    fun readFresh(maxAgeMillis: Long): String? {
        // An empty store yields a null body, so the result is null whatever the age.
        val (body, storedAt) = store.read()
        val age = clock() - storedAt
        // With maxAgeMillis 60_000, an age of 59_999 is fresh and 60_000 is stale. maxAgeMillis of
        // 0 or less always gives null.
        return if (body != null && age in 0..<maxAgeMillis) body else null
    }

    /**
     * Fetches once via [fetch]; on a value that passes [validate], persists it with
     * the fetch time and returns it. A failed fetch or an invalid body returns null
     * and leaves the store untouched.
     */
    fun fetchAndStore(): String? {
        // getOrElse returns from fetchAndStore, so a throwing fetch skips validation and storage.
        val raw = runCatching { fetch() }.getOrElse { return null }
        // A validator that throws counts as rejecting the body.
        val accepted = runCatching { validate(raw) }.getOrDefault(false)
        if (!accepted) return null
        // The clock is read after fetch returns, so age counts from completion.
        runCatching { store.write(raw, clock()) }  // cache write is best-effort
        return raw
    }

    /** The stored body with no freshness judgment — the last known-good fallback. */
    fun readStored(): String? = store.read().first

    /** Persistence seam: string + epoch millis written together. */
    interface BodyStore {
        fun read(): Pair<String?, Long>
        fun write(body: String, fetchedAtMillis: Long)
    }

    /** Store over a named SharedPreferences; writes use apply so they never block on disk. */
    class PrefsBodyStore(context: Context, name: String) : BodyStore {
        private val prefs: SharedPreferences = context.applicationContext
            .getSharedPreferences(name, Context.MODE_PRIVATE)

        /**
         * Never written gives (null, 0L).
         */
        override fun read(): Pair<String?, Long> =
            prefs.getString(KEY_BODY, null) to prefs.getLong(KEY_AT, 0L)

        override fun write(body: String, fetchedAtMillis: Long) {
            // One edit writes body and time together.
            prefs.edit().putString(KEY_BODY, body).putLong(KEY_AT, fetchedAtMillis).apply()
        }
    }

    private companion object {
        const val KEY_BODY = "body"
        const val KEY_AT = "fetchedAt"
    }
}
