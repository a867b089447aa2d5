package com.pridalor.firebase.reporting

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import strings.ConsentStrings
import java.lang.ref.WeakReference

/**
 * Gathers the consent region, the stored consent record and the consent dialog behind one entry
 * point.
 */
object ConsentService {

    const val POLICY_URL: String = "https://policy.example/policy.html"

    // Region override; only read on debuggable apps or test devices (see isDebuggable).
    const val REGION_OVERRIDE_SETTING: String = "pridalor_consent_region"

    // Holds the last consent dialog shown so a second one is not stacked on top of it while it is
    // still showing. WeakReference keeps the dialog from leaking its Activity.
    private var dialogRef: WeakReference<AlertDialog>? = null

    /**
     * Gates the region override. Installs that are neither debuggable nor reported as test devices
     * ignore the global setting.
     */
    private fun isDebuggable(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 ||
            TestDeviceDetector.isTestDevice(context)

    fun getStore(context: Context): AnalyticsPromptStore = AnalyticsPromptStore(SharedPreferenceStore(context))

    fun readRecord(context: Context): ConsentRecord = ConsentRecordReader(context).read()

    fun getRegion(context: Context): ConsentRegion = ConsentRegionResolver.resolve(collectSignals(context))

    // Shows the consent dialog. Returns false when the activity is finishing or destroyed, or when a
    // dialog from an earlier call is still showing; returns true once a new dialog has been shown.
    fun showConsentDialog(
        activity: android.app.Activity,
        consent: AnalyticsConsent?,
        onAnswer: (AnalyticsConsent) -> Unit,
    ): Boolean {
        // A dialog cannot be shown on a finishing or destroyed activity, so this returns before
        // anything is built.
        if (activity.isFinishing || activity.isDestroyed) return false
        val current = dialogRef?.get()
        // The weak reference may already be cleared. A cleared or dismissed dialog lets a new one
        // be shown.
        if (current != null && current.isShowing) return false

        val resources = activity.resources
        val message = SpannableStringBuilder(resources.getString(ConsentStrings.MESSAGE))
        if (consent != null) {
            val detail = if (consent == AnalyticsConsent.GRANTED) ConsentStrings.GRANTED_DETAIL else ConsentStrings.DENIED_DETAIL
            message.append("\n\n").append(resources.getString(detail))
        }
        message.append("\n\n")
        // The span covers only the policy link text appended after this index. For example, with a
        // 40-character message the link spans from 40 to the new end.
        val linkStart = message.length
        message.append(resources.getString(ConsentStrings.POLICY_LINK))
        // The span holds the application context, not the activity, so the fallback in
        // PolicyLinkSpan never keeps the activity alive.
        val appContext = activity.applicationContext
        message.setSpan(PolicyLinkSpan(appContext), linkStart, message.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val dialog = AlertDialog.Builder(activity)
            .setTitle(ConsentStrings.TITLE)
            .setMessage(message)
            .setCancelable(false) // explicit answer required, no back/outside dismissal
            .setPositiveButton(ConsentStrings.POSITIVE_BUTTON) { _, _ -> onAnswer.invoke(AnalyticsConsent.GRANTED) }
            .setNegativeButton(ConsentStrings.NEGATIVE_BUTTON) { _, _ -> onAnswer.invoke(AnalyticsConsent.DENIED) }
            .create()
        dialog.show()
        // The message TextView is only found after show(). Without LinkMovementMethod the link is
        // drawn but taps on it are ignored.
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
        dialogRef = WeakReference(dialog)
        return true
    }

    private fun collectSignals(context: Context): ConsentRegionSignals {
        // Each signal is read in its own try, so a failing source only nulls that field and
        // resolution moves on to the next signal.
        val telephony = try { context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager } catch (_: Throwable) { null }
        return ConsentRegionSignals(
            overrideRegion = try { if (isDebuggable(context)) Settings.Global.getString(context.contentResolver, REGION_OVERRIDE_SETTING) else null } catch (_: Throwable) { null },
            tcfGdprApplies = try { readTcfGdprApplies(context) } catch (_: Throwable) { null },
            simCountry = try { telephony?.simCountryIso } catch (_: Throwable) { null },
            networkCountry = try { telephony?.networkCountryIso } catch (_: Throwable) { null },
            localeCountry = try { getDeviceLocaleCountry() } catch (_: Throwable) { null },
        )
    }

    private fun getDeviceLocaleCountry(): String? {
        // Uses the system configuration rather than the app's, so an app-level locale override
        // does not change the country.
        val configuration = android.content.res.Resources.getSystem().configuration
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.locales[0]?.country
        } else {
            @Suppress("DEPRECATION")
            configuration.locale?.country
        }
    }

    // Reads IABTCF_gdprApplies from the default SharedPreferences. The value may be stored as an
    // Int or as a String, so both are handled.
    private fun readTcfGdprApplies(context: Context): Int? {
        // "<package>_preferences" is the file name used for the default SharedPreferences.
        val sharedPreferences = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
        // An absent key yields null, so the region falls through to the country signals.
        if (!sharedPreferences.contains("IABTCF_gdprApplies")) return null
        return try {
            sharedPreferences.getInt("IABTCF_gdprApplies", -1)
        } catch (_: ClassCastException) {
            // A blank or non-numeric string yields null.
            sharedPreferences.getString("IABTCF_gdprApplies", null)?.trim()?.toIntOrNull()
        }
    }

    // Underlined link that opens the privacy policy.
    private class PolicyLinkSpan(private val appContext: Context) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = true
        }

        override fun onClick(widget: View) {
            try {
                // Tries the clicked view's context first; only if that throws is a new task
                // started from the application context.
                widget.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(POLICY_URL)))
            } catch (_: Throwable) { // Fall back to the application context in a new task.
                try {
                    appContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(POLICY_URL)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (_: Throwable) {
                    // Non-crashing best effort: the dialog stays up and the user can choose grant/deny.
                }
            }
        }
    }

    private class SharedPreferenceStore(context: Context) : KeyValueStore {
        private val prefs = context.getSharedPreferences(FirebaseConsentMapper.CONSENT_PREFERENCES, Context.MODE_PRIVATE)

        override fun getString(key: String): String? = prefs.getString(key, null)

        /**
         * commit() writes synchronously and reports success as a Boolean, which apply() would not.
         */
        override fun putString(key: String, value: String): Boolean = prefs.edit().putString(key, value).commit()
    }
}
