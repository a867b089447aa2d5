package com.pridalor.billing.provider

import android.app.Activity
import com.pridalor.billing.Plan

/** One store's billing: connection, catalog, owned purchases and the purchase flow. Results go to a [ProviderListener]. */
interface BillingProvider {
    fun connect()
    fun disconnect()
    fun queryProducts()
    fun queryOwnedPurchases()
    fun launchPurchase(activity: Activity, plan: Plan)
}
