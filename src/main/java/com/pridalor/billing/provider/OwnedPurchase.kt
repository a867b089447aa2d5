/*
 * Holds one owned purchase: product, subscription flag, acknowledgement state, token, optional
 * order id.
 */
package com.pridalor.billing.provider

data class OwnedPurchase(
  val productId: String,
  val isSubscription: Boolean,
  val isAcknowledged: Boolean,
  val purchaseToken: String,
  val orderId: String = "",
)
