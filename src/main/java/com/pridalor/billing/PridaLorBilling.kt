/*
 * Sells plans and tracks what the user owns through one store-specific provider. install() builds
 * a single instance. The constructor picks the backend from the configured store kind and the
 * install source, then creates the provider, and install() connects it. The provider reports back
 * through the ProviderListener methods, which set connected, products and the owned product ids.
 * Owned ids are written to preferences and read back at construction, so entitlement checks work
 * before the store answers. A confirmed purchase passes the verifier, when there is one, before
 * grant() adds it, and every real change to owned notifies the entitlement listener.
 */
package com.pridalor.billing

import amazon.AmazonBillingProvider
import amazon.AppstoreGateway
import amazon.GooglePlayBillingProvider
import amazon.PayPalBillingProvider
import android.app.Activity
import android.content.Context
import app.billing.BillingEventTracker
import app.billing.InstallSourceDetector
import app.billing.RemotePurchaseVerifier
import app.billing.UpsellDialog
import com.pridalor.billing.provider.BillingProduct
import com.pridalor.billing.provider.BillingProvider
import com.pridalor.billing.provider.OwnedPurchase
import com.pridalor.billing.provider.ProviderListener

/**
 * Billing façade: picks the store's provider, keeps the products and the owned entitlement
 * (stored, so it holds while the store is out of reach), sells plans and shows the upsell.
 */
class PridaLorBilling private constructor(context: Context, private val cfg: BillingConfig) : ProviderListener {

    /**
     * The instance lives in a static field, so it keeps the application context rather than
     * whatever context the caller passed.
     */
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val events = BillingEventTracker(cfg.eventReporter, cfg.debugLogging)
    /**
     * A configured verifier wins over the remote one. With neither set, onPurchaseConfirmed grants
     * purchases unchecked.
     */
    private val verifier: PurchaseVerifier? = cfg.purchaseVerifier
        ?: cfg.verifyEndpoint?.let { RemotePurchaseVerifier(it, appContext.packageName, events) }

    /** Install source key (play, amazon, samsung, huawei, xiaomi, sideload, other). */
    private val source: String = InstallSourceDetector.detectSource(appContext)
    /**
     * Initializers run in order: chooseStore reads source and createProvider reads store, so these
     * three must stay in this sequence.
     */
    private val store: BillingBackend = chooseStore()
    /**
     * A store with no entry in storeDefaults sells everything.
     */
    private val storeSwitch: StoreSwitch = cfg.storeDefaults[store.label] ?: StoreSwitch.ON
    /**
     * With BillingBackend.NONE createProvider gives null, so billingStore reports NONE and canSell
     * is always false.
     */
    private val provider: BillingProvider? = cfg.customProvider ?: createProvider()

    /** Whether the provider reached its store; nothing is sold before or without it. */
    @Volatile private var connected = false
    /**
     * Replaced whole by onProductsFetched and empty until then.
     */
    @Volatile private var products: Map<Plan, BillingProduct> = emptyMap()
    /**
     * toSet gives a set of its own, apart from the one preferences returned.
     */
    @Volatile private var owned: Set<String> = prefs.getStringSet(K_OWNED, null)?.toSet() ?: emptySet()

    /**
     * For example, ALT_STORE with source "play" gives PAYPAL when a PayPal URL is set, else NONE.
     */
    private fun chooseStore(): BillingBackend = when (cfg.storeKind) {
        StoreKind.GOOGLE_PLAY -> BillingBackend.PLAY
        StoreKind.ALT_STORE -> if (source == "amazon") BillingBackend.AMAZON else payPalOrNone()
        StoreKind.AUTO -> when (source) {
            "play" -> BillingBackend.PLAY
            "amazon" -> BillingBackend.AMAZON
            // No provider exists for these stores, and their rules leave no room for PayPal.
            "samsung", "huawei" -> BillingBackend.NONE
            else -> payPalOrNone()
        }
    }

    /**
     * A null or empty URL both count as no PayPal server.
     */
    private fun payPalOrNone(): BillingBackend =
        if (cfg.payPalServerBaseUrl.isNullOrEmpty()) BillingBackend.NONE else BillingBackend.PAYPAL

    private fun createProvider(): BillingProvider? = when (store) {
        BillingBackend.PLAY ->
            GooglePlayBillingProvider(appContext, cfg.catalog(), cfg.obfuscatedAccountId, this, cfg.debugLogging)
        BillingBackend.AMAZON -> AmazonBillingProvider(cfg.catalog(), this, AppstoreGateway())
        BillingBackend.PAYPAL -> PayPalBillingProvider(
            appContext, cfg.catalog(), this, cfg.payPalServerBaseUrl, cfg.payPalSandbox,
            null, cfg.payPalTier, cfg.appName,
        )
        else -> null
    }

    // ---- Entitlement ----

    private fun owns(plan: Plan): Boolean = cfg.productId(plan)?.let { it.isNotEmpty() && it in owned } == true

    /** True while the user holds a subscription. */
    fun isSubscribed(): Boolean = owns(Plan.MONTHLY) || owns(Plan.ANNUAL)

    /** Premium features come with a subscription. */
    fun isPremium(): Boolean = isSubscribed()

    /**
     * Only the remove-ads product counts; a subscription alone does not make this true.
     */
    fun hasRemovedAds(): Boolean = owns(Plan.REMOVE_ADS)

    /**
     * Shares the instance lock with grant(), so a store refresh and a confirmed purchase cannot
     * interleave their read and write of owned.
     */
    @Synchronized
    private fun setOwned(productIds: Set<String>) {
        // A repeat report of the same ids writes nothing, logs nothing and does not notify.
        if (productIds == owned) return
        // Assigned before the listener runs, so a listener reading isPremium sees the new state.
        owned = productIds
        prefs.edit().putStringSet(K_OWNED, productIds).apply()
        events.logEvent("entitlement_changed", mapOf("owned" to productIds.joinToString(",")))
        // A throwing listener is reported and swallowed, so it never breaks the provider's
        // callback.
        try {
            cfg.entitlementListener?.onEntitlementChanged()
        } catch (t: Throwable) {
            cfg.errorReporter?.onBillingError("entitlement_listener", t)
        }
    }

    // ---- Selling ----

    /** The store that takes payments. */
    fun billingStore(): BillingBackend = if (provider == null) BillingBackend.NONE else store

    /**
     * No gate means allowed; a gate that throws means refused.
     */
    private fun billingAllowed(): Boolean = try {
        cfg.gate?.shouldAllowBilling() ?: true
    } catch (t: Throwable) {
        cfg.errorReporter?.onBillingError("billing_gate", t)
        false
    }

    /** True when this store may sell anything configured. */
    fun canSellPurchases(): Boolean =
        connected && provider != null && storeSwitch.getSellsAnything() && cfg.catalog().isNotEmpty() && billingAllowed()

    /**
     * Every condition must hold: for example, once connected, a plan missing from the catalog or
     * turned off by the store switch cannot be sold.
     */
    fun canSell(plan: Plan): Boolean =
        connected && provider != null && storeSwitch.sells(plan) && cfg.catalog().containsKey(plan) && billingAllowed()

    /**
     * This source parameter is the caller's label for where the purchase started and hides the
     * install-source property.
     */
    fun purchase(activity: Activity, plan: Plan, source: String) {
        val p = provider
        if (p == null || !canSell(plan)) {
            events.logEvent("purchase_unavailable", mapOf("plan" to plan.name, "source" to source))
            return
        }
        events.logEvent("purchase_start", mapOf("plan" to plan.name, "source" to source, "store" to store.label))
        p.launchPurchase(activity, plan)
    }

    /** Asks the store again for the owned purchases (restore). */
    fun refresh() {
        // The answer arrives in onOwnedPurchases and replaces the owned set.
        provider?.queryOwnedPurchases()
    }

    // ---- Upsell and rewarded unlock ----

    fun showUpsell(activity: Activity) {
        // Empty reason, no placement and no reward.
        showUpsell(activity, "", null, null, true)
    }

    /**
     * Shows the upsell; [onRewardEarned] is the feature a watched ad unlocks. A subscriber already
     * has every feature, so it runs at once.
     */
    fun showUpsell(activity: Activity, reason: String, placement: String?, onRewardEarned: Runnable?, isFirstTest: Boolean) {
        // A subscriber gets the reward at once and never sees the dialog.
        if (isPremium()) {
            onRewardEarned?.run()
            return
        }
        // The dialog gets the products as they stand now; later fetches do not reach it.
        UpsellDialog(this, cfg, products, events).show(activity, reason, placement, onRewardEarned, isFirstTest)
    }

    fun rewardedAvailable(): Boolean = cfg.hasRewardedUnlock()

    fun unlockWithRewardedAd(activity: Activity, placement: String, callback: ResultCallback) {
        val rewarded = cfg.rewardedAdProvider
        // Without a rewarded provider the callback reports false at once.
        if (rewarded == null) {
            callback.onResult(false)
            return
        }
        events.logEvent("rewarded_unlock_start", mapOf("placement" to placement))
        rewarded.showRewarded(activity) { earned ->
            events.logEvent("rewarded_unlock_result", mapOf("placement" to placement, "earned" to earned))
            callback.onResult(earned)
        }
    }

    // ---- ProviderListener ----

    override fun onConnected() {
        // Only these two callbacks change connected, so selling waits for the provider's answer.
        connected = true
        events.logEvent("billing_connected", mapOf("store" to store.label))
    }

    override fun onConnectFailed(reason: String) {
        connected = false
        events.logEvent("billing_connect_failed", mapOf("store" to store.label, "reason" to reason))
    }

    override fun onProviderError(source: String, t: Throwable) {
        cfg.errorReporter?.onBillingError(source, t)
    }

    override fun onProviderEvent(name: String, params: Map<String, Any?>) {
        // Null values are dropped, so every value left is non-null and !! holds.
        events.logEvent(name, params.filterValues { it != null }.mapValues { it.value!! })
    }

    override fun onProductsFetched(products: List<BillingProduct>) {
        // With two products for the same plan, associateBy keeps the last one.
        this.products = products.associateBy { it.plan }
    }

    override fun onOwnedPurchases(purchases: List<OwnedPurchase>) {
        // The list is complete, so a product the store no longer reports loses its entitlement
        // here.
        setOwned(purchases.map { it.productId }.toSet())
    }

    override fun onPurchaseConfirmed(purchase: OwnedPurchase) {
        // With a verifier, the grant happens later in its callback, and only when valid.
        val v = verifier
        if (v == null) {
            grant(purchase)
            return
        }
        v.verify(purchase.productId, purchase.purchaseToken) { valid ->
            if (valid) grant(purchase) else events.logEvent("purchase_rejected", mapOf("product" to purchase.productId))
        }
    }

    @Synchronized
    private fun grant(purchase: OwnedPurchase) {
        events.logEvent("purchase_confirmed", mapOf("product" to purchase.productId, "store" to store.label))
        // A product already owned gives an equal set, so setOwned returns early and only
        // purchase_confirmed is logged.
        setOwned(owned + purchase.productId)
    }

    override fun onPurchasePending(productId: String) {
        events.logEvent("purchase_pending", mapOf("product" to productId))
    }

    override fun onPurchaseCancelled() {
        events.logEvent("purchase_cancelled", emptyMap())
    }

    override fun onPurchaseError(productId: String?, code: Int, error: String) {
        events.logEvent("purchase_error", mapOf("product" to (productId ?: ""), "code" to code, "error" to error))
    }

    companion object {
        private const val PREFS = "pridalor_billing"
        private const val K_OWNED = "owned_products"

        @Volatile private var instance: PridaLorBilling? = null

        /** Creates the billing instance (replacing an earlier one) and connects to its store. */
        @JvmStatic
        fun install(context: Context, cfg: BillingConfig): PridaLorBilling {
            // The previous provider is disconnected before the new instance takes its place.
            instance?.provider?.disconnect()
            val billing = PridaLorBilling(context, cfg)
            instance = billing
            // Connects after assignment, so get() already returns the new instance when the
            // provider's callbacks come in.
            billing.provider?.connect()
            return billing
        }

        @JvmStatic
        fun get(): PridaLorBilling? = instance
    }
}
