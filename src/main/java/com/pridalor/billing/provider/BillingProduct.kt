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
  val billingPeriodIso: String = "",  // ISO 8601 duration, e.g. "P1M", "P1Y"
  val hasFreeTrial: Boolean = false,  // whether a free-trial offer exists
  // - `priceMicros`: raw amount in micro-units (1_990_000 = 1.99).
  // - `currencyCode`: ISO 4217 (e.g. "USD", "KRW").
  // - `trialPeriodIso`: ISO 8601 duration of the free-trial offer window
  //   (e.g. "P7D").
  val priceMicros: Long = 0L,
  val currencyCode: String = "",
  val trialPeriodIso: String = "",
)
