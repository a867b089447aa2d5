/*
 * Holds whether consent is required, where that answer came from, and an optional country.
 */
package com.pridalor.firebase.reporting

data class ConsentRegion(
    val required: Boolean,
    val source: ConsentRegionSource,
    val country: String?,
)
