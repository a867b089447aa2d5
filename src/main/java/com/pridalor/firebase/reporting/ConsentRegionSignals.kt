/*
 * Raw, unvalidated inputs for ConsentRegionResolver; each may be null.
 */
package com.pridalor.firebase.reporting

internal data class ConsentRegionSignals(
    val overrideRegion: String?,
    val tcfGdprApplies: Int?,
    val simCountry: String?,
    val networkCountry: String?,
    val localeCountry: String?,
)
