// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which cannot
// reach an ad network here: every request fills with a plain placeholder ad, a full-screen dialog
// that the user closes, so that shown / dismissed run through the app's code; a banner fills with a
// plain placeholder strip. Only the members the app calls.
package com.google.android.gms.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER = AdSize(320, 50)
    }
}

/** A banner: on load it shows a plain placeholder strip of its size. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    private var adSize: AdSize? = null

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun loadAd(request: AdRequest) {
        val height = ((adSize ?: AdSize.BANNER).height * resources.displayMetrics.density).toInt()
        removeAllViews()
        addView(TextView(context).apply {
            text = "Advertisement"
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
            gravity = Gravity.CENTER
        }, LayoutParams(LayoutParams.MATCH_PARENT, height))
    }
}

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

/** The placeholder ad every stand-in format shows: a full-screen dialog with a close button. */
internal object PlaceholderAd {
    private val main = Handler(Looper.getMainLooper())

    /** Fills a load request on the main thread, as the SDK delivers its callbacks. */
    fun <AdT> fill(ad: AdT, callback: AdLoadCallback<AdT>) {
        main.post { callback.onAdLoaded(ad) }
    }

    /** [onWatched] runs only when the user closes the ad with its button (back cancels it unwatched). */
    fun show(activity: Activity, callback: FullScreenContentCallback?, onWatched: () -> Unit = {}) {
        if (activity.isFinishing || activity.isDestroyed) {
            callback?.onAdFailedToShowFullScreenContent(AdError(1, "activity is finishing", "placeholder"))
            return
        }
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.BLACK)
            addView(TextView(activity).apply {
                text = "Advertisement"
                setTextColor(Color.WHITE)
                textSize = 24f
                gravity = Gravity.CENTER
            })
            addView(Button(activity).apply {
                text = "Close"
                setOnClickListener {
                    onWatched()
                    dialog.dismiss()
                }
            })
        }
        dialog.setContentView(content)
        dialog.setCancelable(true)
        dialog.setOnDismissListener { callback?.onAdDismissedFullScreenContent() }
        dialog.show()
        callback?.onAdShowedFullScreenContent()
    }
}
