package screens

import androidx.compose.runtime.Composable
import app.ui.NativeAdItem

/**
 * The banner under the record and editor screens, shown while AdFetcher.shouldShowBanner() holds.
 * No banner ad unit is configured, so the strip shows the next of the native ads loaded at start,
 * laid out as the list's native ad row.
 */
@Composable
fun AdBanner() {
    NativeAdItem()
}
