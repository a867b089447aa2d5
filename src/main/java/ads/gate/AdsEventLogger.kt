package ads.gate

import app.analytics.SafeReporter
import com.pridalor.ads.AnalyticsListener

/**
 * The one sink for every ads event. Params are enriched via [AdEventParams];
 * if the host registered an [AnalyticsListener] the event is forwarded to it,
 * otherwise it goes to [SafeReporter].
 */
internal class AdsEventLogger(private val listener: AnalyticsListener?) {
    fun logEvent(name: String, params: Map<String, Any?> = emptyMap()) {
        // Enrichment runs before either path, so the listener and the reporter receive the same
        // params.
        val enriched = AdEventParams.enrich(name, params.filterValues { it != null }.mapValues { it.value!! })
        val l = listener
        if (l == null) {
            SafeReporter.logEvent(name, enriched)
        } else {
            // Isolate a faulty host listener.
            try {
                // An event whose listener throws is dropped, not passed on to SafeReporter.
                l.onAdsEvent(name, enriched)
            } catch (_: Throwable) {
                // Observers must not propagate failures into the gated flow.
            }
        }
    }
}
