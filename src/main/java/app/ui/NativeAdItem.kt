package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.theme.AppColors

/**
 * The native ad row of the vertical list, as tall as a ringtone row.
 */
@Composable
fun NativeAdItem() {
    Box(
        // Taking 4.852 as width over height, a 360 dp wide slot comes out about 74.2 dp tall (360
        // / 4.852).
        // Coloured slot, full width, with a fixed aspect ratio for the ad
        // The ad view below is weighted 1.0f in the column, so it gets whatever height the two 1
        // dp dividers leave, about 72 dp of a 74 dp slot.
        modifier = Modifier
            .background(AppColors.primary)
            .fillMaxWidth()
            .aspectRatio(4.852f),
        contentAlignment = Alignment.CenterStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Divider that fades out towards both ends, above the ad view
            FadingDivider()

            // The inflated native ad view takes the remaining height
            AndroidView(
                factory = NativeAdViewFactory.instance,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(0.dp)
            )

            // Same fading divider below the ad view
            FadingDivider()
        }
    }
}

// A 1 dp line, white in the middle and transparent at both ends, like the ringtone rows' divider
@Composable
private fun FadingDivider() {
    Divider(
        modifier = Modifier
            .background(
                Brush.linearGradient(
                    0f to Color.White.copy(alpha = 0f),
                    0.5f to Color.White,
                    1f to Color.White.copy(alpha = 0f),
                    start = Offset.Zero,
                    end = Offset.Infinite
                )
            )
            .fillMaxWidth(),
        thickness = 1.dp,
        color = Color.Transparent
    )
}
