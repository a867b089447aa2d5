/*
 * Adapts a purchasing gateway to the BillingProvider contract by turning gateway callbacks into
 * ProviderListener calls. connect registers this object once and asks for user data. A successful
 * user-data callback marks the provider connected and starts both a product query and an
 * owned-purchase query. Owned queries page through receipts, collect them in a buffer under a
 * lock, report deduplicated owned purchases after the last page and then fulfill them. PriceParser
 * turns catalog entries into BillingProduct values with prices in micros and ISO 8601 periods.
 */
package amazon

import android.app.Activity
import com.pridalor.billing.Plan
import com.pridalor.billing.provider.BillingProduct
import com.pridalor.billing.provider.BillingProvider
import com.pridalor.billing.provider.OwnedPurchase
import com.pridalor.billing.provider.ProductRef
import com.pridalor.billing.provider.ProviderListener
import java.math.BigDecimal
import java.util.Currency
import java.util.Locale

/** [BillingProvider] implementation for the Amazon Appstore. */
class AmazonBillingProvider(
    private val catalog: Map<Plan, ProductRef>,
    private val listener: ProviderListener,
    private val gateway: PurchasingGateway,
) : BillingProvider, AmazonResponseListener {

    /**
     * Kept apart from connected so that a retried connect after a failed user-data request does
     * not register the listener a second time.
     */
    @Volatile private var registered = false
    /**
     * Set only by a successful user-data response; queryProducts and queryOwnedPurchases call
     * connect instead of querying while this is false.
     */
    @Volatile private var connected = false
    /**
     * The previous user id, compared on each user-data response to detect an account switch.
     */
    @Volatile private var userId: String? = null
    /**
     * The marketplace country code; currencyCodeOf reads it when products arrive.
     */
    @Volatile private var marketplace: String? = null
    /**
     * The product id of the last launched purchase; onPurchaseResponse falls back to it when no
     * request id is given.
     */
    @Volatile private var pendingProductId: String? = null
    /**
     * Replaced as a whole on each successful product response; launchPurchase refuses any plan
     * missing from it.
     */
    @Volatile private var productDetails: Map<Plan, AmazonProduct> = emptyMap()

    /**
     * A list in catalog order, so the subscription fallback in toOwnedPurchase picks the first
     * subscription entry of the catalog.
     */
    private val subscriptionSkus: List<String> = catalog.values.filter { it.isSubscription }.map { it.productId }
    private val inAppSkus: Set<String> = catalog.values.filter { !it.isSubscription }.map { it.productId }.toSet()

    // Owned-query state, guarded by lock.
    private val lock = Any()
    /**
     * Stays true from getPurchaseUpdates(true) until the final page, a failed response or a thrown
     * gateway call.
     */
    private var ownedQueryInProgress = false
    /**
     * Any number of calls made during a running query collapse into a single rerun.
     */
    private var ownedQueryPending = false
    /**
     * Collects receipts across pages; cleared when a query starts and whenever it ends.
     */
    private val receiptBuffer = mutableListOf<AmazonReceipt>()

    /**
     * When not yet connected, this only requests user data and returns; the outcome arrives
     * through onUserDataResponse. A throw reports an error and a connect failure, but registered
     * stays true if registration had already succeeded, so a retry only re-requests user data.
     */
    override fun connect() {
        if (!connected) {
            try {
                if (!registered) {
                    gateway.registerListener(this)
                    registered = true
                }
                gateway.getUserData()
            } catch (t: Throwable) {
                listener.onProviderError("amazon_connect", t)
                listener.onConnectFailed("amazon_register")
            }
            return
        }
        // Already connected: only load products if none are loaded yet.
        if (productDetails.isEmpty()) {
            queryProducts()
        }
    }

    /**
     * Example: a first success with userId "a" gives userChanged false and firstConnect true, so
     * onConnected fires. A later success with "b" emits amazon_user_changed but no second
     * onConnected. Every success requeries both products and owned purchases. A failure leaves
     * connected unchanged.
     */
    override fun onUserDataResponse(success: Boolean, userId: String?, marketplace: String?, status: String) {
        if (!success) {
            listener.onConnectFailed("amazon_user:$status")
            return
        }
        // A previous null, as on the first response, never counts as a change.
        val userChanged = this.userId != null && this.userId != userId
        this.userId = userId
        this.marketplace = marketplace
        val firstConnect = !connected
        connected = true
        if (userChanged) listener.onProviderEvent("amazon_user_changed", emptyMap())
        if (firstConnect) {
            listener.onConnected()
        }
        queryProducts()
        queryOwnedPurchases()
    }

    /**
     * Requests every catalog product id in one call; results come back through
     * onProductDataResponse. When not connected, connect runs instead, and the products are then
     * loaded from the user-data callback.
     */
    override fun queryProducts() {
        if (!connected) {
            connect()
            return
        }
        val skus = catalog.values.map { it.productId }.toSet()
        // An empty catalog sends no request, so onProductsFetched is not called.
        if (skus.isEmpty()) return
        try {
            gateway.getProductData(skus)
        } catch (t: Throwable) {
            listener.onProviderError("amazon_products", t)
        }
    }

    override fun onProductDataResponse(
        success: Boolean,
        products: Map<String, AmazonProduct>,
        unavailable: Set<String>,
        status: String,
    ) {
        if (!success) {
            // Report the failure and hand out an empty product list.
            listener.onProviderEvent("products_fail", mapOf("status" to status))
            listener.onProductsFetched(emptyList())
            return
        }
        if (unavailable.isNotEmpty()) {
            listener.onProviderEvent("product_unfetched", mapOf("skus" to unavailable.toList().joinToString(",")))
        }
        // Keeps only plans whose product id came back. For a catalog {A→"x", B→"y"} where only "x"
        // is returned, the result is {A→product x}.
        val byPlan = catalog.mapNotNull { (plan, ref) -> products[ref.productId]?.let { plan to it } }.toMap()
        productDetails = byPlan
        // One currency, taken from the marketplace rather than from the price strings, is applied
        // to every product.
        val currencyCode = PriceParser.currencyCodeOf(marketplace)
        listener.onProductsFetched(byPlan.map { (plan, p) -> PriceParser.toBillingProduct(plan, p, currencyCode) })
    }

    /**
     * When not connected, this defers to connect, and the user-data callback starts the owned
     * query later.
     */
    override fun queryOwnedPurchases() {
        if (!connected) {
            connect()
            return
        }
        // Only one owned query at a time; a call during a running query reruns it once that query finishes.
        synchronized(lock) {
            if (ownedQueryInProgress) {
                ownedQueryPending = true
                return
            }
            ownedQueryInProgress = true
            receiptBuffer.clear()
        }
        try {
            // true starts a fresh query; further pages are requested from onPurchaseUpdatesResponse.
            gateway.getPurchaseUpdates(true)
        } catch (t: Throwable) {
            // The buffer was already cleared when the query started, so only the running flag
            // needs resetting here.
            synchronized(lock) { ownedQueryInProgress = false }
            listener.onProviderError("amazon_owned", t)
        }
    }

    /**
     * Pages are appended to the buffer. While hasMore is true, the next page is requested, and
     * delivery waits for the final page.
     */
    override fun onPurchaseUpdatesResponse(
        success: Boolean,
        receipts: List<AmazonReceipt>,
        hasMore: Boolean,
        status: String,
    ) {
        if (!success) {
            synchronized(lock) {
                ownedQueryInProgress = false
                ownedQueryPending = false
                receiptBuffer.clear()
            }
            // The partial buffer is discarded.
            listener.onProviderEvent("owned_query_incomplete", mapOf("status" to status))
            return
        }
        synchronized(lock) { receiptBuffer.addAll(receipts) }
        if (hasMore) {
            try {
                // Passing false continues the current query instead of restarting it.
                gateway.getPurchaseUpdates(false)
            } catch (t: Throwable) {
                synchronized(lock) {
                    ownedQueryInProgress = false
                    // Ends the query so that a later call can start a new one.
                    receiptBuffer.clear()
                }
                listener.onProviderError("amazon_owned_page", t)
            }
            return
        }
        // The buffer is copied and the state reset under the lock, so the listener calls and any
        // rerun happen outside it. For example, two receipts that both map to "sub_m" are reported
        // as one owned purchase, but both are fulfilled.
        val (finalBuffer, pendingReentry) = synchronized(lock) {
            val copy = ArrayList(receiptBuffer)
            receiptBuffer.clear()
            ownedQueryInProgress = false
            val again = ownedQueryPending
            ownedQueryPending = false
            copy to again
        }
        // Receipts that map to no owned product drop out here.
        val displayable = finalBuffer.mapNotNull { r -> toOwnedPurchase(r)?.let { r to it } }
        // Dedup by SKU at read time.
        listener.onOwnedPurchases(displayable.map { (_, owned) -> owned }.distinctBy { it.productId })
        // Fulfill the receipts that were reported as owned.
        displayable.forEach { (receipt, _) -> fulfill(receipt.receiptId) }
        // The rerun goes through the full guard and starts with an empty buffer.
        if (pendingReentry) queryOwnedPurchases()
    }

    /**
     * Needs both a catalog entry and loaded product details; the result arrives through
     * onPurchaseResponse.
     */
    override fun launchPurchase(activity: Activity, plan: Plan) {
        // The activity is not used by the gateway.
        val productId = catalog[plan]?.productId
        // productId can be null here and is passed on as null.
        if (productId == null || productDetails[plan] == null) {
            listener.onPurchaseError(productId, -1, "product_not_loaded")
            return
        }
        // Set before the gateway call so the response can fall back to it.
        pendingProductId = productId
        listener.onProviderEvent("purchase_launch", mapOf("plan" to plan.name))
        try {
            gateway.purchase(productId)
        } catch (t: Throwable) {
            listener.onProviderError("amazon_purchase", t)
            listener.onPurchaseError(productId, -1, "launch_failed")
        }
    }

    override fun onPurchaseResponse(status: PurchaseStatus, receipt: AmazonReceipt?, requestId: String?) {
        // Fall back to the product of the last launched purchase.
        val productId = requestId ?: pendingProductId
        when (status) {
            // Reported as confirmed only when the receipt maps to an owned purchase, for example
            // one that is not canceled and matches the catalog; fulfillment follows the
            // confirmation.
            PurchaseStatus.SUCCESSFUL -> {
                if (receipt == null) {
                    listener.onPurchaseError(productId, -1, "purchase_update_error")
                    return
                }
                val owned = toOwnedPurchase(receipt)
                if (owned == null) {
                    listener.onPurchaseError(productId, -1, "purchase_update_error")
                    return
                }
                receipt.let { listener.onPurchaseConfirmed(owned) }
                // Fulfill after the purchase has been confirmed.
                fulfill(receipt.receiptId)
            }
            PurchaseStatus.FAILED -> {
                listener.onPurchaseCancelled()
            }
            PurchaseStatus.NOT_SUPPORTED, PurchaseStatus.OTHER -> {
                listener.onPurchaseError(productId, -1, "purchase_update_error")
            }
            PurchaseStatus.PENDING -> {
                // A missing product id is passed as an empty string.
                listener.onPurchasePending(productId ?: "")
            }
            // Ownership reaches the listener through a fresh owned-purchase query rather than as a
            // purchase error.
            PurchaseStatus.ALREADY_PURCHASED -> {
                listener.onProviderEvent("already_owned", emptyMap())
                queryOwnedPurchases()
            }
            PurchaseStatus.INVALID_SKU -> {
                listener.onPurchaseError(productId, -1, "product_not_loaded")
            }
        }
    }

    /**
     * Leaves the registration and all state in place, so a later connect while connected only
     * reloads products if none are loaded.
     */
    override fun disconnect() {}

    /** Reports a receipt as fulfilled; failures are only reported to the listener. */
    private fun fulfill(receiptId: String) {
        // Exceptions are caught so that callers keep fulfilling the remaining receipts.
        try {
            gateway.notifyFulfillment(receiptId)
        } catch (t: Throwable) {
            listener.onProviderError("amazon_fulfill", t)
        }
    }

    /** Maps a receipt to an owned purchase; canceled, consumable and unknown receipts give null. */
    fun toOwnedPurchase(r: AmazonReceipt): OwnedPurchase? = when {
        // The canceled check comes first, so a canceled subscription never counts as owned. Every
        // result is marked acknowledged and uses the receipt id as both token and order id.
        r.isCanceled -> null
        // Entitled receipts must match a non-subscription catalog id exactly, with no fallback.
        r.type == ProductType.ENTITLED -> if (r.sku in inAppSkus) r.sku else null
        // Prefer the term SKU, then the SKU, then the first subscription SKU.
        r.type == ProductType.SUBSCRIPTION -> when {
            // Example: termSku "t" in the list gives "t". If "t" is not listed but sku "s" is, the
            // result is "s". If neither is listed, it is the first subscription SKU, or null when
            // the catalog has no subscriptions, which drops the receipt.
            r.termSku != null && r.termSku in subscriptionSkus -> r.termSku
            r.sku in subscriptionSkus -> r.sku
            else -> subscriptionSkus.firstOrNull()
        }
        else -> null
    }?.let { productId ->
        OwnedPurchase(
            productId = productId,
            isSubscription = r.type == ProductType.SUBSCRIPTION,
            isAcknowledged = true,
            purchaseToken = r.receiptId,
            orderId = r.receiptId,
        )
    }

    /**
     * Stateless helpers, with no dependence on provider state.
     */
    companion object PriceParser {
        /** Maps a subscription period name (e.g. "monthly") to an ISO 8601 period; "" if unknown. */
        fun toIsoPeriod(period: String?): String = when (period?.trim()?.lowercase(Locale.US)) {
            "weekly" -> "P1W"
            "monthly" -> "P1M"
            "bimonthly" -> "P2M"
            "quarterly" -> "P3M"
            "semiannually" -> "P6M"
            "yearly", "annually" -> "P1Y"
            "biweekly" -> "P2W"
            else -> ""
        }

        /** Parse a localized price display string into micros ("$4.99" → 4_990_000). Handles both comma and dot as decimal or grouping separator. Returns 0 on any parse failure. */
        fun parsePriceMicros(display: String?): Long {
            if (display.isNullOrBlank()) return 0L
            // Currency symbols, spaces and minus signs are dropped, so "$4.99" becomes "4.99".
            val sanitized = display.filter { it.isDigit() || it == '.' || it == ',' }
            // For example, "4.99." becomes "4.99".
            var s = sanitized.trim('.', ',') // Strip leading and trailing separators
            if (s.isEmpty()) return 0L
            // Determine decimal vs grouping separator
            val dotIdx = s.indexOf('.')
            val commaIdx = s.indexOf(',')
            // When both separators appear, the later one is the decimal separator: "1,234.56" and
            // "1.234,56" both become "1234.56".
            if (dotIdx >= 0 && commaIdx >= 0) {
                val decimalSep = if (dotIdx > commaIdx) '.' else ','
                val groupSep = if (decimalSep == '.') ',' else '.'
                s = s.replace(groupSep.toString(), "").replace(decimalSep, '.')
            } else if (dotIdx >= 0 || commaIdx >= 0) {
                // A lone separator is decimal only if it appears once with one or two digits after
                // it: "4,99" becomes "4.99", "1,234" becomes "1234" and "1.234.567" becomes
                // "1234567".
                val sep = if (dotIdx >= 0) '.' else ','
                val sepCount = s.count { it == sep }
                val digitsAfter = s.length - s.lastIndexOf(sep) - 1
                if (sepCount == 1 && digitsAfter in 1..2) {
                    s = s.replace(sep, '.')
                } else {
                    s = s.replace(sep.toString(), "")
                }
            }
            // 4.99 shifted six places gives 4990000, and toLong drops any digits beyond micros.
            return try {
                // Use BigDecimal for exact micros conversion
                BigDecimal(s).movePointRight(6).toLong()
            } catch (e: Throwable) {
                0L
            }
        }

        /** ISO 4217 currency code for a marketplace country code; "" if empty or unknown. */
        fun currencyCodeOf(marketplace: String?): String = try {
            // The marketplace is read as a country code, so "us" gives Locale("", "US") and "USD".
            // Codes that Currency rejects fall to the catch and give "".
            if (marketplace.isNullOrEmpty()) {
                ""
            } else {
                Currency.getInstance(Locale("", marketplace.uppercase(Locale.US))).currencyCode
            }
        } catch (e: Throwable) {
            ""
        }

        /**
         * The display string is passed through unchanged next to the parsed micros; a null period
         * gives an empty ISO period.
         */
        fun toBillingProduct(plan: Plan, p: AmazonProduct, currencyCode: String): BillingProduct {
            val micros = parsePriceMicros(p.price)
            return BillingProduct(
                plan = plan,
                productId = p.sku,
                formattedPrice = p.price,
                priceIsoPeriod = toIsoPeriod(p.subscriptionPeriod),
                hasFreeTrial = !p.freeTrialPeriod.isNullOrEmpty(),
                priceAmountMicros = micros,
                // The currency code is only given for a parsed, non-zero price.
                priceCurrencyCode = if (micros > 0L) currencyCode else "",
                freeTrialIsoPeriod = toIsoPeriod(p.freeTrialPeriod),
            )
        }
    }
}
