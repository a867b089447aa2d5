package com.pridalor.feedback

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.TextUtils
import android.util.LruCache
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import app.feedback.Analytics
import app.feedback.CountryDetector
import app.feedback.HttpFetcher
import app.feedback.LocaleTags
import common.R
import app.feedback.StoreLinks
import app.feedback.isNightMode
import java.lang.ref.WeakReference
import kotlin.math.min

/**
 * "More of our apps" dialog: a small cross-promotion dialog listing other apps
 * from the same developer with a link to each app's store page.
 *
 * The list comes from a remote catalog. The catalog fetch and all branching run
 * off the main thread; the UI is only ever touched on the main thread.
 */
public object PridaLorMoreApps {
    const val DEFAULT_URL = "https://studio.example/apps.json"
    /** System property that overrides the catalog URL (runs and tests). */
    const val URL_PROPERTY = "pridalor.more_apps_url"
    private const val PREFS = "pridalor_more_apps"

    /**
     * Last dialog we showed. While it is visible, a second [open] doesn't open another,
     * so repeated taps don't stack copies of the same dialog.
     */
    private var dialogRef: WeakReference<Dialog>? = null

    /** Dismisses [dialog], ignoring anything thrown. */
    private fun dismissQuietly(dialog: Dialog) {
        @Suppress("TooGenericExceptionCaught")
        try {
            dialog.dismiss()
        } catch (_: Throwable) {
        }
    }

    /** Small in-memory icon cache, 4 MiB. */
    private val bitmapCache = object : LruCache<String, Bitmap>(4 * 1024 * 1024) {
        // The limit counts bitmap bytes, not entries. A 144×144 ARGB_8888 icon is 82,944 bytes, so
        // about 50 of those fit in 4 MiB.
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }

    /**
     * Loads [url] into [imageView]. Bitmaps are memoized by URL in [bitmapCache]
     * so later dialog opens show icons instantly.
     */
    private fun loadIcon(url: String, size: Int, imageView: ImageView) {
        // A hit paints synchronously and leaves the tag untouched.
        val cached = bitmapCache.get(url)
        if (cached != null) {
            imageView.setImageBitmap(cached)
            return
        }
        // The tag records the URL this view now expects. applyIcon compares against it, so a late
        // result for an earlier URL is dropped.
        imageView.tag = url
        HttpFetcher.executor.execute { decodeIcon(url, size, imageView) }
    }

    /**
     * Fetches [url] and, if it decoded, caches and paints [imageView]. Silent on failure (icons are
     * best-effort). Background thread except the final, guarded paint back on main.
     */
    private fun decodeIcon(url: String, size: Int, imageView: ImageView) {
        val bitmap = runCatching {
            // The download is capped at 512 KiB. Exceptions from the fetch or the decode become
            // null, and the method returns without a trace.
            val bytes = HttpFetcher.fetchBytes(url, maxBytes = 512 * 1024)
            // Bounds-only pass first, then decode at the largest power-of-two sample that keeps both sides >= size.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            var sample = 1
            // Example: a 512×512 image with size 144 gets sample 2 (256 ≥ 144), then stops because
            // 128 < 144, so it decodes at 256×256. If bounds can't be read, outWidth is -1 and
            // sample stays 1.
            while (bounds.outWidth / (sample * 2) >= size && bounds.outHeight / (sample * 2) >= size) {
                sample *= 2
            }
            BitmapFactory.Options().apply { inSampleSize = sample }
                .let { BitmapFactory.decodeByteArray(bytes, 0, bytes.size, it) }
        }.getOrNull() ?: return
        // Written from a background thread; LruCache get and put are synchronized.
        bitmapCache.put(url, bitmap)
        // Views may only be touched on the main thread, so the paint is posted there.
        HttpFetcher.mainHandler.post { applyIcon(imageView, url, bitmap) }
    }

    /** Paints [bitmap] only if [imageView] still expects [url]. */
    private fun applyIcon(imageView: ImageView, url: String, bitmap: Bitmap) {
        if (imageView.tag == url) imageView.setImageBitmap(bitmap)
    }

    /** Decides from the last stored catalog body whether more apps can be offered. */
    @JvmStatic
    public fun isAvailable(context: Context?): Boolean {
        if (context == null) return false
        @Suppress("TooGenericExceptionCaught")
        return try {
            val body = RemoteBodyCache.PrefsBodyStore(context, PREFS).read().first
            MoreAppsParser.isCrossPromoAvailable(
                body = body,
                selfPackage = context.packageName,
                store = InstallStore.of(context),
                selfHostedCountry = CountryDetector.detectCountry(context)
            )
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * The catalog body is capped at 256 KiB.
     */
    private fun fetchText(url: String): String = HttpFetcher.fetchText(url, maxBytes = 256 * 1024)

    private fun fetchAndBuild(
        cache: RemoteBodyCache,
        ownPackage: String,
        locales: List<String>,
        store: InstallStore,
        country: String?,
        activity: Activity,
        appsDialog: AppsDialog,
    ) {
        // Runs on HttpFetcher.executor. first is the catalog URL, and second is a source label
        // that is only used in analytics.
        val appsData = MoreAppsParser.resolveAppsSource(cache)
        val appsUrl = appsData.first
        val appsSource = appsData.second
        val result = MoreAppsParser.loadResult(appsUrl, ownPackage, locales, store, country)
        HttpFetcher.mainHandler.post {
            showResult(activity, appsDialog, result, appsSource, store)
        }
    }

    private fun showResult(
        activity: Activity,
        appsDialog: AppsDialog,
        result: MoreAppsParser.ParseResult,
        appsSource: String,
        store: InstallStore,
    ) {
        // The result can arrive after the activity started finishing or the dialog was closed. It
        // is then dropped without logging.
        if (activity.isFinishing || !appsDialog.dialog.isShowing) return
        when (result) {
            is MoreAppsParser.ParseResult.ShowList -> {
                Analytics.logEvent("more_apps_shown", mapOf("count" to result.apps.size, "source" to appsSource, "store" to store.key))
                appsDialog.showApps(result.apps)
            }
            is MoreAppsParser.ParseResult.Fallback -> {
                Analytics.logEvent("more_apps_fallback", mapOf("reason" to result.reason, "store" to store.key))
                // The spinner dialog closes before the developer page opens, so it doesn't stay
                // behind.
                dismissQuietly(appsDialog.dialog)
                openDeveloperPage(activity)
            }
        }
    }

    /**
     * Shows the "More of our apps" dialog.
     *
     * Safe to call from the main thread. The dialog shows a loading spinner until the
     * catalog is loaded; if the catalog says "fallback", the developer page is opened instead.
     */
    @JvmStatic
    @JvmOverloads
    public fun open(activity: Activity?, catalogUrl: String = System.getProperty(URL_PROPERTY) ?: DEFAULT_URL) {
        if (activity == null || activity.isFinishing) return
        // Already showing? Do nothing: a double-tap opens the dialog once, not twice.
        dialogRef?.get()?.takeIf { it.isShowing }?.let { return }
        val store = InstallStore.of(activity)
        // Logged before the store check, so opens are counted even when nothing is shown.
        Analytics.logEvent("more_apps_open", mapOf("store" to store.key))
        // Store without store links: silently do nothing.
        if (!StoreLinks.isRatable(store)) return
        val appsDialog = @Suppress("TooGenericExceptionCaught") try {
            AppsDialog(activity, store).also { it.show() }
        } catch (t: Throwable) {
            // Dialog couldn't be shown: report it and send the user to the store.
            Analytics.reportError(t)
            openDeveloperPage(activity)
            return
        }
        // Recorded only after show() succeeded.
        dialogRef = WeakReference(appsDialog.dialog)
        // Uses the same PREFS store that isAvailable reads.
        val cache = RemoteBodyCache(
            RemoteBodyCache.PrefsBodyStore(activity.applicationContext, PREFS),
            fetch = { fetchText(catalogUrl) },
            clock = System::currentTimeMillis,
            validate = MoreAppsParser::hasAppsArray,
        )
        // Captured on the main thread: the background task only reads these values.
        val locales = LocaleTags.systemLanguageTags(activity)
        val country = CountryDetector.detectCountry(activity)
        val ownPackage = activity.packageName
        // The background task holds the activity until the result is posted. showResult then
        // checks isFinishing.
        HttpFetcher.executor.execute {
            fetchAndBuild(cache, ownPackage, locales, store, country, activity, appsDialog)
        }
    }

    /** Opens the developer page in the store the app was installed from. */
    @JvmStatic
    public fun openDeveloperPage(activity: Activity?) {
        if (activity == null) return
        val store = InstallStore.of(activity)
        val fromPackage = activity.packageName
        StoreLinks.openFirstAvailable(activity, StoreLinks.ratingLinks(store, fromPackage))
    }

    /** Localized "More apps" title. */
    @JvmStatic
    public fun title(context: Context): String = context.getString(R.string.mu_fb_more_apps)

    /**
     * Dialog that shows the list of apps inside a single content container.
     * The layout is built in code.
     */
    private class AppsDialog(
        private val activity: Activity,
        private val store: InstallStore,
    ) {
        // Read once, so the dialog keeps its colors if night mode changes while it is open.
        private val isNightMode = activity.isNightMode()
        val dialog: Dialog = Dialog(
            activity,
            if (isNightMode) {
                android.R.style.Theme_DeviceDefault_Dialog_NoActionBar
            } else {
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar
            },
        )
        // The themed dialog context: views and resolved attributes follow the dialog theme, not
        // the activity's.
        private val context = dialog.context
        private val density = activity.resources.displayMetrics.density
        private val root: FrameLayout = FrameLayout(context)

        // Rounds to the nearest pixel. At density 2.625, dp(48) = 126.
        private fun dp(value: Int): Int = Math.round(value * density)

        fun show() {
            // Must run before setContentView, or the request throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val rootContainer = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
            }
            // Header: bold title.
            rootContainer.addView(
                TextView(context).apply {
                    text = context.getString(R.string.mu_fb_more_apps)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    setTypeface(typeface, Typeface.BOLD)
                    setTextColor(resolveColor(android.R.attr.textColorPrimary))
                    setPadding(dp(24), dp(20), dp(24), dp(12))
                    textDirection = View.TEXT_DIRECTION_LOCALE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        isAccessibilityHeading = true
                    }
                },
            )
            // Content placeholder: until the catalog result arrives, show a centered progress spinner.
            rootContainer.addView(root, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f,
            ))
            val spinnerContainer = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(0, dp(32), 0, dp(32))
            }
            val progressBar = ProgressBar(context).apply {
                isIndeterminate = true
                // The spinner is hidden from accessibility. The loading text is a polite live
                // region, so it is what gets announced.
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            spinnerContainer.addView(progressBar)
            val spinnerText = TextView(context).apply {
                text = context.getString(R.string.mu_fb_loading)
                setTextColor(resolveColor(android.R.attr.textColorSecondary))
                gravity = Gravity.CENTER
                setPadding(0, dp(12), 0, 0)
                accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
            }
            spinnerContainer.addView(spinnerText)
            root.addView(spinnerContainer, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER,
            ))
            // Bottom buttons row: on Play "See all apps" + "Close"; elsewhere just "Close".
            rootContainer.addView(
                LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    setPadding(dp(8), dp(4), dp(8), dp(8))
                    // Only Play gets "See all apps". Other stores get only "Close".
                    if (store == InstallStore.PLAY) {
                        addView(createButton(context.getString(R.string.mu_fb_see_all_apps)) { onSeeAllClick(this@AppsDialog) })
                    }
                    addView(createButton(context.getString(R.string.mu_fb_close)) { onCloseClick(this@AppsDialog) })
                },
            )
            dialog.setContentView(rootContainer)
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
            // Width capped at 560dp, height 80% of the screen.
            val displayMetrics = activity.resources.displayMetrics
            // Sized after show(). Example: 1080×2340 px at density 3 gives min(1080−96, 1680) =
            // 984 px wide and 1872 px tall.
            dialog.window?.setLayout(
                min(displayMetrics.widthPixels - dp(32), dp(560)),
                Math.round(displayMetrics.heightPixels * 0.80f),
            )
        }

        /** Builds and attaches the list of rows for [apps], replacing the spinner. */
        fun showApps(apps: List<MoreApp>) {
            val list = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
            }
            apps.forEach { app -> list.addView(createAppRow(app)) }
            val scroll = ScrollView(context).apply {
                addView(list)
            }
            // Removes the spinner; the list takes the whole content area.
            root.removeAllViews()
            root.addView(scroll, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            ))
        }

        private fun createAppRow(app: MoreApp): View {
            val iconSize = dp(48)
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = dp(72)
                setPadding(dp(24), dp(8), dp(24), dp(8))
                isClickable = true
                isFocusable = true
                background = resolveDrawable(android.R.attr.selectableItemBackground)
                // Opening an app's page leaves the dialog open, unlike "See all apps".
                setOnClickListener { onAppClick(app, this@AppsDialog) }
            }
            val icon = ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                background = GradientDrawable().apply {
                    cornerRadius = dp(12).toFloat()
                    setColor(if (isNightMode) 0x22FFFFFF else 0x14000000)
                }
                // Clips the icon to the rounded background outline, and the tinted background
                // shows while the icon loads.
                clipToOutline = true
            }
            row.addView(icon, LinearLayout.LayoutParams(iconSize, iconSize))
            val app_url = app.iconUrl
            // With no icon URL, the row keeps only the tinted placeholder.
            if (app_url != null) loadIcon(app_url, iconSize, icon)
            val textColumn = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
            }
            textColumn.addView(
                TextView(context).apply {
                    text = app.title
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    setTextColor(resolveColor(android.R.attr.textColorPrimary))
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    textDirection = View.TEXT_DIRECTION_LOCALE
                    textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                },
            )
            val app_description = app.description
            // A null description adds no second line, so the title stays centered in the row.
            if (app_description != null) {
                textColumn.addView(
                    TextView(context).apply {
                        text = app_description
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        setTextColor(resolveColor(android.R.attr.textColorSecondary))
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                        textDirection = View.TEXT_DIRECTION_LOCALE
                        textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                    },
                )
            }
            row.addView(textColumn, LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f,
            ).apply { marginStart = dp(16) })
            return row
        }

        private fun createButton(text: String, onClick: () -> Unit): TextView = TextView(context).apply {
            this.text = text
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(resolveColor(android.R.attr.colorAccent))
            gravity = Gravity.CENTER
            // The 48dp minimum height keeps the button a usable touch target even with short text.
            minHeight = dp(48)
            minWidth = dp(64)
            setPadding(dp(12), 0, dp(12), 0)
            isClickable = true
            isFocusable = true
            background = resolveDrawable(android.R.attr.selectableItemBackground)
            setOnClickListener { onClick() }
        }

        private fun onSeeAllClick(self: AppsDialog) {
            Analytics.logEvent("more_apps_see_all")
            dismissQuietly(self.dialog)
            openDeveloperPage(self.activity)
        }

        private fun onCloseClick(self: AppsDialog) {
            dismissQuietly(self.dialog)
        }

        private fun onAppClick(app: MoreApp, self: AppsDialog) {
            Analytics.logEvent("more_apps_click", mapOf("package" to app.packageName, "store" to self.store.key))
            StoreLinks.openFirstAvailable(self.activity, StoreLinks.detailLinks(self.store, app.packageName))
        }

        private fun resolveColor(resId: Int): Int {
            val attrs = context.obtainStyledAttributes(intArrayOf(resId))
            return try {
                // Used when the attribute doesn't resolve: opaque white at night, black at alpha
                // 0xDE (about 87%) by day.
                attrs.getColor(0, if (isNightMode) -1 else 0xDE000000.toInt())
            } finally {
                // The TypedArray must be recycled; finally does it even if the read throws.
                attrs.recycle()
            }
        }

        private fun resolveDrawable(attr: Int): Drawable? {
            val attrs = context.obtainStyledAttributes(intArrayOf(attr))
            return try {
                // Null when the attribute doesn't resolve, which leaves the view with no
                // background.
                attrs.getDrawable(0)
            } finally {
                attrs.recycle()
            }
        }
    }
}
