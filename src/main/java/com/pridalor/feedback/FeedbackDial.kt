/*
 * Adds a floating feedback dial to an activity's content view: a round button at the bottom end
 * that, when tapped, dims the screen and fans out up to three rows that open a WhatsApp chat, a
 * Tally form or a community link in another app. Builder collects the settings, and attach finds
 * the content view and constructs the dial, which builds views only when at least one channel is
 * set. Open and nudged state live in isOpen and isNudged, and a main-looper handler slides the
 * idle dial partly off the end edge after a delay. The menu's margins are recomputed after layout
 * and inset changes so it stays above the system bars and any visible ad view. Events and errors
 * go to the supplied reporters or else to PridaLorReporting, and an optional static gate can stop
 * every link launch.
 */
package com.pridalor.feedback

import resources.FeedbackIcons
import resources.FeedbackStrings
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pridalor.firebase.reporting.PridaLorReporting

class FeedbackDial private constructor(
    private val activity: Activity,
    container: ViewGroup,
    builder: Builder,
) {
    /**
     * Pixels per dp, used by dp(); at density 2.625, dp(16) rounds 42.0 to 42.
     */
    private val density = activity.resources.displayMetrics.density
    private val whatsAppNumber = builder.whatsAppNumber
    private val tallyFormId = builder.tallyFormId
    private val communityUrl = builder.communityUrl
    private val bottomMarginDp = builder.bottomMarginDp
    /**
     * Zero, the Builder default, turns the idle nudge off entirely.
     */
    private val nudgeAfterSeconds = builder.peekAfterSeconds
    private val avoidBanners = builder.avoidBanners
    private val onError = builder.onError
    private val onEvent = builder.onEvent
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One shared Runnable instance, so removeCallbacks can always find and cancel the pending
     * nudge.
     */
    private val nudgeRunnable = Runnable { nudge() }
    /**
     * All view fields stay null when no channel is configured; every method that uses them returns
     * early or skips on null.
     */
    private var dimView: View? = null

    private var menu: LinearLayout? = null
    private var dialLayout: LinearLayout? = null
    private var formLayout: LinearLayout? = null
    private var communityLayout: LinearLayout? = null

    private var dial: ImageButton? = null
    private var isOpen = false
    private var isNudged = false

    init {
        // A channel counts only when its string is non-null and non-empty; with none, nothing is
        // attached and the object does nothing.
        if (!whatsAppNumber.isNullOrEmpty() || !tallyFormId.isNullOrEmpty() || !communityUrl.isNullOrEmpty()) {
            attachViews(container)
        }
    }

    /**
     * Does nothing before views exist; hiding while open collapses first, so the dim overlay is
     * not left covering the screen.
     */
    fun setVisible(visible: Boolean) {
        val layout = menu ?: return
        if (!visible && isOpen) collapse()
        layout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun attachViews(container: ViewGroup) {
        dimView = View(activity).apply {
            setBackgroundColor(0x66000000)
            visibility = View.GONE
            // Clickable so taps on the dimmed area close the menu instead of reaching the views
            // below it.
            isClickable = true
            setOnClickListener { collapse() }
        }
        container.addView(dimView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        menu = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.END
        }
        val menuParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.END,
        ).apply {
            bottomMargin = dp(bottomMarginDp)
            marginEnd = dp(16)
            rightMargin = dp(16)
        }
        container.addView(menu, menuParams)
        // Posted so the first position update runs after the menu is attached and the parent has a
        // height and window insets.
        menu!!.post { updateLayoutPosition() }
        menu!!.setOnApplyWindowInsetsListener { _, insets ->
            updateLayoutPosition()
            insets
        }
        if (avoidBanners) {
            // Runs on every global layout pass, so banners that appear or resize later push the
            // dial up.
            container.viewTreeObserver.addOnGlobalLayoutListener { updateLayoutPosition() }
        }

        // Rows are added top to bottom as community, form, WhatsApp, so WhatsApp sits nearest the
        // dial, which is added last at the bottom.
        if (!communityUrl.isNullOrEmpty()) {
            communityLayout = createMenuItem(activity.getString(FeedbackStrings.COMMUNITY_LABEL), 0xFF5865F2.toInt(), FeedbackIcons.COMMUNITY) { openCommunity() }
            // Rows start GONE and only become visible through fadeIn when the dial opens.
            communityLayout!!.visibility = View.GONE
            menu!!.addView(communityLayout)
        }

        if (!tallyFormId.isNullOrEmpty()) {
            formLayout = createMenuItem(activity.getString(FeedbackStrings.FORM_LABEL), 0xFF1A73E8.toInt(), FeedbackIcons.FORM) { openForm() }
            formLayout!!.visibility = View.GONE
            menu!!.addView(formLayout)
        }

        if (!whatsAppNumber.isNullOrEmpty()) {
            dialLayout = createMenuItem("WhatsApp", 0xFF25D366.toInt(), FeedbackIcons.WHATSAPP) { openWhatsApp() }
            dialLayout!!.visibility = View.GONE
            menu!!.addView(dialLayout)
        }

        dial = createButton(56, 0xFF455A64.toInt(), FeedbackIcons.OPEN)
        val dialParams = LinearLayout.LayoutParams(dp(56), dp(56)).apply {
            gravity = Gravity.END
        }
        dial!!.layoutParams = dialParams
        dial!!.setOnClickListener { toggle() }
        menu!!.addView(dial)

        schedulePeek()
    }

    /**
     * Opening also cancels any nudge and slides the dial back into view before expanding.
     */
    private fun toggle() {
        if (isOpen) collapse() else {
            cancelNudge()
            expand()
        }
    }

    private fun reportEvent(name: String) {
        try {
            // A supplied callback replaces PridaLorReporting; any Throwable is swallowed so
            // reporting never breaks the dial.
            val cb = onEvent
            if (cb != null) {
                cb.onFeedbackEvent(name)
            } else {
                PridaLorReporting.get()?.logEvent(name)
            }
        } catch (_: Throwable) {}
    }

    /**
     * Same pattern as reportEvent: the supplied callback wins and any Throwable is swallowed.
     */
    private fun reportError(throwable: Throwable) {
        try {
            val cb = onError
            if (cb != null) {
                cb.onFeedbackError(throwable)
            } else {
                PridaLorReporting.get()?.reportOnce(throwable)
            }
        } catch (_: Throwable) {}
    }

    private fun expand() {
        isOpen = true
        reportEvent("feedback_dial_open")
        mainHandler.removeCallbacks(nudgeRunnable)
        dimView?.visibility = View.VISIBLE
        dial?.setImageResource(FeedbackIcons.CLOSE)

        // Staggered delays of 0, 40 and 80 ms make the rows appear from the dial upward.
        dialLayout?.let { fadeIn(it, 0) }
        formLayout?.let { fadeIn(it, 40) }
        communityLayout?.let { fadeIn(it, 80) }
    }

    private fun collapse() {
        isOpen = false
        dial?.setImageResource(FeedbackIcons.OPEN)
        dimView?.visibility = View.GONE

        dialLayout?.let { fadeOut(it) }
        formLayout?.let { fadeOut(it) }
        communityLayout?.let { fadeOut(it) }
        // Closing restarts the idle timer, but the nudge only fires again after an open has
        // cleared isNudged.
        schedulePeek()
    }

    private fun fadeIn(view: View, delay: Long) {
        view.visibility = View.VISIBLE
        view.alpha = 0f
        view.translationY = dp(16).toFloat()
        // Clearing the listener drops a HideAnimatorListener left by fadeOut, so this animation
        // does not set the row GONE when it ends.
        view.animate().setListener(null).alpha(1f).translationY(0f).setStartDelay(delay).setDuration(160).start()
    }

    private fun fadeOut(view: View) {
        view.animate().alpha(0f).translationY(dp(16).toFloat())
            .setStartDelay(0).setDuration(120)
            .setListener(HideAnimatorListener(view)).start()
    }

    private fun createMenuItem(label: String, color: Int, iconRes: Int, listener: () -> Unit): LinearLayout {
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }
        // The 14 dp bottom margin spaces the rows apart and from the dial below them.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            bottomMargin = dp(14)
            gravity = Gravity.END
        }
        layout.layoutParams = layoutParams

        val labelView = TextView(activity).apply {
            text = label
            setTextColor(0xFF202124.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            setPadding(dp(12), dp(6), dp(12), dp(6))
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = dp(6).toFloat()
            }
            elevation = dp(2).toFloat()
            val labelParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            )
            labelParams.marginEnd = dp(12)
            labelParams.rightMargin = dp(12)
            labelParams.gravity = Gravity.CENTER_VERTICAL
            this.layoutParams = labelParams
        }
        layout.addView(labelView)

        val fab = createButton(44, color, iconRes)
        layout.addView(fab)

        // Collapsing runs before the action, so the menu is closed by the time another app opens.
        layout.setOnClickListener { collapse(); listener() }
        // Child 1 is the round button; ImageButton consumes its own clicks, so it needs its own
        // listener, while taps on the label fall through to the row.
        layout.getChildAt(1).setOnClickListener { collapse(); listener() }
        return layout
    }

    private fun openWhatsApp() {
        reportEvent("feedback_whatsapp_tap")
        // For example, an app labelled Notes at version 2.1 pre-fills "[Notes v2.1] ", URL-encoded
        // into the text parameter.
        val prefilled = "[${getAppName()} v${getAppVersion()}] "
        val url = "https://wa.me/$whatsAppNumber?text=${Uri.encode(prefilled)}"
        openUrl(url, activity.getString(FeedbackStrings.WHATSAPP_FAILED))
    }

    private fun openForm() {
        reportEvent("feedback_form_tap")
        val appName = getAppName()
        val appVersion = getAppVersion()
        // Package name, app label and version are each URL-encoded into query parameters for the
        // form.
        val url = "https://tally.so/r/$tallyFormId?app=${Uri.encode(activity.packageName)}&name=${Uri.encode(appName)}&version=${Uri.encode(appVersion)}"
        openUrl(url, activity.getString(FeedbackStrings.OPEN_FAILED))
    }

    private fun openCommunity() {
        reportEvent("feedback_community_tap")
        // Returns only if communityUrl is null; the row only exists when it is non-empty.
        val url = communityUrl ?: return
        openUrl(url, activity.getString(FeedbackStrings.OPEN_FAILED))
    }

    private fun openUrl(url: String, errorMessage: String) {
        // When the gate reports true the tap does nothing, with no toast and no event.
        if (isShabbat(activity)) return
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Adds the new-task flag before starting the view intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            android.widget.Toast.makeText(activity, errorMessage, android.widget.Toast.LENGTH_LONG).show()
            reportEvent("feedback_launch_no_app")
        }
    }

    private fun getAppVersion(): String {
        return try {
            // versionName can be null, in which case an empty string is used; the prefill then
            // reads as "v" with nothing after it.
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            reportError(e)
            ""
        }
    }

    private fun getAppName(): String {
        return try {
            activity.applicationInfo.loadLabel(activity.packageManager).toString()
        } catch (e: Exception) {
            reportError(e)
            // Falls back to the package name so the prefill and form still carry an app
            // identifier.
            activity.packageName
        }
    }

    private fun schedulePeek() {
        // Nothing is scheduled when the delay is zero or no views were attached.
        if (nudgeAfterSeconds <= 0 || menu == null) return
        mainHandler.removeCallbacks(nudgeRunnable)
        // Removing first keeps at most one nudge pending; for example 5 seconds posts it 5000 ms
        // ahead.
        mainHandler.postDelayed(nudgeRunnable, nudgeAfterSeconds * 1000L)
    }

    private fun nudge() {
        val layout = menu ?: return
        // Skips while open or already nudged, so repeated timers never stack the offset.
        if (isOpen || isNudged) return
        isNudged = true
        // The default 16 dp end margin plus 60% of the 56 dp dial: at density 2, 32 + 112 * 0.6 =
        // 99.2 px, so most of the dial slides past the end edge and the menu fades to 70%.
        val distance = dp(16) + dp(56) * 0.6f
        // Negates the offset in right-to-left layouts so the slide still goes toward the end edge.
        val rtl = layout.layoutDirection == View.LAYOUT_DIRECTION_RTL
        layout.animate().translationX(if (rtl) -distance else distance).alpha(0.7f).setDuration(220).start()
    }

    private fun cancelNudge() {
        mainHandler.removeCallbacks(nudgeRunnable)
        if (!isNudged) return
        isNudged = false
        menu?.animate()?.translationX(0f)?.alpha(1f)?.setDuration(180)?.start()
    }

    private fun updateLayoutPosition() {
        val layout = menu ?: return
        val parent = layout.parent as? ViewGroup ?: return
        val params = layout.layoutParams as? ViewGroup.MarginLayoutParams ?: return

        // API 30 and up read the system-bar inset through the Insets API; older versions use the
        // legacy bottom inset, with 0 when no insets are available yet.
        val insetBottom = if (Build.VERSION.SDK_INT >= 30) {
            layout.rootWindowInsets
                ?.getInsets(android.view.WindowInsets.Type.systemBars())
                ?.bottom
                ?: 0
        } else {
            layout.rootWindowInsets?.systemWindowInsetBottom ?: 0
        }
        val banners = if (avoidBanners) collectBannerRects(parent) else emptyList()
        // The base is the configured margin plus the bottom bar inset; the 8 dp gap and 56 dp dial
        // height drive the banner check.
        val targetBottomMargin = computeBottomMargin(dp(bottomMarginDp) + insetBottom, parent.height, banners, dp(8), dp(56))

        val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val leftInset = if (Build.VERSION.SDK_INT >= 30) {
            // leftInset holds the end-side inset: the left inset in right-to-left layouts, the
            // right inset otherwise, including display cutouts.
            layout.rootWindowInsets
                ?.getInsets(android.view.WindowInsets.Type.systemBars() or android.view.WindowInsets.Type.displayCutout())
                ?.let { if (isRtl) it.left else it.right }
                ?: 0
        } else {
            // Below API 30 no extra end margin is added for side insets or cutouts.
            0
        }
        val extraEdge = if (Build.VERSION.SDK_INT >= 30) {
            val location = IntArray(2)
            parent.getLocationInWindow(location)
            val rootWidth = parent.rootView.width
            computeMarginEnd(isRtl, leftInset, location[0], parent.width, rootWidth)
        } else {
            0
        }

        val targetMarginEnd = dp(16) + extraEdge
        val currentHorizontal = if (isRtl) params.leftMargin else params.rightMargin
        // Assigning layoutParams requests a new layout, which would fire the global layout
        // listener again, so it is only reassigned when a value actually changes.
        if (params.bottomMargin != targetBottomMargin || params.marginEnd != targetMarginEnd || currentHorizontal != targetMarginEnd) {
            params.bottomMargin = targetBottomMargin
            params.marginEnd = targetMarginEnd
            // Sets the physical side margin as well as the relative end margin so the two agree.
            if (isRtl) params.leftMargin = targetMarginEnd else params.rightMargin = targetMarginEnd
            layout.layoutParams = params
        }
    }

    private fun collectBannerRects(parent: ViewGroup): List<IntArray> {
        val result = ArrayList<IntArray>(1)
        val loc = IntArray(2)
        parent.getLocationInWindow(loc)
        // Banner tops are stored relative to the parent's window position, matching the
        // parent-relative coordinates computeBottomMargin uses.
        collectBanners(IntArray(2), loc, result, parent)
        return result
    }

    private fun collectBanners(scratch: IntArray, rootLoc: IntArray, result: MutableList<IntArray>, node: View) {
        // Skips the dial's own menu and dim overlay and any subtree that is not VISIBLE.
        if (node === menu || node === dimView || node.visibility != View.VISIBLE) return
        if (isAdView(node)) {
            // Only ad views that are shown with a non-zero height are recorded, as a [top, bottom]
            // pair; their children are not searched.
            if (node.isShown && node.height > 0) {
                node.getLocationInWindow(scratch)
                val top = scratch[1] - rootLoc[1]
                result.add(intArrayOf(top, top + node.height))
            }
        } else if (node is ViewGroup) {
            for (i in 0 until node.childCount) collectBanners(scratch, rootLoc, result, node.getChildAt(i))
        }
    }

    private fun createButton(sizeDp: Int, color: Int, iconRes: Int): ImageButton {
        return ImageButton(activity).apply {
            val params = LinearLayout.LayoutParams(dp(sizeDp), dp(sizeDp))
            layoutParams = params
            setPadding(0, 0, 0, 0)
            // Oval fill in the given color with a translucent white ripple on press.
            background = RippleDrawable(
                ColorStateList.valueOf(0x40FFFFFF),
                GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(color)
                },
                null,
            )
            scaleType = ImageView.ScaleType.CENTER
            setImageResource(iconRes)
            // The 56 dp dial gets 6 dp elevation; the 44 dp row buttons get 4 dp.
            elevation = dp(if (sizeDp == 56) 6 else 4).toFloat()
        }
    }

    private fun dp(value: Int): Int = Math.round(value * density)

    class Builder {
        internal var whatsAppNumber: String? = null
        internal var tallyFormId: String? = null
        internal var communityUrl: String? = null
        // Defaults: a 90 dp bottom margin, no nudge and banner avoidance on.
        internal var bottomMarginDp: Int = 90
        internal var peekAfterSeconds: Int = 0
        internal var avoidBanners: Boolean = true
        internal var onError: ErrorReporter? = null
        internal var onEvent: EventReporter? = null

        fun whatsAppNumber(number: String?) = apply { this.whatsAppNumber = number }
        fun tallyFormId(id: String?) = apply { this.tallyFormId = id }
        fun communityUrl(url: String?) = apply { this.communityUrl = url }
        fun bottomMarginDp(dp: Int) = apply { this.bottomMarginDp = dp }
        // Negative values are clamped to 0, which turns the nudge off.
        fun peekAfterSeconds(value: Int) = apply { this.peekAfterSeconds = maxOf(0, value) }
        fun avoidBanners(value: Boolean) = apply { this.avoidBanners = value }
        fun onError(listener: ErrorReporter?) = apply { this.onError = listener }
        fun onEvent(listener: EventReporter?) = apply { this.onEvent = listener }
        // Returns null without an activity or its content view; otherwise the dial attaches itself
        // right away, even when no channel is set.
        fun attach(activity: Activity?): FeedbackDial? {
            if (activity == null) return null
            val root = activity.window?.decorView?.findViewById<ViewGroup>(android.R.id.content) ?: return null
            return FeedbackDial(activity, root, this)
        }
    }

    fun interface ErrorReporter {
        fun onFeedbackError(throwable: Throwable)
    }

    fun interface EventReporter {
        fun onFeedbackEvent(name: String)
    }

    /**
     * Clears itself after hiding because the view's animator is reused by later animations, which
     * would otherwise inherit it.
     */
    private class HideAnimatorListener(private val view: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.visibility = View.GONE
            view.animate().setListener(null)
        }
    }

    companion object {
        /** Raises the bottom margin so the dial clears any banner overlapping its area. */
        fun computeBottomMargin(base: Int, parentHeight: Int, bannerRects: List<IntArray>, gap: Int, fabHeight: Int): Int {
            // Before the parent is measured the base margin is returned unchanged.
            if (parentHeight <= 0) return base
            var bottom = base
            val contentBottom = parentHeight - base
            val fabTop = contentBottom - fabHeight
            for (rect in bannerRects) {
                val top = rect[0]
                val bottomEdge = rect[1]
                // A banner counts if it ends below the dial's top minus the gap and starts above
                // the dial's bottom edge. Example: height 2000, base 200, dial 150, gap 20 gives
                // dial top 1650; a banner spanning 1700 to 1850 overlaps, so the margin becomes
                // max(200, 2000 - 1700 + 20) = 320.
                if (bottomEdge > fabTop - gap && top < contentBottom) {
                    bottom = maxOf(bottom, parentHeight - top + gap)
                }
            }
            return bottom
        }

        @JvmStatic
        fun builder(): Builder = Builder()

        fun computeMarginEnd(isRtl: Boolean, inset: Int, locationX: Int, groupWidth: Int, rootWidth: Int): Int {
            // With no end-side inset no extra margin is needed.
            if (inset <= 0) return 0
            return if (isRtl) {
                maxOf(0, inset - locationX)
            } else {
                val groupRightInRoot = locationX + groupWidth
                val safeRightInRoot = rootWidth - inset
                // Only the part of the parent past the safe edge is added. Example: root width
                // 1080, inset 100, parent at x 0 and 1080 wide gives 1080 - 980 = 100; a 900-wide
                // parent gives 0.
                maxOf(0, groupRightInRoot - safeRightInRoot)
            }
        }

        private val adViewClassNames = setOf(
            "com.google.android.gms.ads.AdView",
            "com.google.android.gms.ads.admanager.AdManagerAdView",
            "com.google.android.gms.ads.BaseAdView",
        )

        /**
         * Walks the class and all its superclasses and compares names, so subclasses of the listed
         * ad views match without referencing those classes.
         */
        fun isAdView(view: Any): Boolean {
            var type: Class<*>? = view.javaClass
            while (type != null) {
                if (type.name in adViewClassNames) return true
                type = type.superclass
            }
            return false
        }

        fun isShabbat(activity: Activity): Boolean {
            return try {
                val gate = shabbatGate
                gate != null && gate.allows(activity)
            } catch (_: Throwable) {
                false
            }
        }

        fun interface ShabbatGate2 { fun allows(activity: Activity): Boolean }

        /**
         * Volatile so a gate set from another thread is seen by the UI thread.
         */
        @Volatile
        private var shabbatGate: ShabbatGate2? = null

        /** Set the shabbat gate. Pass null to disable. */
        @JvmStatic
        fun setShabbatGate(gate: ShabbatGate2?) {
            shabbatGate = gate
        }
    }
}
