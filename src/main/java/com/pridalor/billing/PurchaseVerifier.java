package com.pridalor.billing;

/**
 * Verifies purchases.
 */
public interface PurchaseVerifier {
    /**
     * Verifies a purchase.
     *
     * @param sku        The subscription SKU or product ID
     * @param purchaseToken The purchase token
     * @param callback   Called with true if verified, false otherwise
     */
    void verify(String sku, String purchaseToken, ResultCallback callback);
}
