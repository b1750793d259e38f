// Stand-in for the Google Mobile Ads SDK's NativeAdOptions (not served by any registry here): what a native ad request asks for.
package com.google.android.gms.ads.nativead

class NativeAdOptions private constructor(
    val requestMultipleImages: Boolean,
    /** 0 unknown, 1 any, 2 landscape, 3 portrait, 4 square. */
    val mediaAspectRatio: Int
) {

    class Builder {
        private var requestMultipleImages = false
        private var mediaAspectRatio = 1

        fun setRequestMultipleImages(requestMultipleImages: Boolean): Builder =
            apply { this.requestMultipleImages = requestMultipleImages }

        fun setMediaAspectRatio(mediaAspectRatio: Int): Builder =
            apply { this.mediaAspectRatio = mediaAspectRatio }

        fun build(): NativeAdOptions = NativeAdOptions(requestMultipleImages, mediaAspectRatio)
    }
}
