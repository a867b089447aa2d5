package com.pridalor.firebase.reporting

import android.content.Context

/**
 * Reads the record that AnalyticsConsentManager persists through ConsentPreferences.
 */
internal class ConsentRecordReader(private val context: Context) {
    fun read(): ConsentRecord = ConsentPreferences(context).readRecord()
}
