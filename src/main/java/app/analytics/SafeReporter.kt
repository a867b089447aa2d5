/*
 * Forwards events, errors and user properties to PridaLorReporting, doing nothing when get()
 * returns null and catching every throwable so a reporting failure never reaches the caller.
 */
package app.analytics

import android.os.Bundle
import com.pridalor.firebase.reporting.PridaLorReporting

object SafeReporter {

    /**
     * Int values are widened to Long and Float values to Double, while Booleans and any other type
     * are stored as toString() text, so true becomes "true".
     */
    private fun putValue(bundle: Bundle, key: String, value: Any) {
        when (value) {
            is String -> bundle.putString(key, value)
            is Int -> bundle.putLong(key, value.toLong())
            is Long -> bundle.putLong(key, value)
            is Double -> bundle.putDouble(key, value)
            is Float -> bundle.putDouble(key, value.toDouble())
            is Boolean -> bundle.putString(key, value.toString())
            else -> bundle.putString(key, value.toString())
        }
    }

    fun reportError(t: Throwable) {
        try {
            PridaLorReporting.get()?.reportOnce(t)
        } catch (_: Throwable) {
        }
    }

    fun logEvent(name: String, params: Map<String, Any?>) {
        try {
            PridaLorReporting.get()?.logEvent(name, params)
        } catch (_: Throwable) {
        }
    }

    /**
     * Each item map becomes its own Bundle through putValue, and the resulting array is stored
     * under the "items" key beside the top-level params.
     */
    fun logEventWithItems(name: String, params: Map<String, Any>, items: List<Map<String, Any>>) {
        try {
            val bundle = Bundle()
            for ((k, v) in params) putValue(bundle, k, v)
            val arr = items.map { item ->
                Bundle().also { b -> for ((k, v) in item) putValue(b, k, v) }
            }.toTypedArray()
            bundle.putParcelableArray("items", arr)
            PridaLorReporting.get()?.logEvent(name, bundle)
        } catch (_: Throwable) {
        }
    }

    fun setUserProperty(name: String, value: String?) {
        try {
            PridaLorReporting.get()?.setUserProperty(name, value)
        } catch (_: Throwable) {
        }
    }
}
