// Stand-in for the Google Mobile Ads SDK's NativeAd (not served by any registry here): a plain ad whose assets the app binds to its own views.
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable
import com.google.android.gms.ads.MediaContent

class NativeAd(
    val headline: String?,
    val body: String? = null,
    val callToAction: String? = null,
    val icon: Image? = null,
    val mediaContent: MediaContent? = null,
    val price: String? = null,
    val starRating: Double? = null,
    val store: String? = null,
    val advertiser: String? = null
) {
    /** Releases the ad; a plain ad holds nothing to release, and the app drops it afterwards. */
    fun destroy() {}

    class Image(val drawable: Drawable?)

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}
