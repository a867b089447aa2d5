/*
 * Connects to the Google Play Billing service, loads product details for a fixed plan catalog,
 * restores owned purchases, and launches and acknowledges purchases, reporting every outcome
 * through a single ProviderListener. Control usually starts at connect, whose setup callback
 * triggers queryProducts and queryOwnedPurchases; store purchase updates arrive through
 * purchaseListener. The latest product details are shared as a volatile snapshot map that
 * launchPurchase reads. If a purchase is requested before its details are loaded, it is parked in
 * deferredPurchase and relaunched once a product query completes, or failed by
 * reportPurchaseError. Atomic flags and a token keep connection, product and owned-purchase
 * queries from running twice at once.
 */
package amazon

import android.app.Activity
import android.content.Context
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.pridalor.billing.Plan
import com.pridalor.billing.provider.BillingProduct
import com.pridalor.billing.provider.BillingProvider
import com.pridalor.billing.provider.OwnedPurchase
import com.pridalor.billing.provider.ProductRef
import com.pridalor.billing.provider.ProviderListener

import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * Play Store implementation of [BillingProvider] backed by the Google Play Billing Library.
 *
 * Every billing call is wrapped so failures are reported to the listener instead of
 * being thrown to the caller.
 */
internal class GooglePlayBillingProvider(
    context: Context,
    private val catalog: Map<Plan, ProductRef>,
    private val obfuscatedAccountId: String?,
    private val listener: ProviderListener,
    private val debugLogging: Boolean,
) : BillingProvider {

    private companion object {
        /**
         * Tag for the Log.d calls made by debugLog, which only log when debugLogging is true.
         */
        const val TAG = "MubGooglePlay"
    }

    /**
     * Only the application context is kept, so the provider does not hold on to the Context the
     * caller passed in.
     */
    private val context = context.applicationContext
    /**
     * Replaced as a whole map when a product query finishes, never changed in place, so readers on
     * any thread see one complete snapshot; empty until the first query completes.
     */
    @Volatile private var productDetails = mapOf<Plan, ProductDetails>()
    /**
     * True while startConnection is outstanding; connect uses compareAndSet on it so only one
     * connection attempt runs at a time.
     */
    private val connecting = AtomicBoolean(false)
    /**
     * True while a product query round is running; a second queryProducts call during that time
     * returns without doing anything.
     */
    private val queryingProducts = AtomicBoolean(false)
    /**
     * Non-null while an owned-purchases round is in flight; clearing it makes late callbacks from
     * that round fail their compareAndSet and be dropped.
     */
    private val ownedQueryToken = AtomicReference<OwnedQueryToken?>(null)
    /**
     * At most one waiting purchase; a newer launchPurchase for an unloaded plan replaces the older
     * one.
     */
    @Volatile private var deferredPurchase: DeferredPurchase? = null

    /**
     * Receives the results of billing flows started by launchPurchase, as well as purchase updates
     * the library reports on its own.
     */
    private val purchaseListener = PurchasesUpdatedListener { result, purchases ->
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            // The purchase list can be null even on OK, so the safe call skips it instead of
            // failing.
            purchases?.forEach { handlePurchase(it) }
        } else if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel only notifies the listener; no product id is available here.
            listener.onPurchaseCancelled()
        } else if (result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The item is already owned: refresh the owned purchases instead.
            queryOwnedPurchases()
        } else {
            // Any other code is reported without a product id, since this callback does not say
            // which product failed.
            listener.onPurchaseError(null, result.responseCode, "purchase_update_error")
        }
    }

    /**
     * Pending purchases are enabled for one-time products so PENDING states can reach
     * handlePurchase; the library is also asked to reconnect the service by itself.
     */
    private val billingClient = BillingClient.newBuilder(this.context)
        .setListener(purchaseListener)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .enableAutoServiceReconnection()
        .build()

    // ---- Connection ----

    override fun connect() {
        // When the client is already ready, no new connection is started; the in-progress flag is
        // reset in case it was left set.
        if (billingClient.isReady) {
            // Already connected: only query products again if details are missing
            // or a purchase is waiting for them.
            connecting.set(false)
            // A waiting deferred purchase or an empty details map is the only reason to query
            // again; otherwise the call is a no-op.
            if (deferredPurchase != null || productDetails.isEmpty()) {
                queryProducts()
            }
            return
        }
        // If another connection attempt is already in progress, this call returns and relies on
        // that attempt's callback.
        if (!connecting.compareAndSet(false, true)) return
        // startConnection can throw; the failure branch below turns that into listener errors and
        // fails any waiting deferred purchase.
        runCatching {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    // The flag is cleared before any listener call so a listener that calls
                    // connect again can start a new attempt.
                    connecting.set(false)
                    debugLog("billing setup finished: code=${result.responseCode} msg=${result.debugMessage}")
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        // After a successful setup, the products and the owned purchases are both
                        // refreshed, and each runs its own asynchronous round.
                        listener.onConnected()
                        queryProducts()
                        queryOwnedPurchases()
                    } else {
                        listener.onConnectFailed("setup:${result.responseCode}")
                        // This only becomes a purchase error if a deferred purchase is waiting;
                        // otherwise only onConnectFailed is seen.
                        reportPurchaseError(
                            result.responseCode,
                            "store_connection_failed",
                        )
                    }
                }

                override fun onBillingServiceDisconnected() {
                    // Clearing the token lets the next queryOwnedPurchases call start a fresh
                    // round instead of being coalesced into one that will never finish.
                    connecting.set(false)
                    // Retire any in-flight owned-purchases query token.
                    ownedQueryToken.set(null)
                    debugLog("billing service disconnected")
                    listener.onProviderEvent("disconnected", emptyMap())
                }
            })
        }.onFailure { t ->
            connecting.set(false)
            // A thrown exception is reported with the generic ERROR code, because no store
            // response exists.
            listener.onProviderError("connect", t)
            reportPurchaseError(
                BillingClient.BillingResponseCode.ERROR,
                "store_connection_failed",
            )
        }
    }

    /**
     * The token is cleared first so that results arriving after the connection ends are discarded.
     */
    override fun disconnect() {
        // Drop any in-flight owned-purchases query token.
        ownedQueryToken.set(null)
        // endConnection failures are reported only through onProviderError and are never thrown.
        runCatching { billingClient.endConnection() }.onFailure { t ->
            listener.onProviderError("disconnect", t)
        }
    }

    // ---- Queries ----

    override fun queryProducts() {
        // Without a ready client the call turns into a connect; a successful setup calls
        // queryProducts again.
        if (!billingClient.isReady) { connect(); return }
        // Rounds do not overlap; a call made while one runs is dropped rather than queued.
        if (!queryingProducts.compareAndSet(false, true)) return

        runCatching {
            debugLog("queryProducts entered, catalog=${catalog.size}")
            // An empty catalog completes immediately with an empty list, and productDetails keeps
            // its previous value.
            if (catalog.isEmpty()) {
                queryingProducts.set(false)
                listener.onProductsFetched(emptyList())
                return
            }
            // Subscriptions and one-time products need separate queries because each query names a
            // single product type.
            val subscriptions = catalog.values.filter { it.isSubscription }
            val onetime = catalog.values.filter { !it.isSubscription }
            // Both type queries may call back on different threads, so the shared product list and
            // details map are thread-safe.
            val all = Collections.synchronizedList(mutableListOf<BillingProduct>())
            // Details are collected here first and published into productDetails only when every
            // query of the round has answered.
            val fetchedDetails = ConcurrentHashMap<Plan, ProductDetails>()
            var remaining = 0
            if (subscriptions.isNotEmpty()) remaining++
            if (onetime.isNotEmpty()) remaining++
            if (remaining == 0) {
                queryingProducts.set(false)
                listener.onProductsFetched(emptyList())
                reportPurchaseError(
                    -1,
                    "product_not_loaded",
                )
                return
            }
            // Counts outstanding type queries; with both types present it starts at 2, and only
            // the callback that brings it to 0 finishes the round.
            val counter = AtomicInteger(remaining)

            // Runs once per type query, whether it succeeded or failed, so a failed type still
            // lets the round finish, with that type's products missing.
            val onComplete: () -> Unit = {
                if (counter.decrementAndGet() == 0) {
                    queryingProducts.set(false)
                    // A round where every query failed publishes an empty map, which replaces
                    // earlier details.
                    productDetails = HashMap(fetchedDetails)
                    debugLog("products fetched: ${all.size} of ${catalog.size}")
                    listener.onProductsFetched(ArrayList(all))
                    // This runs after the new details are published, so a deferred purchase can
                    // find its plan in productDetails.
                    launchDeferredPurchase()
                }
            }

            if (subscriptions.isNotEmpty()) {
                // Both queries share the same list, map and completion callback, and each adds its
                // results to them.
                queryProductDetails(
                    BillingClient.ProductType.SUBS,
                    subscriptions,
                    all,
                    fetchedDetails,
                    onComplete,
                )
            }
            if (onetime.isNotEmpty()) {
                queryProductDetails(
                    BillingClient.ProductType.INAPP,
                    onetime,
                    all,
                    fetchedDetails,
                    onComplete,
                )
            }
        }.onFailure { t ->
            queryingProducts.set(false)
            debugLog("queryProducts THREW: ${t.javaClass.name}: ${t.message}")
            listener.onProviderError("query_products", t)
            reportPurchaseError(
                BillingClient.BillingResponseCode.ERROR,
                "product_not_loaded",
            )
        }
    }

    /**
     * Queries the details of the given products of one product type and records them.
     */
    private fun queryProductDetails(
        productType: String,
        products: List<ProductRef>,
        all: MutableList<BillingProduct>,
        details: ConcurrentHashMap<Plan, ProductDetails>,
        onComplete: () -> Unit,
    ) {
        val productList = products.map { ref ->
            QueryProductDetailsParams.Product.newBuilder().setProductId(ref.productId).setProductType(productType).build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        debugLog("querying $productType: ${products.joinToString { it.productId }}")
        // The callback must call onComplete exactly once on every path, or the counter never
        // reaches 0 and queryingProducts stays true.
        billingClient.queryProductDetailsAsync(params) { result, queryResult ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                debugLog("$productType query FAILED: code=${result.responseCode} msg=${result.debugMessage}")
                listener.onProviderEvent(
                    "products_fail",
                    mapOf(
                        "type" to productType,
                        "code" to result.responseCode,
                        "product" to products.joinToString(",") { it.productId },
                    ),
                )
                // A failed query still counts down before returning.
                onComplete()
                return@queryProductDetailsAsync
            }
            // Products the store could not return are listed separately and never reach the
            // details map.
            val unfetchedProducts = queryResult.unfetchedProductList
            if (unfetchedProducts.isNotEmpty()) {
                // Each missing product is reported to the listener while the log line is built.
                debugLog(
                    "$productType UNFETCHED (${unfetchedProducts.size}): " +
                        unfetchedProducts.joinToString { unfetched ->
                            val productId = runCatching { unfetched.productId }.getOrDefault("?")
                            // Reading the id or status is wrapped, and falls back to "?" and -1 if
                            // either read throws.
                            val status = runCatching { unfetched.statusCode }.getOrDefault(-1)
                            listener.onProviderEvent(
                                "product_unfetched",
                                mapOf("product" to productId, "type" to productType, "status" to status),
                            )
                            "$productId(status=$status)"
                        },
                )
            }
            // Details whose product id matches no catalog entry are ignored; when two plans share
            // an id, only the first matching catalog entry receives it.
            queryResult.productDetailsList.forEach { detail ->
                val planKey = findPlanByProductId(detail.productId)
                if (planKey != null) {
                    details[planKey] = detail
                    // All products collected so far are passed to onProductsFetched when the round
                    // completes.
                    all.add(toBillingProduct(planKey, detail))
                }
            }
            debugLog("$productType fetched: ${queryResult.productDetailsList.size}")
            onComplete()
        }
    }

    /**
     * Restores subscriptions and one-time purchases owned by this account.
     *
     * Both queries run in parallel; [OwnedQueryToken] combines their results so that
     * only one outcome is reported per round.
     */
    override fun queryOwnedPurchases() {
        // As in queryProducts, a call made before the client is ready only triggers a connection.
        if (!billingClient.isReady) { connect(); return }

        // Load product details if they are missing.
        if (productDetails.isEmpty()) queryProducts()

        // A fresh token is created for each call but kept only if no round is in flight.
        val token = OwnedQueryToken()
        // If a round is already running, this call is folded into it and only an event is emitted.
        if (!ownedQueryToken.compareAndSet(null, token)) {
            listener.onProviderEvent("owned_query_coalesced", emptyMap())
            return
        }

        // Called once for each type; token.check returns null until it has an outcome, and only
        // the call that both gets an outcome and clears the token reports it.
        val onQueryResult: (QueryType, QueryResult) -> Unit = { type, result ->
            val resolved = token.check(type, result)
            if (resolved != null && ownedQueryToken.compareAndSet(token, null)) {
                // The compareAndSet also drops outcomes from a round whose token was cleared by a
                // disconnect.
                when (resolved) {
                    is OwnedQueryOutcome.Owned -> onOwnedPurchasesLoaded(resolved.purchases)
                    is OwnedQueryOutcome.Incomplete -> reportIncompleteQuery(resolved.failures)
                }
            }
        }
        // Both types are queried in parallel; their callbacks may run in either order.
        queryPurchasesByType(BillingClient.ProductType.SUBS) { result ->
            onQueryResult(QueryType.SUBSCRIPTIONS, result)
        }
        queryPurchasesByType(BillingClient.ProductType.INAPP) { result ->
            onQueryResult(QueryType.ONE_TIME_PRODUCTS, result)
        }
    }

    /**
     * Turns both store failures and thrown exceptions into QueryResult values, so the callback is
     * always invoked and a round never waits forever.
     */
    private fun queryPurchasesByType(productType: String, callback: (QueryResult) -> Unit) {
        runCatching {
            val params = QueryPurchasesParams.newBuilder().setProductType(productType).build()
            billingClient.queryPurchasesAsync(params) { result, purchases ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Success carries every purchase the store returned, including pending ones;
                    // onOwnedPurchasesLoaded filters them.
                    callback(QueryResult.Success(purchases))
                } else {
                    callback(
                        QueryResult.Failure(
                            QueryResult.Failure.Reason.STORE_RESPONSE,
                            result.responseCode,
                        ),
                    )
                }
            }
        }.onFailure { t ->
            listener.onProviderError("query_owned_$productType", t)
            // An exception failure carries no response code, so reportIncompleteQuery leaves it
            // out of response_codes.
            callback(QueryResult.Failure(QueryResult.Failure.Reason.EXCEPTION))
        }
    }

    /**
     * Builds one event describing all failed types of a round instead of reporting each failure on
     * its own.
     */
    private fun reportIncompleteQuery(failures: List<QueryFailure>) {
        val payload = mutableMapOf<String, Any?>(
            "failed_count" to failures.size,
            "failed_types" to failures.joinToString(",") { it.kind.name.lowercase() },
            "failure_kinds" to failures.joinToString(",") { it.status.name.lowercase() },
        )
        // Only failures with a code add an entry; for a failure whose kind is named SUBSCRIPTIONS
        // and whose code is 6, the entry is "subscriptions:6".
        val serverCodes = failures.mapNotNull { f ->
            f.code?.let { "${f.kind.name.lowercase()}:$it" }
        }
        // The response_codes key is added only when at least one failure had a code.
        if (serverCodes.isNotEmpty()) {
            payload["response_codes"] = serverCodes.joinToString(",")
        }
        listener.onProviderEvent("owned_query_incomplete", payload)
    }

    // ---- Purchase ----

    override fun launchPurchase(activity: Activity, plan: Plan) {
        runCatching {
            // Details come from the last published snapshot; a plan missing there is deferred
            // instead of failed.
            val details = productDetails[plan]
            if (details == null) {
                // The activity is held weakly so a waiting purchase does not keep a closed screen
                // alive.
                deferredPurchase = DeferredPurchase(WeakReference(activity), plan)
                listener.onProviderEvent("purchase_deferred", mapOf("plan" to plan.name))
                // The completion of this query calls launchDeferredPurchase, which retries this
                // method with the same activity and plan.
                queryProducts()
                return
            }

            val productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)

            // Subscriptions need the offer token of their first offer.
            if (catalog[plan]?.isSubscription == true) {
                // Only the first offer is used; its token is required to start a subscription
                // flow.
                val token = details.subscriptionOfferDetails?.firstOrNull()?.offerToken
                val offersCount = details.subscriptionOfferDetails?.size ?: 0
                debugLog("launchPurchase $plan: offers=$offersCount token=${if (token == null) "NULL" else "ok"}")
                // Without an offer token the flow is not launched, and the error reports -1
                // instead of a store code.
                if (token == null) {
                    listener.onPurchaseError(
                        details.productId,
                        -1,
                        "no_offer_token",
                    )
                    return
                }
                productParamsBuilder.setOfferToken(token)
            }

            val flowParamsBuilder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(productParamsBuilder.build()))

            // The account id is attached to the flow only when one was given to the constructor.
            if (obfuscatedAccountId != null) {
                flowParamsBuilder.setObfuscatedAccountId(obfuscatedAccountId)
            }

            // An OK result only means the flow was shown; the purchase outcome arrives later
            // through purchaseListener.
            val result = billingClient.launchBillingFlow(activity, flowParamsBuilder.build())
            debugLog("launchBillingFlow $plan -> code=${result.responseCode} msg=${result.debugMessage}")
            // Any other result is reported with the store's code, against this product id.
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                listener.onProviderEvent("purchase_launch", mapOf("plan" to plan.name))
            } else {
                listener.onPurchaseError(details.productId, result.responseCode, "launch_failed")
            }
        }.onFailure { t ->
            listener.onProviderError("launch_purchase", t)
        }
    }

    // ---- Internals ----

    private fun handlePurchase(purchase: Purchase) {
        runCatching {
            when (purchase.purchaseState) {
                // A purchased item is confirmed to the listener for each product it holds before
                // the acknowledgement is requested.
                Purchase.PurchaseState.PURCHASED -> {
                    val owned = toOwnedPurchases(purchase)
                    // Confirmation does not wait for the acknowledgement, which finishes
                    // asynchronously and reports only events.
                    owned.forEach { listener.onPurchaseConfirmed(it) }
                    // Acknowledge if needed.
                    if (!purchase.isAcknowledged) {
                        // Purchases that are already acknowledged are not acknowledged again.
                        acknowledgePurchase(purchase)
                    }
                }
                // Pending purchases are reported by product id only and are neither confirmed nor
                // acknowledged.
                Purchase.PurchaseState.PENDING -> {
                    purchase.products.forEach { listener.onPurchasePending(it) }
                }
                else -> { /* unspecified - ignore */ }
            }
        }.onFailure { listener.onProviderError("handle_purchase", it) }
    }

    /**
     * Builds the complete owned list from a restore round; pending and unspecified purchases are
     * left out.
     */
    private fun onOwnedPurchasesLoaded(purchases: List<Purchase>) {
        val owned = mutableListOf<OwnedPurchase>()
        purchases.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                owned.addAll(toOwnedPurchases(purchase))
                // Unacknowledged owned purchases are acknowledged while restoring, so purchases
                // missed earlier are caught up.
                if (!purchase.isAcknowledged) acknowledgePurchase(purchase)
            }
        }
        debugLog("owned purchases: ${owned.size}")
        // Always called, even with an empty list, so the listener can clear entitlements that are
        // no longer owned.
        listener.onOwnedPurchases(owned)
    }

    /**
     * Runs after every product round; with nothing waiting it returns at once.
     */
    private fun launchDeferredPurchase() {
        val deferred = deferredPurchase ?: return
        val activity = deferred.activity.get()
        // A purchase whose activity is gone or closing is dropped with an event rather than
        // launched on a dead screen.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            deferredPurchase = null
            listener.onProviderEvent(
                "purchase_deferred_abandoned",
                mapOf("plan" to deferred.plan.name),
            )
            return
        }
        // If the round still has no details for the plan, the waiting purchase is failed through
        // reportPurchaseError, which also clears it.
        if (productDetails[deferred.plan] == null) {
            reportPurchaseError(-1, "product_not_loaded")
            return
        }
        // Cleared before relaunching so a missing plan in launchPurchase defers anew instead of
        // looping on the old entry.
        deferredPurchase = null
        launchPurchase(activity, deferred.plan)
    }

    /**
     * Turns a store or connection failure into a purchase error only when a deferred purchase is
     * waiting, and clears it so the error is reported once.
     */
    private fun reportPurchaseError(responseCode: Int, error: String) {
        val deferred = deferredPurchase ?: return
        // The product id comes from the catalog and is null if the plan has no entry.
        deferredPurchase = null
        listener.onPurchaseError(
            catalog[deferred.plan]?.productId,
            responseCode,
            error,
        )
    }

    /**
     * Acknowledgement results go to the listener only as events; failures are not retried here.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        runCatching {
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            // The purchase token identifies which purchase the store should mark as acknowledged.
            billingClient.acknowledgePurchase(params) { result ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    listener.onProviderEvent("ack_success", emptyMap())
                } else {
                    listener.onProviderEvent("ack_fail", mapOf("code" to result.responseCode))
                }
            }
        }.onFailure { listener.onProviderError("acknowledge", it) }
    }

    // ---- Mapping helpers ----

    /**
     * One purchase may carry several product IDs; emits one [OwnedPurchase] per product.
     */
    private fun toOwnedPurchases(purchase: Purchase): List<OwnedPurchase> {
        // A purchase with two product ids yields two OwnedPurchase entries that share its token
        // and order id.
        val products = purchase.products
        // An id not in the catalog is still emitted, with isSubscription false; a null order id
        // becomes an empty string.
        return products.map { productId ->
            val ref = catalog.values.firstOrNull { it.productId == productId }
            OwnedPurchase(
                productId = productId,
                isSubscription = ref?.isSubscription ?: false,
                isAcknowledged = purchase.isAcknowledged,
                purchaseToken = purchase.purchaseToken,
                orderId = purchase.orderId ?: "",
            )
        }
    }

    /**
     * Maps [ProductDetails] to a [BillingProduct]. One-time products use their one-time
     * offer; subscriptions use the first offer, taking the first paid phase for the price
     * and the zero-price phase for the trial.
     */
    private fun toBillingProduct(plan: Plan, details: ProductDetails): BillingProduct {
        // A one-time offer is checked first, so a product that has one is never treated as a
        // subscription.
        val oneTime = details.oneTimePurchaseOfferDetails
        if (oneTime != null) {
            return BillingProduct(
                plan = plan,
                productId = details.productId,
                formattedPrice = oneTime.formattedPrice,
                priceAmountMicros = oneTime.priceAmountMicros,
                priceCurrencyCode = oneTime.priceCurrencyCode,
            )
        }

        val offers = details.subscriptionOfferDetails
        // A subscription with no offers still yields a product, but with an empty price.
        if (offers.isNullOrEmpty()) {
            return BillingProduct(plan = plan, productId = details.productId, formattedPrice = "")
        }

        // Separate zero-price trial phase from first paid phase.
        var hasTrial = false
        // These defaults remain when the offer has only free phases, giving price 0 and an empty
        // formatted price.
        var priceAmountMicros = 0L
        var formattedPrice = ""
        var billingPeriod = ""
        var priceCurrencyCode = ""
        var trialPeriod = ""

        // For phases [0 micros P1W, 9990000 micros P1M, 19990000 micros P1M], the trial is P1W,
        // hasTrial is true, and the price comes from the 9990000 phase; the last phase is ignored.
        offers[0].pricingPhases.pricingPhaseList.forEach { phase ->
            if (phase.priceAmountMicros == 0L) {
                trialPeriod = phase.billingPeriod
                hasTrial = true
            } else if (formattedPrice.isEmpty()) {
                formattedPrice = phase.formattedPrice
                billingPeriod = phase.billingPeriod
                priceAmountMicros = phase.priceAmountMicros
                priceCurrencyCode = phase.priceCurrencyCode
            }
        }

        // The arguments are positional, so their order must match the BillingProduct constructor.
        return BillingProduct(
            plan,
            details.productId,
            formattedPrice,
            billingPeriod,
            hasTrial,
            priceAmountMicros,
            priceCurrencyCode,
            trialPeriod,
        )
    }

    // ---- Debug Logging ----

    private fun debugLog(message: String) {
        // Messages are still built by callers even when logging is off; only the Log.d call is
        // skipped.
        if (debugLogging) Log.d(TAG, message)
    }

    // ---- Catalog lookups ----

    private fun findPlanByProductId(productId: String): Plan? =
        catalog.entries.firstOrNull { it.value.productId == productId }?.key

    /**
     * Pairs the plan with the requesting activity so launchDeferredPurchase can relaunch the flow
     * on the same screen.
     */
    private data class DeferredPurchase(
        val activity: WeakReference<Activity>,
        val plan: Plan,
    )

}
