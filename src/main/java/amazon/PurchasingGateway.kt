package amazon

/** The Amazon Appstore purchasing calls [AmazonBillingProvider] makes; answers arrive at the registered [AmazonResponseListener]. */
interface PurchasingGateway {
    fun registerListener(listener: AmazonResponseListener)
    fun getUserData()
    fun getProductData(skus: Set<String>)
    /** [reset] true starts from the first page, false asks for the next one. */
    fun getPurchaseUpdates(reset: Boolean)
    fun purchase(sku: String)
    fun notifyFulfillment(receiptId: String)
}

/** Answers of the Amazon Appstore to [PurchasingGateway] calls. */
interface AmazonResponseListener {
    fun onUserDataResponse(success: Boolean, userId: String?, marketplace: String?, status: String)
    fun onProductDataResponse(success: Boolean, products: Map<String, AmazonProduct>, unavailable: Set<String>, status: String)
    fun onPurchaseUpdatesResponse(success: Boolean, receipts: List<AmazonReceipt>, hasMore: Boolean, status: String)
    /** [requestId] carries the SKU the purchase was asked for (the provider reports errors under it). */
    fun onPurchaseResponse(status: PurchaseStatus, receipt: AmazonReceipt?, requestId: String?)
}

/** Result of an Appstore purchase request. */
enum class PurchaseStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED, OTHER, PENDING, ALREADY_PURCHASED, INVALID_SKU }

/** Appstore product kinds. */
enum class ProductType { CONSUMABLE, ENTITLED, SUBSCRIPTION }
