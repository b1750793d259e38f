// Stand-in for the Google Mobile Ads SDK's AdLoader (not served by any registry here): hands out plain native ads at once.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdLoader private constructor(private val onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener?) {

    var isLoading: Boolean = false
        private set

    /**
     * Delivers [maxNumberOfAds] ads synchronously on the caller's thread. isLoading is true while
     * more ads are to come and false when the last one is delivered, so its listener can tell the
     * last ad from the others.
     */
    fun loadAds(request: AdRequest, maxNumberOfAds: Int) {
        for (i in 1..maxNumberOfAds) {
            isLoading = i < maxNumberOfAds
            onNativeAdLoaded?.onNativeAdLoaded(NativeAd(headline = "Ad"))
        }
        isLoading = false
    }

    class Builder(private val context: Context, private val adUnitId: String) {
        private var onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder =
            apply { onNativeAdLoaded = listener }

        /** Loads never fail here, so the listener is never called. */
        fun withAdListener(listener: AdListener): Builder = this

        fun withNativeAdOptions(options: NativeAdOptions): Builder = this

        fun build(): AdLoader = AdLoader(onNativeAdLoaded)
    }
}
