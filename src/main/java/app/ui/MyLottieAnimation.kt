/*
 * Loads a Lottie composition from an asset file and draws it stretched across the space it is
 * given. animateLottieCompositionAsState advances a progress value while isPlaying is true, and
 * LottieAnimation reads that value through a lambda, which keepProgress can override with 0.
 */
package app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition

/**
 * Only REVERSE as repeatMode makes repeats play backwards; any other value restarts each repeat
 * from the start. Any iterations other than INFINITE is passed on as a play count.
 */
@Composable
fun MyLottieAnimation(
    modifier: Modifier = Modifier,
    isPlaying: Boolean = false,
    filename: String,
    imageAssetsFolder: String? = null,
    keepProgress: Boolean = true,
    iterations: Int = LottieDrawable.INFINITE,
    repeatMode: Int = LottieDrawable.REVERSE
) {
    // The composition is keyed on the filename through the asset spec, so a different filename
    // loads a different composition.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.Asset(filename),
        imageAssetsFolder = imageAssetsFolder
    )
    // INFINITE iterations loop forever; REVERSE reverses direction on each repeat.
    val progress by animateLottieCompositionAsState(
        composition = composition,
        isPlaying = isPlaying,
        reverseOnRepeat = repeatMode == LottieDrawable.REVERSE,
        iterations = if (iterations == LottieDrawable.INFINITE) LottieConstants.IterateForever else iterations
    )
    // fillMaxSize is added after the caller's modifier, so the caller's size limits still apply,
    // and FillBounds stretches the drawing to those bounds without keeping its aspect ratio.
    LottieAnimation(
        composition = composition,
        progress = {
            if (!keepProgress) {
                // Without keepProgress, a paused animation is drawn at progress 0. With it, the
                // animation stays at the progress it had reached.
                if (isPlaying)
                    // Example: paused at 0.6, keepProgress false draws the frame at 0,
                    // keepProgress true draws the frame at 0.6.
                    progress else 0f
            } else progress
        },
        modifier = modifier.fillMaxSize(),
        enableMergePaths = true,
        contentScale = ContentScale.FillBounds
    )
}
