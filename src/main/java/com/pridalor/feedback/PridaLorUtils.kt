/*
 * Shares the app through a plain-text send intent in a system chooser. The text carries the app's
 * label and its detail-page link for the detecting install store.
 */
package com.pridalor.feedback

import android.app.Activity
import android.content.Intent
import android.text.BidiFormatter
import common.ShareStrings
import app.feedback.StoreLinks

object PridaLorUtils {

    @JvmStatic
    fun shareApp(activity: Activity?) = shareText(activity, ShareStrings.shareAppText)

    @JvmStatic
    fun shareGame(activity: Activity?) = shareText(activity, ShareStrings.shareGameText)

    /**
     * formatRes takes two format arguments, name then link. Each is bidi-wrapped so right-to-left
     * text cannot reorder them. runCatching silently drops any failure, such as a missing share
     * handler.
     */
    private fun shareText(activity: Activity?, formatRes: Int) {
        if (activity == null) return
        runCatching {
            val bidi = BidiFormatter.getInstance()
            val name = bidi.unicodeWrap(activity.applicationInfo.loadLabel(activity.packageManager).toString())
            val link = bidi.unicodeWrap(StoreLinks.detailPage(InstallStore.of(activity), activity.packageName))
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, activity.getString(formatRes, name, link))
            }
            activity.startActivity(Intent.createChooser(intent, activity.getString(ShareStrings.shareChooserTitle)))
        }
    }
}
