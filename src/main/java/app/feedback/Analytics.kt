package app.feedback

import com.pridalor.firebase.reporting.PridaLorReporting

/** App-side analytics fan-out — forwards a custom event to the reporting service. */
internal object Analytics {
  /**
   * Forwards a custom event to the reporting service. No-op before the reporting service is
   * initialized; any failure is swallowed.
   */
  fun logEvent(name: String, params: Map<String, Any?> = emptyMap()) {
    try {
      // get() yields null before initialization, so the safe call makes this a no-op; catching
      // Throwable stops even Errors from reaching the caller.
      PridaLorReporting.get()?.logEvent(name, params)
    } catch (_: Throwable) {
      // Reporting must never break support.
    }
  }

  /**
   * Reports a non-fatal error via the reporting service's `reportOnce`. No-op before the
   * reporting service is initialized; any failure is swallowed like in [logEvent].
   */
  fun reportError(t: Throwable) {
    try {
      // Same guard as logEvent, so failing to report an error never raises another.
      PridaLorReporting.get()?.reportOnce(t)
    } catch (_: Throwable) {
      // Reporting must never break support.
    }
  }
}
