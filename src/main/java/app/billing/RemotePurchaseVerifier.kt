/*
 * Sends a purchase to a remote endpoint and reports its verdict through a callback. verify starts
 * a fresh thread for each call and returns at once, so the callback runs on that worker thread.
 * performVerify posts a JSON body and reads the "valid" flag from a 2xx reply. It logs verify_ok,
 * verify_fail or verify_error. Non-2xx replies and any thrown error report failValue.
 */
package app.billing

import com.pridalor.billing.PurchaseVerifier
import com.pridalor.billing.ResultCallback
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Verifies a purchase by POSTing it to [endpoint] on a background thread.
 *
 * Expected endpoint contract:
 *   POST <endpoint>
 *   body: {"packageName":"...","productId":"...","purchaseToken":"..."}
 *   2xx -> {"valid": true|false}
 *
 * HTTP and network errors report [failValue] to the callback.
 */
internal class RemotePurchaseVerifier(
    private val endpoint: String,
    private val packageName: String,
    private val events: BillingEventTracker,
    private val failValue: Boolean = true,
) : PurchaseVerifier {

    override fun verify(productId: String, purchaseToken: String, result: ResultCallback) {
        // No thread pool is used, so each verification gets its own thread. Callers must not
        // assume the result arrives on the main thread.
        Thread { performVerify(productId, purchaseToken, result) }.start()
    }

    private fun performVerify(productId: String, purchaseToken: String, result: ResultCallback) {
        var connection: HttpURLConnection? = null
        try {
            val payload = JSONObject()
                .put("packageName", packageName)
                .put("productId", productId)
                .put("purchaseToken", purchaseToken)
                .toString()
            connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                // A connect or read timeout throws and is reported through the catch block as
                // failValue.
                connectTimeout = 10_000
                readTimeout = 10_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
            }
            connection.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
            // Reading responseCode sends the request and waits for the reply status.
            val code = connection.responseCode
            if (code !in 200..299) {
                // Non-2xx responses report the configured fail value.
                events.logEvent("verify_error", mapOf("product" to productId, "http" to code))
                result.onResult(failValue)
                return
            }
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            // A missing or non-boolean "valid" field gives false. A body that is not JSON throws
            // and reports failValue instead.
            val valid = JSONObject(body).optBoolean("valid", false)
            events.logEvent(
                if (valid) "verify_ok" else "verify_fail",
                mapOf("product" to productId),
            )
            result.onResult(valid)
        } catch (t: Throwable) {
            events.logEvent(
                "verify_error",
                mapOf("product" to productId, "error" to t.javaClass.simpleName),
            )
            result.onResult(failValue)
        } finally {
            // runCatching keeps a disconnect error from escaping after the callback has already
            // fired.
            runCatching { connection?.disconnect() }
        }
    }
}
