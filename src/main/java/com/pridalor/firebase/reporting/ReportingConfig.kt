/*
 * Reporting settings copied from a fluent builder; the analytics and Crashlytics flags fall back
 * differently when left unset.
 */
package com.pridalor.firebase.reporting

class ReportingConfig private constructor(builder: Builder) {

    val collectionEnabled: Boolean = builder.collectionEnabled

    /**
     * An unset analytics flag follows collectionEnabled only if collectionEnabled() was called,
     * else it is false: calling collectionEnabled(true) alone gives true, and calling nothing
     * gives false.
     */
    val analyticsEnabled: Boolean = builder.analyticsEnabled
        ?: if (builder.collectionEnabledExplicitlySet) builder.collectionEnabled else false

    /**
     * Same rule but defaulting to true, so an empty builder leaves Crashlytics on and analytics
     * off.
     */
    val crashlyticsEnabled: Boolean = builder.crashlyticsEnabled
        ?: if (builder.collectionEnabledExplicitlySet) builder.collectionEnabled else true

    val userId: String? = builder.userId
    /**
     * toMap copies the map, so later staticKey calls on the builder do not change this config.
     */
    val staticKeys: Map<String, String> = builder.staticKeys.toMap()
    val dedupKeyName: String = builder.dedupKeyName

    /**
     * Only code in this module can create a builder.
     */
    class Builder internal constructor() {
        internal var collectionEnabled = false
        internal var collectionEnabledExplicitlySet = false
        internal var analyticsEnabled: Boolean? = null
        internal var crashlyticsEnabled: Boolean? = null
        internal var userId: String? = null
        internal val staticKeys: MutableMap<String, String> = mutableMapOf()
        internal var dedupKeyName: String = "dedup_tag"

        fun collectionEnabled(enabled: Boolean) = apply {
            collectionEnabled = enabled
            collectionEnabledExplicitlySet = true
        }

        fun analyticsEnabled(enabled: Boolean) = apply { analyticsEnabled = enabled }

        fun crashlyticsEnabled(enabled: Boolean) = apply { crashlyticsEnabled = enabled }

        fun userId(userId: String?) = apply { this.userId = userId }

        fun staticKey(key: String, value: String) = apply { staticKeys[key] = value }

        fun dedupKeyName(name: String) = apply { dedupKeyName = name }

        fun build(): ReportingConfig = ReportingConfig(this)
    }
}
