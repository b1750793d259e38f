// Stand-in for the Google Mobile Ads SDK's InterstitialAd (not served by any registry here): a full-screen ad that loads at once and closes as soon as it is shown.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback

class InterstitialAd private constructor() {

    var fullScreenContentCallback: FullScreenContentCallback? = null

    /** The callback hears the ad shown, its impression, then its dismissal, before this returns. */
    fun show(activity: Activity) {
        val callback = fullScreenContentCallback
        callback?.onAdShowedFullScreenContent()
        callback?.onAdImpression()
        callback?.onAdDismissedFullScreenContent()
    }

    companion object {
        /** Hands a new ad to [loadCallback] before returning. */
        fun load(
            context: Context,
            adUnitId: String,
            request: AdRequest,
            loadCallback: InterstitialAdLoadCallback
        ) {
            loadCallback.onAdLoaded(InterstitialAd())
        }
    }
}
