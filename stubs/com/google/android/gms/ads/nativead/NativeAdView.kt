// Stand-in for the Google Mobile Ads SDK's NativeAdView (not served by any registry here): a plain frame that holds the views and the ad bound to it.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var priceView: View? = null
    var storeView: View? = null
    var starRatingView: View? = null
    var advertiserView: View? = null
    var mediaView: MediaView? = null

    private var nativeAd: NativeAd? = null

    /** Marks the views as filled from [ad]; the view keeps the ad it shows. */
    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad
    }
}
