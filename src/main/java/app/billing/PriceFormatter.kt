package app.billing

import com.pridalor.billing.BillingBackend

/** Store names for the upsell's payment attribution. */
internal object PriceFormatter {

    /** The name of the store that takes the payment; null (no attribution) when none does. */
    fun storeDisplayName(store: BillingBackend): String? = when (store) {
        BillingBackend.PLAY -> "Google Play"
        BillingBackend.AMAZON -> "Amazon Appstore"
        BillingBackend.SAMSUNG -> "Samsung Galaxy Store"
        BillingBackend.HUAWEI -> "Huawei AppGallery"
        BillingBackend.PAYPAL -> "PayPal"
        BillingBackend.NONE -> null
    }
}
