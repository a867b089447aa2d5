/*
 * Pairs a product id with whether that product is a subscription.
 */
package com.pridalor.billing.provider

data class ProductRef(
  val productId: String,
  val isSubscription: Boolean,
)
