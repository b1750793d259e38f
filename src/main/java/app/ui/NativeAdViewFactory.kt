/*
 * A single shared instance, made through the private constructor, builds the native ad view for
 * AndroidView by inflating R.layout.item_ad_native through AdFetcher.
 */
package app.ui

import android.content.Context
import android.view.View
import app.ads.AdFetcher
import com.cyravel.mostPopularRingtonesFree.R

internal class NativeAdViewFactory private constructor() : (Context) -> View {

    override fun invoke(context: Context): View {
        return AdFetcher.inflateNativeAdView(context, R.layout.item_ad_native)
    }

    companion object {
        val instance = NativeAdViewFactory()
    }
}
