/*
 * Tracks whether the current terms version was accepted and runs a parental math gate for
 * restricted audiences. showBannerIfNeeded runs its callback at once when the version is stored.
 * Otherwise it keeps the callback and posts a consent banner onto the decor view, and Accept
 * stores the version, removes the banner, restores the content padding and runs the kept callback.
 * Legal-menu items and banner buttons all go through gateThenRun, and passing the gate skips it
 * for the next minute. While attached, the banner lays itself out again on every global layout, as
 * a bottom bar in portrait and a top row in landscape.
 */
package com.pridalor.ads

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.icu.text.MessageFormat
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.text.InputType
import android.text.Layout
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.util.Locale
import kotlin.random.Random

internal object TermsConsent {

    /**
     * Compared for equality with the stored value, so changing it makes hasAcceptedTerms false for
     * every user until they accept again.
     */
    const val TERMS_VERSION = "2026-11-03"
    const val TERMS_URL = "https://vendor.example/tou.html"
    const val PRIVACY_POLICY_URL = "https://vendor.example/policy.html"

    private const val PREFS = "pridalor_legal"
    private const val KEY_VERSION = "terms_version"
    private const val KEY_AT = "terms_accepted_at"
    /**
     * Elapsed-realtime of the last correct answer. 0 means never, which isRecent treats as not
     * recent.
     */
    @Volatile private var lastPassedAt = 0L

    private var consentGranted = false

    /**
     * Kept from showBannerIfNeeded until acceptance. A later call replaces it, so only the latest
     * callback runs.
     */
    private var pendingConsentCallback: Runnable? = null

    @JvmStatic
    fun isConsentGranted(): Boolean = consentGranted

    @JvmStatic
    fun hasAcceptedTerms(ctx: Context): Boolean =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_VERSION, null) == TERMS_VERSION

    @JvmStatic
    fun isRestricted(): Boolean {
        if (consentGranted) return true
        return try { PridaLorAds.get()?.isChildDirected() == true } catch (_: Throwable) { false }
    }

    // The gate is only shown for restricted audiences and not again within a minute of passing it.
    @JvmStatic
    fun needsGate(): Boolean = isRestricted() && !isRecent(lastPassedAt, SystemClock.elapsedRealtime())

    @JvmStatic
    fun showLegalMenu(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
        val items = mutableListOf(
            activity.getString(R.string.pridalor_legal_privacy),
            activity.getString(R.string.pridalor_legal_terms)
        )
        // The ads-choices item is appended only when required, as the third entry, so its index 2
        // matches onLegalMenuClick.
        if (privacyOptionsRequired()) {
            items.add(activity.getString(R.string.pridalor_legal_ads_choices))
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.pridalor_legal_menu_title)
            .setItems(items.toTypedArray()) { _, w -> onLegalMenuClick(activity, w) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Every item passes the gate first; w is the item's position in the menu list.
     */
    private fun onLegalMenuClick(activity: Activity, w: Int) = gateThenRun(activity) {
        when (w) {
            0 -> openPrivacyPolicy(activity)
            1 -> openTerms(activity)
            2 -> showPrivacyOptions(activity)
        }
    }

    @JvmStatic
    fun showPrivacyOptions(activity: Activity, callback: PridaLorAds.ConsentCallback? = null): Boolean {
        val ads = PridaLorAds.get() ?: return false
        // Returns false when there is no instance or no form is required, and true once the form
        // was asked to show.
        if (!privacyOptionsRequired()) return false
        ads.showPrivacyOptionsForm(activity, callback)
        return true
    }

    @JvmStatic
    fun privacyOptionsRequired(): Boolean {
        // Any throw counts as not required.
        return try { PridaLorAds.get()?.isPrivacyOptionsRequired() == true } catch (_: Throwable) { false }
    }

    @JvmStatic
    fun showBannerIfNeeded(activity: Activity, onConsentGranted: Runnable?) {
        // Already accepted: the callback runs at once and no banner is shown.
        if (hasAcceptedTerms(activity)) { onConsentGranted?.run(); return }
        // The callback is kept before the activity check, so it still waits for a later acceptance
        // even when this activity is finishing.
        pendingConsentCallback = onConsentGranted
        if (activity.isFinishing || activity.isDestroyed) return
        val decor = activity.window.decorView as? ViewGroup ?: return
        // Posted to run after the decor view's pending work; addBannerIfActive checks the activity
        // again when the post runs.
        decor.post { addBannerIfActive(activity, decor) }
    }

    private fun addBannerIfActive(activity: Activity, decor: ViewGroup) {
        if (activity.isFinishing || activity.isDestroyed) return
        showBanner(activity, decor)
    }

    // Parental gate: the user must type the product of two spelled-out numbers.
    @JvmStatic
    fun showMathGate(activity: Activity, onPassed: Runnable) {
        // Within a minute of passing, onPassed runs at once and no dialog is shown.
        if (isRecent(lastPassedAt, SystemClock.elapsedRealtime())) { onPassed.run(); return }
        if (activity.isFinishing || activity.isDestroyed) return
        // nextInt(6, 10) excludes 10, so each factor is 6 to 9 and the answer is 36 to 81.
        val a = Random.nextInt(6, 10)
        val b = Random.nextInt(6, 10)
        val locale = currentLocale(activity)
        val density = activity.resources.displayMetrics.density
        val input = EditText(activity).apply {
            id = View.generateViewId()
            inputType = InputType.TYPE_CLASS_NUMBER
            imeOptions = EditorInfo.IME_ACTION_DONE
            setSingleLine()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Autofill stays off so no saved value is suggested as the answer.
                importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            }
        }
        val question = TextView(activity).apply {
            text = activity.getString(R.string.pridalor_gate_question, spellNumber(a, locale), spellNumber(b, locale))
            textSize = 18f
            // Links the question to the field for accessibility services.
            labelFor = input.id
        }
        val body = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding((20 * density).toInt(), (8 * density).toInt(), (20 * density).toInt(), 0)
            addView(question)
            addView(input)
        }
        // A wrong answer closes the dialog without running onPassed, since the standard positive
        // button dismisses the dialog either way.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.pridalor_gate_title)
            .setView(body)
            .setPositiveButton(android.R.string.ok) { di, w -> checkAnswer(input, a, b, onPassed, di, w) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        // The keyboard's Done action clicks OK, so it goes through the same check.
        input.setOnEditorActionListener { v, actionId, event -> onEditorSubmit(dialog, v, actionId, event) }
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
        input.requestFocus()
    }

    /**
     * A zero width, as before layout, counts as portrait, and so does a square.
     */
    fun isLandscape(width: Int, height: Int): Boolean = width > 0 && width > height

    fun spellNumber(n: Int, locale: Locale): String {
        // Below API 24 the android.icu MessageFormat does not exist, so the digits are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return n.toString()
        return try {
            // The spellout format gives words, e.g. 7 in an English locale becomes "seven". A
            // blank result or any throw falls back to the digits.
            MessageFormat("{0,spellout}", locale).format(arrayOf(n))?.takeIf { it.isNotBlank() } ?: n.toString()
        } catch (_: Throwable) { n.toString() }
    }

    @JvmStatic
    fun isCorrectAnswer(input: String?, a: Int, b: Int): Boolean =
        input != null && input.trim().toIntOrNull() == a * b

    fun isRecent(lastAt: Long, now: Long): Boolean =
        lastAt > 0 && now >= lastAt && (now - lastAt) < 60_000L

    @JvmStatic
    fun openPrivacyPolicy(ctx: Context): Boolean = openUrl(ctx, PRIVACY_POLICY_URL)

    @JvmStatic
    fun openTerms(ctx: Context): Boolean = openUrl(ctx, TERMS_URL)

    @JvmStatic
    fun gateThenRun(activity: Activity, action: Runnable) {
        if (needsGate()) showMathGate(activity, action) else action.run()
    }

    private fun checkAnswer(
        input: EditText, a: Int, b: Int, onPassed: Runnable,
        di: DialogInterface?, w: Int
    ) {
        if (isCorrectAnswer(input.text?.toString(), a, b)) {
            // lastPassedAt is set before onPassed runs, so a gate reached from inside onPassed is
            // skipped.
            lastPassedAt = SystemClock.elapsedRealtime()
            onPassed.run()
        }
    }

    private fun onEditorSubmit(
        dialog: AlertDialog, v: TextView?, actionId: Int, event: KeyEvent?
    ): Boolean {
        // Any other editor action returns false and is left to the default handling.
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        // Goes through the positive button, so the answer check and the dialog's dismissal both
        // run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
        return true
    }

    private fun currentLocale(context: Context): Locale =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) context.resources.configuration.locales[0]
        else @Suppress("DEPRECATION") context.resources.configuration.locale

    private fun showBanner(activity: Activity, decor: ViewGroup) {
        val density = activity.resources.displayMetrics.density
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // The content's padding is captured once, before the banner changes it. layoutBanner adds
        // to these values, and acceptance restores them.
        val pad = intArrayOf(0, 0, 0, 0)
        content?.let {
            pad[0] = it.paddingLeft; pad[1] = it.paddingTop
            pad[2] = it.paddingRight; pad[3] = it.paddingBottom
        }
        val banner = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.argb(240, 0x21, 0x21, 0x21))
            setPadding((16 * density).toInt(), (12 * density).toInt(), (16 * density).toInt(), (8 * density).toInt())
            // Clickable so touches on the banner don't fall through to the views beneath it.
            isClickable = true
        }
        val text = TextView(activity).apply {
            setText(R.string.pridalor_banner_text)
            setTextColor(Color.WHITE); textSize = 14f
        }
        banner.addView(text)
        val row = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.END }
        row.addView(makeButton(activity, R.string.pridalor_legal_terms) { onTermsButton(activity) })
        row.addView(makeButton(activity, R.string.pridalor_legal_privacy) { onPrivacyButton(activity) })
        row.addView(makeButton(activity, R.string.pridalor_btn_accept) {
            onAcceptButton(activity, decor, banner, content, pad)
        })
        banner.addView(row)
        decor.addView(banner, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        layoutBanner(decor, banner, content, pad, density, text, row)
        // After acceptance the listener stays registered, and relayoutIfAttached makes it do
        // nothing once the banner has no parent.
        decor.viewTreeObserver.addOnGlobalLayoutListener {
            relayoutIfAttached(banner, decor, content, pad, density, text, row)
        }
    }

    private fun makeButton(activity: Activity, labelRes: Int, action: () -> Unit): Button =
        Button(activity, null, android.R.attr.borderlessButtonStyle).apply {
            setText(labelRes)
            setTextColor(Color.rgb(0x90, 0xCA, 0xF9))
            setOnClickListener { action() }
            // Zero width with weight 1 gives the three buttons equal shares of the row.
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            isAllCaps = false
            hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_FULL
        }

    private fun onTermsButton(activity: Activity) = gateThenRun(activity) { openTerms(activity) }
    private fun onPrivacyButton(activity: Activity) = gateThenRun(activity) { openPrivacyPolicy(activity) }
    private fun onAcceptButton(
        activity: Activity, decor: ViewGroup, banner: LinearLayout, content: ViewGroup?, pad: IntArray
    ) = gateThenRun(activity) { recordAcceptance(activity, decor, banner, content, pad) }

    private fun recordAcceptance(
        activity: Activity, decor: ViewGroup, banner: LinearLayout, content: ViewGroup?, pad: IntArray
    ) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_VERSION, TERMS_VERSION)
            .putLong(KEY_AT, System.currentTimeMillis()).apply()
        decor.removeView(banner)
        content?.setPadding(pad[0], pad[1], pad[2], pad[3])
        // The field is cleared before the callback runs, so a callback that calls
        // showBannerIfNeeded again can keep a new callback.
        val callback = pendingConsentCallback
        pendingConsentCallback = null
        callback?.run()
    }

    private fun verticalOffset(parent: View, child: View): Int {
        val a = IntArray(2)
        val b = IntArray(2)
        parent.getLocationInWindow(a)
        child.getLocationInWindow(b)
        // Difference of the window y positions; a parent at 0 and a child at 210 give 210.
        return b[1] - a[1]
    }

    private fun actionBarBottom(decor: ViewGroup): Int {
        val res = decor.resources
        // Looks up the container id both in the app package and in the platform package; an id of
        // 0 means not found and is dropped.
        val ids = listOf(
            res.getIdentifier("action_bar_container", "id", decor.context.packageName),
            res.getIdentifier("action_bar_container", "id", "android")
        )
        // The largest bottom edge among the shown containers, or 0 when none is shown.
        return ids.filter { it != 0 }
            .mapNotNull { decor.findViewById<View>(it) }
            .filter { it.isShown && it.height > 0 }
            .maxOfOrNull { verticalOffset(decor, it) + it.height } ?: 0
    }

    private fun relayoutIfAttached(
        banner: LinearLayout, decor: ViewGroup, content: ViewGroup?, pad: IntArray, density: Float,
        text: TextView, row: LinearLayout
    ) {
        if (banner.parent != null) layoutBanner(decor, banner, content, pad, density, text, row)
    }

    // In landscape the banner sits at the top below the action bar; otherwise at the bottom.
    // The content view is padded so the banner does not cover it.
    private fun layoutBanner(
        decor: ViewGroup, banner: LinearLayout, content: ViewGroup?, pad: IntArray, density: Float,
        text: TextView, row: LinearLayout
    ) {
        val insets = ViewCompat.getRootWindowInsets(decor)?.getInsets(WindowInsetsCompat.Type.systemBars())
        val lp = banner.layoutParams as FrameLayout.LayoutParams
        val landscape = isLandscape(decor.width, decor.height)
        applyBannerOrientation(banner, density, text, row, landscape)
        val gravity = if (landscape) Gravity.TOP or Gravity.CENTER_HORIZONTAL else Gravity.BOTTOM
        // The content's top, pushed further down when a visible action bar ends lower.
        val contentTop = maxOf(
            if (content != null) verticalOffset(decor, content) else 0,
            actionBarBottom(decor)
        )
        // In landscape, the lower of the system bar inset and the content top; e.g. an inset of 63
        // and a content top of 210 give 210.
        val top = bannerTopMargin(landscape, insets?.top ?: 0, contentTop)
        // In portrait the bottom margin keeps the banner above the navigation bar inset.
        val bottom = if (landscape) 0 else (insets?.bottom ?: 0)
        // The params are assigned only when something changed. Assigning them requests a layout,
        // and this code runs from a global layout listener that would otherwise keep firing.
        if (lp.gravity != gravity || lp.width != FrameLayout.LayoutParams.MATCH_PARENT ||
            lp.topMargin != top || lp.bottomMargin != bottom) {
            lp.gravity = gravity
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT; lp.topMargin = top; lp.bottomMargin = bottom
            banner.layoutParams = lp
        }
        // In landscape the padding spans from the content's top to the banner's bottom: a top of
        // 210, a height of 90 and content at 150 give 150. The result never goes below zero.
        val structuralHeight = if (landscape) {
            (top + banner.height - (if (content != null) verticalOffset(decor, content) else 0)).coerceAtLeast(0)
        } else {
            banner.height
        }
        val padding = adjustPadding(pad, structuralHeight, landscape)
        // The same guard applies: padding is set only when its top or bottom differs.
        if (content != null && (content.paddingTop != padding[1] || content.paddingBottom != padding[3])) {
            content.setPadding(padding[0], padding[1], padding[2], padding[3])
        }
    }

    private fun applyBannerOrientation(
        banner: LinearLayout, density: Float, text: TextView, row: LinearLayout, landscape: Boolean
    ) {
        val targetOrientation = if (landscape) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        // Returns early when the orientation already matches, so repeated layouts don't reset
        // padding and params.
        if (banner.orientation == targetOrientation) return
        banner.orientation = targetOrientation
        banner.gravity = if (landscape) Gravity.CENTER_VERTICAL else Gravity.NO_GRAVITY
        // At a density of 2, landscape gives 8 px of vertical padding and portrait gives 24 px,
        // with 16 px at the bottom.
        val vPad = ((if (landscape) 4 else 12) * density).toInt()
        val hPad = (16 * density).toInt()
        val bPad = if (landscape) vPad else (8 * density).toInt()
        banner.setPadding(hPad, vPad, hPad, bPad)
        text.textSize = if (landscape) 12f else 14f
        text.layoutParams = buildLayoutParams(landscape, 1f)
        // In landscape the text and the button row share the width in a 1 to 1.2 ratio.
        row.layoutParams = buildLayoutParams(landscape, 1.2f)
    }

    fun buildLayoutParams(landscape: Boolean, weight: Float): LinearLayout.LayoutParams {
        return if (landscape) {
            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight)
        } else {
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    fun bannerTopMargin(landscape: Boolean, systemTop: Int, contentTop: Int): Int {
        return if (landscape) maxOf(systemTop, contentTop) else 0
    }

    fun adjustPadding(original: IntArray, bannerHeight: Int, landscape: Boolean): IntArray {
        // Only one side grows: with padding [0,0,0,20] and a height of 120, portrait gives a
        // bottom of 140 and landscape gives a top of 120.
        val top = original[1] + if (landscape) bannerHeight else 0
        val bottom = original[3] + if (landscape) 0 else bannerHeight
        return intArrayOf(original[0], top, original[2], bottom)
    }

    private fun openUrl(ctx: Context, url: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // A context that isn't an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try { ctx.startActivity(intent); true }
        catch (_: ActivityNotFoundException) {
            // When no app can handle the link, or starting it is refused, the address is shown in
            // a toast and the call returns false.
            Toast.makeText(ctx, url, Toast.LENGTH_LONG).show(); false
        } catch (_: SecurityException) {
            Toast.makeText(ctx, url, Toast.LENGTH_LONG).show(); false
        }
    }
}
