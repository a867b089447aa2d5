/*
 * Parses a JSON body holding an "apps" array into entries that carry a display app, per-store
 * build ids and country allow and deny sets, then filters those entries for one install store and
 * country. resolveAppsSource picks the body: a fresh cached copy first, then the network, then a
 * stale stored copy. loadResult runs parseApps and then filterApps, and wraps the outcome as a
 * list to show or as a fallback reason. isCrossPromoAvailable uses the same path with English-only
 * titles as one of its checks. No mutable state is kept; only the compiled patterns are shared.
 */
package com.pridalor.feedback

import app.feedback.LocaleTags
import app.feedback.StoreLinks
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Parses the cross-promotion apps list and filters it for the current store and country.
 */
internal object MoreAppsParser {

    /**
     * Needs at least two dot-separated segments, and the first must start with a letter, so
     * "com.example" matches and "example" does not.
     */
    private val PACKAGE_NAME_PATTERN = Regex("^[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z0-9_]+)+$")
    /**
     * Matched after uppercasing, so "il" becomes "IL" and passes, while "ISR" is dropped.
     */
    private val COUNTRY_CODE_PATTERN = Regex("^[A-Z]{2}$")

    sealed class ParseResult {
        data class ShowList(val apps: List<MoreApp>) : ParseResult()
        data class Fallback(val reason: String) : ParseResult()
    }

    /**
     * A null countries set means no allow-list. excludeCountries is never null and is empty when
     * absent. stores maps lowercased store keys to build ids.
     */
    data class Entry(
        val app: MoreApp,
        val stores: Map<String, String>,
        val countries: Set<String>?,
        val excludeCountries: Set<String>,
    ) {
        /**
         * The exclusion wins: with countries {IL} and exclude {IL}, the result is false.
         */
        fun isAvailableIn(country: String): Boolean =
            (countries == null || countries.contains(country)) && !excludeCountries.contains(country)

        /** Available in Israel (IL) and, when countries are restricted, in at least one other non-excluded country. */
        fun isAvailableInIsrael(): Boolean {
            if (!isAvailableIn("IL")) return false
            val allow = countries ?: return true
            if (allow.isEmpty()) return false
            // With countries {IL, US} and no exclusions this is true; with {IL} alone it is false.
            return allow.any { it != "IL" && !excludeCountries.contains(it) }
        }
    }

    /**
     * Returns null when the value is absent, JSON null, or contains "ALL". Unsupported types such
     * as numbers give an empty set, which as an allow-list blocks every country.
     */
    private fun parseCountries(value: Any?): Set<String>? {
        val candidates: List<String> = when (value) {
            null, JSONObject.NULL -> return null
            is String -> listOf(value)
            is JSONArray -> (0 until value.length()).map { value.optString(it, "") }
            else -> return emptySet()
        }

        val normalized = candidates.map { it.trim().uppercase(Locale.ROOT) }
        // "ALL" overrides the codes beside it, so ["US", "all"] yields null.
        if (normalized.contains("ALL")) return null

        // Invalid codes are dropped silently: ["USA", " de "] yields {"DE"}.
        return normalized.filter { COUNTRY_CODE_PATTERN.matches(it) }.toSet()
    }

    /**
     * A missing stores value means a Play-only listing under the app's own package. A present
     * value that is not an object yields no stores, so filterApps skips the entry for every store.
     */
    private fun parseStores(value: Any?, packageName: String): Map<String, String> {
        val obj = value as? JSONObject
            ?: return if (value == null) mapOf(InstallStore.PLAY.key to packageName) else emptyMap()

        val result = HashMap<String, String>()
        for (key in obj.keys()) {
            // true maps the store to the listing package, a valid string maps it to that id, and
            // false or other values are ignored. Keys are lowercased, so filterApps finds them
            // only through a lowercase store.key.
            when (val entry = obj.opt(key)) {
                true -> {
                    result[key.lowercase(Locale.ROOT)] = packageName
                }
                is String -> {
                    val id = entry.trim()
                    if (PACKAGE_NAME_PATTERN.matches(id)) {
                        result[key.lowercase(Locale.ROOT)] = id
                    }
                }
            }
        }
        return result
    }

    /**
     * Turns a JSONObject into a LinkedHashMap of its top-level entries. Nested values and
     * non-object values pass through unchanged.
     */
    private fun copyJsonObject(value: Any?): Any? = when (value) {
        is JSONObject -> LinkedHashMap<String, Any?>().apply {
            for (key in value.keys()) {
                put(key, value.opt(key))
            }
        }
        else -> value
    }

    fun isCrossPromoAvailable(
        body: String?,
        selfPackage: String,
        store: InstallStore,
        selfHostedCountry: String?,
    ): Boolean {
        // Returns true whenever the store has rating links or no body exists. Otherwise it is true
        // only if at least one app survives parsing with English titles and filtering.
        if (!StoreLinks.isRatable(store)) return false
        if (StoreLinks.ratingLinks(store, selfPackage).isNotEmpty()) {
            return true
        }
        val payload = body ?: return true
        val result = loadResult(payload, selfPackage, listOf("en"), store, selfHostedCountry)
        return result is ParseResult.ShowList
    }

    fun hasAppsArray(body: String): Boolean {
        // Malformed JSON gives false instead of throwing.
        return runCatching { JSONObject(body).optJSONArray("apps") != null }.getOrDefault(false)
    }

    /**
     * The default maxAge is 86,400,000 ms. The second value of the pair labels the source used.
     */
    fun resolveAppsSource(cache: RemoteBodyCache, maxAgeMillis: Long = 24 * 60 * 60 * 1000L): Pair<String?, String> {
        val fresh = cache.readFresh(maxAgeMillis)
        if (fresh != null) return fresh to "cache"
        val refreshed = cache.fetchAndStore()
        if (refreshed != null) return refreshed to "network"
        val stored = cache.readStored()
        if (stored != null) return stored to "stale"
        return null to "none"
    }

    /**
     * Returns null for a null body, unparseable JSON or a missing "apps" array, and otherwise a
     * possibly empty list.
     */
    fun parseApps(body: String?, languageTags: List<String>): List<Entry>? {
        val payload = body ?: return null
        val root = runCatching { JSONObject(payload) }.getOrNull() ?: return null
        val arr = root.optJSONArray("apps") ?: return null
        val out = ArrayList<Entry>(arr.length())

        for (i in 0 until arr.length()) {
            val appJson = arr.optJSONObject(i) ?: continue
            // An absent "listed" counts as listed.
            if (appJson.has("listed") && !appJson.optBoolean("listed", true)) continue

            val packageName = appJson.optString("package", "").trim()
            if (!PACKAGE_NAME_PATTERN.matches(packageName)) continue

            val title = LocaleTags.findLocalizedString(copyJsonObject(appJson.opt("title")), languageTags) ?: continue
            val iconStr = appJson.optString("icon", "").trim()
            // Icons that are not https become null.
            val iconUrl = iconStr.takeIf { it.startsWith("https://") }

            val description = LocaleTags.findLocalizedString(copyJsonObject(appJson.opt("description")), languageTags)

            out.add(
                Entry(
                    app = MoreApp(
                        packageName = packageName,
                        title = title.take(80),
                        iconUrl = iconUrl,
                        description = description?.take(160),
                    ),
                    stores = parseStores(appJson.opt("stores"), packageName),
                    countries = parseCountries(appJson.opt("countries")),
                    excludeCountries = parseCountries(appJson.opt("excludeCountries")) ?: emptySet(),
                ),
            )
        }
        return out
    }

    fun loadResult(
        body: String?,
        selfPackage: String,
        languageTags: List<String>,
        store: InstallStore,
        selfHostedCountry: String?,
    ): ParseResult {
        val all = parseApps(body, languageTags)
            ?: return ParseResult.Fallback(reason = if (body == null) "unavailable" else "invalid")
        val filtered = filterApps(all, selfPackage, store, selfHostedCountry)
        return if (filtered.isEmpty()) ParseResult.Fallback(reason = "empty") else ParseResult.ShowList(filtered)
    }

    fun filterApps(
        entries: List<Entry>,
        selfPackage: String,
        store: InstallStore,
        selfHostedCountry: String?,
    ): List<MoreApp> {
        if (!StoreLinks.isRatable(store)) return emptyList()
        val seen = HashSet<String>()
        val result = ArrayList<MoreApp>()

        for (entry in entries) {
            val buildId = entry.stores[store.key] ?: continue
            // The app skips itself, whether matched by listing package or by build id.
            if (entry.app.packageName == selfPackage || buildId == selfPackage) continue

            val passesCountry = if (selfHostedCountry != null) {
                entry.isAvailableIn(selfHostedCountry)
            } else {
                entry.isAvailableInIsrael()
            }
            // seen.add runs only after the country check passes, so a failing entry does not block
            // a later duplicate. Among passing entries, the first one wins.
            if (!passesCountry || !seen.add(entry.app.packageName)) continue

            // With stores {"play": "com.a.lite"} and a store whose key is "play", the app is shown
            // with package "com.a.lite".
            result.add(entry.app.copy(packageName = buildId))
        }
        return result
    }
}
