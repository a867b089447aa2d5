// Stand-in for the project's PurchasingGateway over the Amazon Appstore SDK
// (com.amazon.device.iap.PurchasingService), which the registry does not serve. It answers as a
// device without the Appstore would: every request is "not supported".
package amazon

class AppstoreGateway : PurchasingGateway {
    private var listener: AmazonResponseListener? = null

    override fun registerListener(listener: AmazonResponseListener) {
        this.listener = listener
    }

    override fun getUserData() {
        listener?.onUserDataResponse(false, null, null, "NOT_SUPPORTED")
    }

    override fun getProductData(skus: Set<String>) {
        listener?.onProductDataResponse(false, emptyMap(), skus, "NOT_SUPPORTED")
    }

    override fun getPurchaseUpdates(reset: Boolean) {
        listener?.onPurchaseUpdatesResponse(false, emptyList(), false, "NOT_SUPPORTED")
    }

    override fun purchase(sku: String) {
        listener?.onPurchaseResponse(PurchaseStatus.NOT_SUPPORTED, null, sku)
    }

    override fun notifyFulfillment(receiptId: String) {}
}
