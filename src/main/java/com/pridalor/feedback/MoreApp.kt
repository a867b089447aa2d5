/*
 * Immutable value for one app entry; icon URL and description may be null.
 */
package com.pridalor.feedback

data class MoreApp(
    val packageName: String,
    val title: String,
    val iconUrl: String?,
    val description: String?,
)
