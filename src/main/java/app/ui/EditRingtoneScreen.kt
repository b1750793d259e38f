/*
 * Builds a Compose screen for trimming a ringtone, driven entirely by EditRingtoneViewModel. It
 * reads the start and end times, duration, info text, playing, loading and progress from the view
 * model, and passes taps back as method references. The waveform and its two markers are classic
 * Android views inflated inside AndroidView. The factory hands those views to the view model and
 * registers it as their listener before calling initialize(). A full-screen overlay sits on top
 * while loading is true, and text size follows the device's screen-size class.
 */
package app.ui

import android.content.res.Configuration
import android.util.Log
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.cyravel.mostPopularRingtonesFree.R
import com.norlerel.apps.MarkerView
import com.norlerel.apps.WaveformView
import app.theme.AppColors
import app.viewmodel.EditRingtoneViewModel

/**
 * The column's row weights are 8, 42, 6, 8, 30 and 8, which total 102, so the waveform row gets
 * about 41% of the height and the play row about 29%.
 */
@Composable
fun EditRingtoneScreen(
    modifier: Modifier = Modifier,
    viewModel: EditRingtoneViewModel
) {

    // Box draws its children in order, so the loading overlay declared after the column is drawn
    // above it and receives touches first.
    Box(
        modifier = modifier
    ) {
        // Main content
        Column(
            modifier = Modifier
                .background(AppColors.primary),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Top row with start/end times
            Row(
                modifier = Modifier
                    .weight(8f)
                    .padding(4.dp, 2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Start time controls
                TimeIncreaseDecrease(
                    modifier = Modifier
                        .weight(3f),
                    text = viewModel.startTime,
                    onDecrease = viewModel::nudgeStartLeft,
                    onIncrease = viewModel::nudgeStartRight
                )

                // Selection duration
                Text(
                    text = viewModel.selectionDuration,
                    modifier = Modifier
                        .weight(2f),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = getFontSize(),
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )

                // End time controls
                TimeIncreaseDecrease(
                    modifier = Modifier
                        .weight(3f),
                    text = viewModel.endTime,
                    onDecrease = viewModel::moveEndLeft,
                    onIncrease = viewModel::moveEndRight
                )
            }

            // Waveform view
            Row(
                modifier = Modifier
                    .weight(42f)
            ) {
                // The factory runs only when this AndroidView first enters composition, and the
                // update block is empty, so recompositions never touch the inflated views. The
                // view model drives them through the references stored here. Those fields and
                // listeners must be assigned before initialize() is called. If the AndroidView
                // leaves and re-enters composition, the factory runs again and overwrites the
                // stored references with the new views.
                AndroidView(
                    factory = { context ->
                        Log.w("appdebug", "EditRingtoneScreen: FACTORY BLOCK EXECUTED!!!!")

                        val waveformView = LayoutInflater.from(context).inflate(R.layout.waveformview, null)

                        viewModel.waveformContainer = waveformView as RelativeLayout
                        viewModel.waveform = waveformView.findViewById(R.id.waveform) as WaveformView
                        viewModel?.waveform?.setListener(viewModel)
                        viewModel.startMarker = waveformView.findViewById(R.id.startmarker) as MarkerView
                        viewModel?.startMarker?.setListener(viewModel)
                        viewModel?.startMarker?.alpha = 1f
                        viewModel?.startMarker?.isFocusable = true
                        viewModel?.startMarker?.isFocusableInTouchMode = true
                        viewModel.endMarker = waveformView.findViewById(R.id.endmarker) as MarkerView
                        viewModel?.endMarker?.setListener(viewModel)
                        viewModel?.endMarker?.alpha = 1f
                        viewModel?.endMarker?.isFocusable = true
                        viewModel?.endMarker?.isFocusableInTouchMode = true
                        viewModel?.initialize()

                        waveformView as RelativeLayout
                    },
                    modifier = Modifier,
                    update = { view ->
                    }
                )
            }

            // The info text row takes weight 6 and the full width, and it uses the same
            // screen-dependent font size as the duration label.
            Text(
                text = viewModel.infoText,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(6f),
                color = MaterialTheme.colorScheme.primary,
                fontSize = getFontSize(),
                textAlign = TextAlign.Center
            )

            // Fade controls
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(8f),
                horizontalArrangement = Arrangement.End
            ) {
                // Only click callbacks are passed to the fade checkboxes; no checked state from
                // the view model is handed in here.
                FadeInCheckBox(
                    onFadeInClicked = viewModel::onFadeInClick
                )

                FadeOutCheckBox(
                    onFadeOutClicked = viewModel::onFadeOutClick
                )
            }

            // Play button
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(30f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // The icon follows viewModel.playing, but every tap calls playFromStart whatever
                // the current state is.
                PlayStopButton(
                    isPlaying = viewModel.playing,
                    onButtonClick = viewModel::playFromStart
                )
            }

            // Zoom controls
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(8f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // Zoom in is mapped to selectRegion and zoom out to selectAll.
                ZoomInOut(
                    onZoomIn = viewModel::selectRegion,
                    onZoomOut = viewModel::selectAll
                )
            }
        }

        // Loading overlay
        if (viewModel.loading) {
            // Because the overlay fills the box and is clickable, it consumes taps meant for the
            // controls below while loading. A tap cancels loading only when progress is non-null.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(
                        onClick = {
                            if (viewModel.progress != null) {
                                viewModel.cancelLoading()
                            }
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                // A null progress shows an indeterminate spinner. A non-null value shows a
                // determinate ring at that fraction. Both are shifted 170dp above the centre.
                if (viewModel.progress == null) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .offset(y = -170.dp)
                            .size(50.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 5.dp
                    )
                } else {
                    // The non-null assertion relies on the null check made just above in the same
                    // composition pass.
                    CircularProgressIndicator(
                        progress = viewModel.progress!!,
                        modifier = Modifier
                            .offset(y = -170.dp)
                            .size(50.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 5.dp
                    )
                }
            }
        }
    }
}

@Composable
fun PlayStopButton(
    isPlaying: Boolean = false,
    onButtonClick: () -> Unit
) {
    // The stop icon is shown while playing and the play icon otherwise; isPlaying defaults to
    // false.
    val icon = if (isPlaying) R.drawable.ic_stop_button else R.drawable.ic_play_button

    // The image is 40% of the available width, and aspectRatio(1f) makes its height equal to that
    // width.
    Image(
        painter = painterResource(id = icon),
        contentDescription = "",
        modifier = Modifier
            .fillMaxWidth(.4f)
            .aspectRatio(1f)
            .clickable(onClick = { onButtonClick() })
    )
}

@Composable
fun getFontSize(): TextUnit {
    // Screens whose size class is large or bigger get 22sp; all others get 14sp.
    return if (isTabletInPortraitMode())
       22.sp
    else
        14.sp
}

@Composable
fun isTabletInPortraitMode(): Boolean {
    val configuration = LocalConfiguration.current
    // Masking keeps only the size-class bits of screenLayout. Orientation is not read, so a large
    // screen gives the same result in portrait and landscape.
    val screenLayout = configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
    // The Android size constants rise from small to normal to large to xlarge, so both LARGE and
    // XLARGE return true here.
    return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE
}
