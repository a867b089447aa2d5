package app.billing

import android.util.Log
import com.pridalor.billing.EventReporter

/** The one sink for billing events: forwards each to the host's [EventReporter], if any. */
internal class BillingEventTracker(
    private val reporter: EventReporter?,
    private val debugLogging: Boolean,
) {
    fun logEvent(name: String, params: Map<String, Any>) {
        if (debugLogging) Log.d("PridaLorBilling", "$name $params")
        // A failing host reporter must not break the billing flow.
        try {
            reporter?.onBillingEvent(name, params)
        } catch (_: Throwable) {
        }
    }
}
