package com.pridalor.billing

import com.pridalor.billing.provider.BillingProvider
import com.pridalor.billing.provider.ProductRef

/** Billing configuration, built via [Builder]. */
class BillingConfig private constructor(builder: BillingConfig.Builder) {
    val appName: String?
    /** Monthly subscription product id. Null or empty = no monthly product. */
    val monthlyId: String?
    /** Annual subscription product id. Null or empty = no annual product. */
    val annualId: String?
    /** Remove-ads one-time product id. Null or empty = no remove-ads product. */
    val removeAdsId: String?
    val storeKind: StoreKind
    /** Per-store default switches, keyed by the lower-cased store name. */
    val storeDefaults: MutableMap<String, StoreSwitch>
    /** Remote billing settings URL. */
    val billingSwitchUrl: String?
    /** Custom billing provider; null when none was set. */
    val customProvider: BillingProvider?
    /** Base URL of the PayPal backend server. */
    val payPalServerBaseUrl: String?
    /** Whether the PayPal sandbox is used. */
    val payPalSandbox: Boolean
    /** PayPal tier label. */
    val payPalTier: String?
    val obfuscatedAccountId: String?
    /** Whether the rewarded unlock is granted even when no ad fills. */
    val rewardedNoFillGrantsAnyway: Boolean
    /** Verbose logging switch. */
    val debugLogging: Boolean
    /** Optional error sink. Null = silent. */
    val errorReporter: ErrorReporter?
    /** Optional event sink. Null = silent. */
    val eventReporter: EventReporter?
    /** Rewarded-ad seam. Null = no rewarded unlock. */
    val rewardedAdProvider: RewardedAdProvider?
    /** Optional entitlement change listener. */
    val entitlementListener: EntitlementListener?
    /** Optional purchase verifier. */
    val purchaseVerifier: PurchaseVerifier?
    /** Purchase verification URL. */
    val verifyEndpoint: String?
    /** Host eligibility gate; null when unset. */
    val gate: BillingGate?
    /** Upsell dialog title override; null = the SDK default title. */
    val dialogTitle: String?
    /** Whether the V2 upsell layout is used. */
    val upsellLayoutV2: Boolean
    /** Per-row actions for the V2 upsell layout. */
    val upsellV2Actions: Map<String, String>
    /** Upsell dialog message override; null = the SDK default message. */
    val dialogMessage: String?
    /** Fallback monthly price. */
    val defaultMonthlyPrice: String?
    /** Fallback annual price. */
    val defaultAnnualPrice: String?
    /** Fallback remove-ads price. */
    val defaultRemoveAdsPrice: String?

    init {
        // Values are read from the builder once. Later builder changes do not reach this instance,
        // except through the shared upsellV2Actions map.
        appName = builder.appName
        monthlyId = builder.monthlyId
        annualId = builder.annualId
        removeAdsId = builder.removeAdsId
        storeKind = builder.storeKind
        // This is a copy, so storeDefault calls made on the builder after build() do not change
        // this config. Keys arrive already lower-cased.
        storeDefaults = java.util.HashMap<String, StoreSwitch>(builder.storeDefaults)
        billingSwitchUrl = builder.billingSwitchUrl
        customProvider = builder.customProvider
        payPalServerBaseUrl = builder.payPalServerBaseUrl
        payPalSandbox = builder.payPalSandbox
        payPalTier = builder.payPalTier
        obfuscatedAccountId = builder.obfuscatedAccountId
        rewardedNoFillGrantsAnyway = builder.rewardedNoFillGrantsAnyway
        debugLogging = builder.debugLogging
        errorReporter = builder.errorReporter
        eventReporter = builder.eventReporter
        rewardedAdProvider = builder.rewardedAdProvider
        entitlementListener = builder.entitlementListener
        purchaseVerifier = builder.purchaseVerifier
        verifyEndpoint = builder.verifyEndpoint
        gate = builder.gate
        dialogTitle = builder.dialogTitle
        upsellLayoutV2 = builder.upsellLayoutV2
        // Not copied, unlike storeDefaults: the config holds the same map instance the builder
        // received.
        upsellV2Actions = builder.upsellV2Actions
        dialogMessage = builder.dialogMessage
        defaultMonthlyPrice = builder.defaultMonthlyPrice
        defaultAnnualPrice = builder.defaultAnnualPrice
        defaultRemoveAdsPrice = builder.defaultRemoveAdsPrice
    }

    /** True when an annual product id was configured. */
    fun hasAnnual(): Boolean = !annualId.isNullOrEmpty()

    /** True when a monthly product id was configured. */
    fun hasMonthly(): Boolean = !monthlyId.isNullOrEmpty()

    /** True when a remove-ads product id was configured. */
    fun hasRemoveAds(): Boolean = !removeAdsId.isNullOrEmpty()

    /** True when the rewarded-ad seam is wired. */
    fun hasRewardedUnlock(): Boolean = rewardedAdProvider != null

    /** The store product id for a [Plan], or null when that plan has no id configured. */
    internal fun productId(plan: Plan): String? = when (plan) {
        // This can return an empty string. Unlike catalog(), defaultPriceFor() and the has*
        // checks, empty ids are not mapped to null here.
        Plan.MONTHLY -> monthlyId
        Plan.ANNUAL -> annualId
        Plan.REMOVE_ADS -> removeAdsId
    }

    /**
     * Plan -> store reference for every non-empty product id, in the order
     * MONTHLY, ANNUAL, REMOVE_ADS.
     */
    internal fun catalog(): Map<Plan, ProductRef> {
        val map = java.util.LinkedHashMap<Plan, ProductRef>()
        // An empty id is treated like null, matching hasMonthly(). For example, monthly("")
        // produces no MONTHLY entry.
        val m = monthlyId?.let { id -> if (id.isNotEmpty()) id else null }
        if (m != null) map.put(Plan.MONTHLY, ProductRef(m, true))
        val a = annualId?.let { id -> if (id.isNotEmpty()) id else null }
        if (a != null) map.put(Plan.ANNUAL, ProductRef(a, true))
        val r = removeAdsId?.let { id -> if (id.isNotEmpty()) id else null }
        // The second ProductRef argument is true for the two subscription plans and false for
        // remove-ads, the same split StoreSwitch.sells uses.
        if (r != null) map.put(Plan.REMOVE_ADS, ProductRef(r, false))
        return map
    }

    /**
     * The configured fallback price for a [Plan], or null when it is unset or empty.
     */
    internal fun defaultPriceFor(plan: Plan): String? {
        // There is no else branch. A new Plan constant must be handled here and in productId, or
        // compilation fails.
        val configured = when (plan) {
            Plan.MONTHLY -> defaultMonthlyPrice
            Plan.ANNUAL -> defaultAnnualPrice
            Plan.REMOVE_ADS -> defaultRemoveAdsPrice
        }
        // An empty string counts as unset, so callers get null instead of showing a blank price.
        return configured?.let { price -> if (price.isNotEmpty()) price else null }
    }

    /** Builder for [BillingConfig]. */
    class Builder {
        internal var appName: String? = null
        internal var monthlyId: String? = null
        internal var annualId: String? = null
        internal var removeAdsId: String? = null
        /**
         * Used when store() is never called.
         */
        internal var storeKind = StoreKind.GOOGLE_PLAY
        internal val storeDefaults: MutableMap<String, StoreSwitch> = HashMap()
        /**
         * Unlike the other URLs, this is non-null by default; billingSwitchUrl(null) is needed to
         * unset it.
         */
        internal var billingSwitchUrl: String? = "https://config.example/apps/billing.json"
        internal var customProvider: BillingProvider? = null
        internal var payPalServerBaseUrl: String? = null
        internal var payPalSandbox = false
        internal var payPalTier: String? = null
        internal var obfuscatedAccountId: String? = null
        /**
         * Defaults to true, unlike the other boolean switches.
         */
        internal var rewardedNoFillGrantsAnyway = true
        internal var debugLogging = false
        internal var errorReporter: ErrorReporter? = null
        internal var eventReporter: EventReporter? = null
        internal var rewardedAdProvider: RewardedAdProvider? = null
        internal var entitlementListener: EntitlementListener? = null
        internal var purchaseVerifier: PurchaseVerifier? = null
        internal var verifyEndpoint: String? = null
        internal var gate: BillingGate? = null
        internal var dialogTitle: String? = null
        internal var upsellLayoutV2 = false
        internal var upsellV2Actions: Map<String, String> = emptyMap()
        internal var dialogMessage: String? = null
        internal var defaultMonthlyPrice: String? = null
        internal var defaultAnnualPrice: String? = null
        internal var defaultRemoveAdsPrice: String? = null

        /**
         * Every setter returns this same builder so calls chain. When a setter is called twice,
         * the last value wins.
         */
        fun appName(appName: String?) = apply { this.appName = appName }
        /** Sets the monthly subscription product id. */
        fun monthly(monthlyId: String?) = apply { this.monthlyId = monthlyId }
        /** Sets the annual subscription product id. */
        fun annual(annualId: String?) = apply { this.annualId = annualId }
        /** Sets the remove-ads (one-time) product id. */
        fun removeAds(removeAdsId: String?) = apply { this.removeAdsId = removeAdsId }
        /** Sets the store kind. */
        fun store(kind: StoreKind) = apply { storeKind = kind }
        /**
         * Per-store default entry (both product types default true).
         */
        fun storeDefault(store: String, enabled: Boolean) = storeDefault(store, enabled, true, true)
        /** Per-store default entry with an explicit one-time switch. */
        fun storeDefault(store: String, enabled: Boolean, oneTime: Boolean) =
            storeDefault(store, enabled, oneTime, true)
        /**
         * Per-store default entry with explicit per-product switches.
         */
        fun storeDefault(store: String, enabled: Boolean, oneTime: Boolean, subscription: Boolean) = apply {
            // Lower-casing with Locale.ROOT gives the same key on every device locale; "GOOGLE"
            // and "Google" both become "google". Calling again for the same store replaces the
            // earlier entry.
            storeDefaults[store.lowercase(java.util.Locale.ROOT)] =
                StoreSwitch(enabled, oneTime, subscription)
        }
        /** Remote billing settings URL. */
        fun billingSwitchUrl(billingSwitchUrl: String?) = apply { this.billingSwitchUrl = billingSwitchUrl }
        /** Sets a custom billing provider. */
        fun provider(customProvider: BillingProvider?) = apply { this.customProvider = customProvider }

        /** Base URL of the PayPal backend server. */
        fun payPalServerBaseUrl(payPalServerBaseUrl: String?) = apply { this.payPalServerBaseUrl = payPalServerBaseUrl }

        /** Whether the PayPal sandbox is used. */
        fun payPalSandbox(payPalSandbox: Boolean) = apply { this.payPalSandbox = payPalSandbox }

        /** PayPal tier label. */
        fun payPalTier(payPalTier: String?) = apply { this.payPalTier = payPalTier }

        fun obfuscatedAccountId(obfuscatedAccountId: String?) = apply { this.obfuscatedAccountId = obfuscatedAccountId }

        /**
         * Whether the rewarded unlock is granted even when no ad fills. Defaults to true.
         */
        fun rewardedNoFillGrantsAnyway(rewardedNoFillGrantsAnyway: Boolean) =
            apply { this.rewardedNoFillGrantsAnyway = rewardedNoFillGrantsAnyway }

        /**
         * Verbose logging. Defaults to false.
         */
        fun debugLogging(debugLogging: Boolean) = apply { this.debugLogging = debugLogging }

        /** Optional error sink. */
        fun onError(errorReporter: ErrorReporter?) = apply { this.errorReporter = errorReporter }

        /** Optional event sink. */
        fun onEvent(eventReporter: EventReporter?) = apply { this.eventReporter = eventReporter }

        /** Optional rewarded-ad seam. */
        fun rewardedAdProvider(rewardedAdProvider: RewardedAdProvider?) =
            apply { this.rewardedAdProvider = rewardedAdProvider }

        /** Optional entitlement change listener. */
        fun onEntitlementChanged(entitlementListener: EntitlementListener?) = apply {
            this.entitlementListener = entitlementListener
        }

        /** Optional purchase verifier. */
        fun purchaseVerifier(purchaseVerifier: PurchaseVerifier?) = apply { this.purchaseVerifier = purchaseVerifier }

        /** Purchase verification URL. */
        fun verifyEndpoint(verifyEndpoint: String?) = apply { this.verifyEndpoint = verifyEndpoint }

        /** Host eligibility gate ([BillingGate]). */
        fun billingGate(gate: BillingGate?) = apply { this.gate = gate }

        /** Upsell dialog title override. */
        fun dialogTitle(dialogTitle: String?) = apply { this.dialogTitle = dialogTitle }

        /**
         * V2 upsell layout switch with no row actions.
         */
        fun upsellLayoutV2(upsellLayoutV2: Boolean) = this.upsellLayoutV2(upsellLayoutV2, emptyMap())

        /**
         * V2 upsell layout switch with per-row actions.
         */
        fun upsellLayoutV2(upsellLayoutV2: Boolean, upsellV2Actions: Map<String, String>) = apply {
            // Both fields are always written together, so the one-argument overload clears any
            // actions set by an earlier call.
            this.upsellLayoutV2 = upsellLayoutV2
            this.upsellV2Actions = upsellV2Actions
        }

        /** Upsell dialog message override. */
        fun dialogMessage(dialogMessage: String?) = apply { this.dialogMessage = dialogMessage }

        /** Fallback monthly price. */
        fun defaultMonthlyPrice(defaultMonthlyPrice: String?) = apply { this.defaultMonthlyPrice = defaultMonthlyPrice }

        /** Fallback annual price. */
        fun defaultAnnualPrice(defaultAnnualPrice: String?) = apply { this.defaultAnnualPrice = defaultAnnualPrice }

        /** Fallback remove-ads price. */
        fun defaultRemoveAdsPrice(defaultRemoveAdsPrice: String?) =
            apply { this.defaultRemoveAdsPrice = defaultRemoveAdsPrice }

        /**
         * Each call creates a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        fun build() = BillingConfig(this)
    }

}
