package com.pridalor.feedback

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.core.content.pm.PackageInfoCompat
import app.feedback.Analytics
import app.feedback.HttpFetcher
import app.feedback.LocaleTags
import app.feedback.MinVersionParser
import app.feedback.MinVersionResolver
import app.feedback.StoreLinks
import common.R
import java.lang.ref.WeakReference

/**
 * Forced update: when this version code is below the minimum published for the package, every
 * resumed activity gets a dialog that cannot be dismissed and whose button opens the store page.
 *
 * The minimum-version JSON (MinVersionParser's format) is read from the system property
 * [URL_PROPERTY] when set, else from the string resource mu_fb_min_version_url.
 */
class PridaLorUpdate private constructor(
    private val context: Context,
    private val cache: RemoteBodyCache,
) : Application.ActivityLifecycleCallbacks {

    @Volatile
    private var dialogRef: WeakReference<AlertDialog>? = null

    override fun onActivityResumed(activity: Activity) {
        // A dialog still showing (e.g. back from the store without updating) is not stacked again.
        if (dialogRef?.get()?.isShowing == true) return
        val languageTags = LocaleTags.systemLanguageTags(activity)
        HttpFetcher.executor.execute {
            val rule = try {
                MinVersionResolver(context.packageName, versionCode(), languageTags, cache).resolveRule()
            } catch (t: Throwable) {
                Analytics.reportError(t)
                null
            } ?: return@execute
            HttpFetcher.mainHandler.post { showBlockingDialog(activity, rule) }
        }
    }

    private fun versionCode(): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    private fun showBlockingDialog(activity: Activity, rule: MinVersionRule) {
        if (activity.isFinishing || activity.isDestroyed) return
        if (dialogRef?.get()?.isShowing == true) return
        Analytics.logEvent("update_required", mapOf("min_version" to rule.minVersionCode))
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.mu_fb_update_title)
            .setMessage(rule.message ?: activity.getString(R.string.mu_fb_update_message))
            .setCancelable(false)
            .setPositiveButton(R.string.mu_fb_update_button, null)
            .create()
        dialog.setOwnerActivity(activity)
        dialog.show()
        // Set after show() so a tap opens the store without dismissing the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { openStore(activity) }
        dialogRef = WeakReference(dialog)
    }

    private fun openStore(activity: Activity) {
        val store = InstallStore.of(activity)
        val links = StoreLinks.detailLinks(store, activity.packageName)
            .ifEmpty { listOf(StoreLinks.detailPage(store, activity.packageName)) }
        StoreLinks.openFirstAvailable(activity, links)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        val dialog = dialogRef?.get() ?: return
        if (dialog.ownerActivity === activity) {
            dialog.dismiss()
            dialogRef = null
        }
    }

    class UpdateConfig private constructor(builder: Builder) {
        internal val enforceMinVersion: Boolean = builder.enforceMinVersion

        class Builder {
            internal var enforceMinVersion = false

            fun enforceMinVersion() = apply { enforceMinVersion = true }

            fun build() = UpdateConfig(this)
        }
    }

    companion object {
        /** System property that overrides the minimum-version URL (runs and tests). */
        const val URL_PROPERTY = "pridalor.min_version_url"
        private const val PREFS = "pridalor_min_version"

        @Volatile
        private var instance: PridaLorUpdate? = null

        /**
         * A later call replaces the existing instance. Without enforceMinVersion nothing is
         * checked.
         */
        @JvmStatic
        @Synchronized
        fun install(context: Context?, config: UpdateConfig?) {
            val app = context?.applicationContext as? Application ?: return
            instance?.let { app.unregisterActivityLifecycleCallbacks(it) }
            instance = null
            if (config == null || !config.enforceMinVersion) return
            val url = System.getProperty(URL_PROPERTY) ?: app.getString(R.string.mu_fb_min_version_url)
            val cache = RemoteBodyCache(
                RemoteBodyCache.PrefsBodyStore(app, PREFS),
                fetch = { HttpFetcher.fetchText(url, maxBytes = 64 * 1024) },
                clock = System::currentTimeMillis,
                validate = MinVersionParser::isValidJson,
            )
            instance = PridaLorUpdate(app, cache).also { app.registerActivityLifecycleCallbacks(it) }
        }

        @JvmStatic
        fun config(): UpdateConfig.Builder = UpdateConfig.Builder()
    }
}
