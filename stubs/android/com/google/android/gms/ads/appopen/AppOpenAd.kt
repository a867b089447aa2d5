// Stand-in for the Google Mobile Ads SDK app-open format: fills with the placeholder ad (see
// com/google/android/gms/ads/Ads.kt). Only the members the app calls.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.PlaceholderAd

class AppOpenAd private constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        PlaceholderAd.show(activity, fullScreenContentCallback)
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            PlaceholderAd.fill(AppOpenAd(adUnitId), callback)
        }
    }

    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()
}
