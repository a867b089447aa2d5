package com.pridalor.billing.provider

/** Receives what a [BillingProvider] learns from its store. */
interface ProviderListener {
    fun onConnected()
    fun onConnectFailed(reason: String)
    fun onProviderError(source: String, t: Throwable)
    fun onProviderEvent(name: String, params: Map<String, Any?>)
    fun onProductsFetched(products: List<BillingProduct>)
    /** The full list of purchases the store reports as owned. */
    fun onOwnedPurchases(purchases: List<OwnedPurchase>)
    fun onPurchaseConfirmed(purchase: OwnedPurchase)
    fun onPurchasePending(productId: String)
    fun onPurchaseCancelled()
    fun onPurchaseError(productId: String?, code: Int, error: String)
}
