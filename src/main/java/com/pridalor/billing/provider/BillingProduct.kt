package com.pridalor.billing.provider

import com.pridalor.billing.Plan

/**
 * One purchasable product tied to a plan; only plan, productId and formattedPrice are required,
 * every later field has a default.
 */
data class BillingProduct(
  val plan: Plan,
  val productId: String,
  val formattedPrice: String,
  val priceIsoPeriod: String = "",  // ISO 8601 duration, e.g. "P1M", "P1Y"
  val hasFreeTrial: Boolean = false,  // whether a free-trial offer exists
  // - `priceAmountMicros`: raw amount in micro-units (1_990_000 = 1.99).
  // - `priceCurrencyCode`: ISO 4217 (e.g. "USD", "KRW").
  // - `freeTrialIsoPeriod`: ISO 8601 duration of the free-trial offer window
  //   (e.g. "P7D").
  val priceAmountMicros: Long = 0L,
  val priceCurrencyCode: String = "",
  val freeTrialIsoPeriod: String = "",
)
