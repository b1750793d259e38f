// Stand-in for the Google Mobile Ads SDK's NativeAd (not served by any registry here): a plain ad whose assets the app binds to its own views.
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable
import com.google.android.gms.ads.MediaContent

class NativeAd(
    headline: String?,
    body: String? = null,
    callToAction: String? = null,
    icon: Image? = null,
    mediaContent: MediaContent? = null,
    price: String? = null,
    starRating: Double? = null,
    store: String? = null,
    advertiser: String? = null
) {
    var headline: String? = headline
        private set
    var body: String? = body
        private set
    var callToAction: String? = callToAction
        private set
    var icon: Image? = icon
        private set
    var mediaContent: MediaContent? = mediaContent
        private set
    var price: String? = price
        private set
    var starRating: Double? = starRating
        private set
    var store: String? = store
        private set
    var advertiser: String? = advertiser
        private set

    /** Releases the ad: every asset reads null afterwards. */
    fun destroy() {
        headline = null
        body = null
        callToAction = null
        icon = null
        mediaContent = null
        price = null
        starRating = null
        store = null
        advertiser = null
    }

    class Image(val drawable: Drawable?)

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}
