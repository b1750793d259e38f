package app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition

@Composable
fun MyLottieAnimation(
    modifier: Modifier = Modifier,
    isPlaying: Boolean = false,
    filename: String,
    imageAssetsFolder: String? = null,
    keepProgress: Boolean = true,
    iterations: Int = -1,
    repeatMode: Int = 2
) {
    val composition by rememberLottieComposition(
        LottieCompositionSpec.Asset(filename),
        imageAssetsFolder = imageAssetsFolder
    )
    // Loops forever and reverses direction on each repeat.
    val progress by animateLottieCompositionAsState(
        composition = composition,
        isPlaying = isPlaying,
        reverseOnRepeat = true,
        iterations = LottieConstants.IterateForever
    )
    LottieAnimation(
        composition = composition,
        progress = {
            if (keepProgress) {
                // With keepProgress, a paused animation is drawn at progress 0. Without it, the
                // animation stays at the progress it had reached.
                if (isPlaying)
                    progress else 0f
            } else progress
        },
        modifier = modifier.fillMaxSize(),
        enableMergePaths = true,
        contentScale = ContentScale.FillBounds
    )
}
