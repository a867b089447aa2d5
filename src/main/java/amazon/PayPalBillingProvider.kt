/*
 * Sells subscriptions through a remote server and PayPal approval pages instead of an in-app store
 * catalog. launchPurchase posts to the server's create-subscription endpoint on a worker thread,
 * stores the returned subscription id and a timestamped pending flag, then opens the approval URL
 * on the main thread. A later queryOwnedPurchases posts to the verify endpoint and reports an
 * owned purchase or an empty list. It retries while a pending flag is under thirty minutes old.
 * The subscription id and pending flag are the state shared between these calls, kept in private
 * SharedPreferences so they outlive the process.
 */
package amazon

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.browser.customtabs.CustomTabsIntent
import com.pridalor.billing.Plan
import com.pridalor.billing.provider.BillingProvider
import com.pridalor.billing.provider.OwnedPurchase
import com.pridalor.billing.provider.ProductRef
import com.pridalor.billing.provider.ProviderListener
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * catalog maps each plan to the product reference reported back to the listener; planSuffix and
 * brandName are optional extras sent to the server, and a null or empty serverUrl disables
 * purchases and verification.
 */
class PayPalBillingProvider(
    context: Context,
    private val catalog: Map<Plan, ProductRef>,
    private val listener: ProviderListener,
    private val serverUrl: String?,
    private val sandbox: Boolean,
    deviceIdOverride: String?,
    private val planSuffix: String?,
    private val brandName: String?,
) : BillingProvider {

    private val appContext = context.applicationContext
    /**
     * Worker-thread results reach onOwnedPurchases and onPurchaseError through this handler on the
     * main thread, while onProviderEvent and onProviderError are called directly from whichever
     * thread is running.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Uses a non-empty override first, then ANDROID_ID, and falls back to "unknown" when the
     * lookup throws or yields null or empty; the result is sent as deviceId in every server
     * request.
     */
    private val deviceId: String = deviceIdOverride?.takeIf { it.isNotEmpty() } ?: run {
        val id = try {
            Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (t: Throwable) {
            null
        }
        id.orEmpty().ifEmpty { "unknown" }
    }

    override fun connect() {
        // The event is sent before the check, so it also fires, with configured false, when
        // connecting fails.
        listener.onProviderEvent("paypal_connect", mapOf("configured" to !serverUrl.isNullOrEmpty()))
        if (serverUrl.isNullOrEmpty()) {
            listener.onConnectFailed("paypal_server_unset")
            return
        }
        listener.onConnected()
    }

    override fun disconnect() {}

    override fun queryProducts() {
        listener.onProviderEvent("paypal_products", mapOf("plans" to catalog.size))
        // No product details are fetched; the listener always gets an empty list, while the event
        // only reports how many plans are configured.
        listener.onProductsFetched(emptyList())
    }

    override fun queryOwnedPurchases() {
        val url = serverUrl
        if (url.isNullOrEmpty()) {
            listener.onOwnedPurchases(emptyList())
            return
        }
        // Read on the calling thread before the worker starts; a stale pending flag is cleared
        // here and verification then makes a single attempt.
        val pending = isPendingValid()
        Thread {
            verifySubscription(pending, url)
        }.start()
    }

    /**
     * Loops until a result is posted: with retry one request is made, with retry up to three,
     * pausing two seconds between tries. Example: INACTIVE, INACTIVE, INACTIVE sends three
     * requests with two pauses, then clears pending and reports an empty list; INACTIVE then
     * ACTIVE stops at the second attempt.
     */
    private fun verifySubscription(retry: Boolean, serverUrl: String) {
        val maxAttempts = if (retry) 3 else 1
        var attempt = 0
        while (true) {
            attempt += 1
            var subscriptionType: String? = null
            val state = try {
                val body = JSONObject()
                    .put("deviceId", deviceId)
                    .put("sandbox", sandbox)
                // Sent only when an id was stored by an earlier create-subscription call.
                loadSubscriptionId()?.let { body.put("subscriptionId", it) }
                val resp = postJson("$serverUrl/paypal/verify", body)
                when {
                    // postJson returns null for any non-2xx status, which is treated like a
                    // network failure rather than as an inactive subscription.
                    resp == null -> SubscriptionState.UNKNOWN
                    resp.optBoolean("active", false) -> {
                        // optString gives an empty string when the key is absent, turned into null
                        // here so ownedPurchaseFor uses its fallback.
                        subscriptionType = resp.optString("subscriptionType").takeIf { it.isNotEmpty() }
                        SubscriptionState.ACTIVE
                    }
                    else -> SubscriptionState.INACTIVE
                }
            } catch (t: Throwable) {
                // Exceptions, including timeouts and malformed JSON, become UNKNOWN and are
                // retried like a null response.
                listener.onProviderError("paypal_verify", t)
                SubscriptionState.UNKNOWN
            }
            when (state) {
                SubscriptionState.ACTIVE -> {
                    clearPending()
                    listener.onProviderEvent("paypal_verify_active", emptyMap())
                    val owned = ownedPurchaseFor(subscriptionType)
                    mainHandler.post { listener.onOwnedPurchases(listOfNotNull(owned)) }
                    return
                }
                SubscriptionState.INACTIVE -> {
                    if (retry && attempt < maxAttempts) {
                        pause(2000L)
                        continue
                    }
                    clearPending()
                    listener.onProviderEvent("paypal_verify_inactive", emptyMap())
                    mainHandler.post { listener.onOwnedPurchases(emptyList()) }
                    return
                }
                // After the last attempt the pending flag is kept, and when a subscription id is
                // stored no onOwnedPurchases call is made at all, so the listener gets only the
                // event.
                SubscriptionState.UNKNOWN -> {
                    if (retry && attempt < maxAttempts) {
                        pause(2000L)
                        continue
                    }
                    listener.onProviderEvent("paypal_verify_unknown", emptyMap())
                    if (loadSubscriptionId().isNullOrEmpty()) {
                        mainHandler.post { listener.onOwnedPurchases(emptyList()) }
                    }
                    return
                }
            }
        }
    }

    /**
     * Checks run in order and each failure reports a distinct code: -10 unmapped plan, -11
     * one-time or non-subscription plan, -12 no server, then -13 to -15 from the worker and
     * browser steps.
     */
    override fun launchPurchase(activity: Activity, plan: Plan) {
        val ref = catalog[plan]
        if (ref == null) {
            listener.onPurchaseError(null, -10, "plan_not_configured")
            return
        }
        if (!ref.isSubscription) {
            listener.onPurchaseError(ref.productId, -11, "paypal_onetime_unsupported")
            return
        }
        val planId = planIdFor(plan)
        val serverUrl = serverUrl
        if (planId == null) {
            listener.onPurchaseError(ref.productId, -11, "plan_not_subscription")
            return
        }
        if (serverUrl.isNullOrEmpty()) {
            listener.onPurchaseError(ref.productId, -12, "paypal_server_unset")
            return
        }
        // Set before the request so a verification within thirty minutes retries; every failure
        // path below clears it again.
        markPending()
        listener.onProviderEvent("paypal_purchase_launch", mapOf("plan" to plan.name))
        Thread {
            try {
                val body = JSONObject()
                    .put("deviceId", deviceId)
                    .put("planId", planId)
                    .put("sandbox", sandbox)
                if (!brandName.isNullOrEmpty()) body.put("brandName", brandName)
                val resp = postJson("$serverUrl/paypal/create-subscription", body)
                // orEmpty turns a null response into an empty string, so the single check on the
                // next line covers missing, failed and URL-less responses.
                val approvalUrl = resp?.optString("approval_url").orEmpty()
                val subscriptionId = resp?.optString("subscription_id").orEmpty()
                if (resp == null || !resp.optBoolean("success", false) || approvalUrl.isEmpty()) {
                    clearPending()
                    val err = resp?.optString("error").orEmpty().ifEmpty { "create_subscription_failed" }
                    mainHandler.post {
                        listener.onPurchaseError(ref.productId, -13, err)
                    }
                    return@Thread
                }
                // An empty id leaves any previously stored id in place.
                if (subscriptionId.isNotEmpty()) saveSubscriptionId(subscriptionId)
                mainHandler.post { openApprovalUrl(activity, approvalUrl, ref.productId) }
            } catch (t: Throwable) {
                clearPending()
                listener.onProviderError("paypal_create_subscription", t)
                mainHandler.post {
                    listener.onPurchaseError(ref.productId, -14, "network_error")
                }
            }
        }.start()
    }

    private fun openApprovalUrl(activity: Activity, approvalUrl: String, productId: String) {
        // A finished activity ends the flow silently, leaving the pending flag set and no error
        // reported.
        if (activity.isFinishing || activity.isDestroyed) return
        try {
            val customTabs = CustomTabsIntent.Builder().setShowTitle(true).build()
            // NO_HISTORY keeps the approval page out of the back stack once the user leaves it.
            customTabs.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            customTabs.launchUrl(activity, Uri.parse(approvalUrl))
            listener.onProviderEvent("paypal_approval_opened", mapOf("product" to productId))
        } catch (t: Throwable) {
            // Custom tabs unavailable: fall back to a plain browser intent.
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(approvalUrl))
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                listener.onProviderEvent("paypal_approval_opened_browser", mapOf("product" to productId))
            } catch (browserError: Throwable) {
                clearPending()
                listener.onProviderError("paypal_open_tab", browserError)
                listener.onPurchaseError(productId, -15, "no_browser")
            }
        }
    }

    /**
     * Example: "Annual" lowercases to "annual" and picks the ANNUAL product; null or "weekly"
     * falls back to MONTHLY, then ANNUAL, and returns null when neither is configured. The token
     * is the stored subscription id, or "paypal" when none is stored.
     */
    private fun ownedPurchaseFor(subscriptionType: String?): OwnedPurchase? {
        val productId = when (subscriptionType?.lowercase(Locale.ROOT)) {
            "monthly" -> catalog[Plan.MONTHLY]?.productId
            "yearly", "annual" -> catalog[Plan.ANNUAL]?.productId
            else -> null
        } ?: catalog[Plan.MONTHLY]?.productId ?: catalog[Plan.ANNUAL]?.productId
        ?: return null
        return OwnedPurchase(productId, true, true, loadSubscriptionId() ?: "paypal")
    }

    private fun planIdFor(plan: Plan): String? =
        when (plan) {
            // Example: suffix "v2" gives "monthly-v2"; null or empty gives "monthly".
            Plan.MONTHLY -> "monthly" + if (planSuffix.isNullOrEmpty()) "" else "-$planSuffix"
            Plan.ANNUAL -> "yearly" + if (planSuffix.isNullOrEmpty()) "" else "-$planSuffix"
            Plan.REMOVE_ADS -> null
        }

    /**
     * Returns parsed JSON only for 2xx responses; connection, IO and parse errors propagate to the
     * caller, and the connection is always disconnected.
     */
    private fun postJson(endpoint: String, body: JSONObject): JSONObject? {
        val conn = URL(endpoint).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            // 15 seconds to connect and 20 to read.
            conn.connectTimeout = 15000
            conn.readTimeout = 20000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Accept", "application/json")
            conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            val code = conn.responseCode
            if (code !in 200..299) return null
            return conn.inputStream.bufferedReader(Charsets.UTF_8).use {
                JSONObject(it.readText())
            }
        } finally {
            try {
                conn.disconnect()
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * apply writes asynchronously, so a crash right after may lose the id.
     */
    private fun saveSubscriptionId(value: String) {
        prefs.edit().putString(K_SUB_ID, value).apply()
    }

    private fun loadSubscriptionId(): String? = prefs.getString(K_SUB_ID, null)

    private fun clearPending() {
        prefs.edit().remove(K_PENDING).remove(K_PENDING_TS).apply()
    }

    /**
     * Example: marked 10 minutes ago gives 600000 ms, under 1800000, so valid; 40 minutes is stale
     * and clears the flag. A missing timestamp reads as 0 and is always stale.
     */
    private fun isPendingValid(): Boolean {
        if (!prefs.getBoolean(K_PENDING, false)) return false
        val age = System.currentTimeMillis() - prefs.getLong(K_PENDING_TS, 0L)
        val valid = age < 30 * 60 * 1000L
        if (!valid) clearPending()
        return valid
    }

    private fun markPending() {
        prefs.edit()
            .putBoolean(K_PENDING, true)
            .putLong(K_PENDING_TS, System.currentTimeMillis())
            .apply()
    }

    /**
     * An interrupt ends the pause early and is swallowed, so the retry proceeds at once.
     */
    private fun pause(ms: Long) {
        try {
            Thread.sleep(ms)
        } catch (_: InterruptedException) {
        }
    }

    private enum class SubscriptionState { ACTIVE, INACTIVE, UNKNOWN }

    private companion object {
        const val PREFS = "pridalor_billing_paypal"
        const val K_SUB_ID = "subscription_id"
        const val K_PENDING = "pending"
        const val K_PENDING_TS = "pending_ts"
    }

}
