/*
 * Shows a big native ad in Compose by inflating an Android layout through AdFetcher. The ad fills
 * the width on the primary colour, padded by a dimension resource.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import app.ads.AdFetcher
import app.theme.AppColors
import com.cyravel.mostPopularRingtonesFree.R

@Composable
fun NativeAdItemBig() {

    // The factory runs only when the view is created. With no update block, recomposition leaves
    // the inflated ad view as it is.
    AndroidView(
        factory = { context ->
            AdFetcher.inflateNativeAdView(
                context,
                R.layout.item_ad_native_big
            )
        },

        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.primary)

            .padding(dimensionResource(id = R.dimen.big_item_native_ad_margin))
    )
}
