/*
 * Draws one row of a ringtone list and hands its taps to the caller's callbacks. The row reads
 * ringtone.playingStatus to choose between a loading spinner, a stop icon and a play icon. While
 * the ringtone is playing, it collects countDownTimerFlow from the MediaPlayerViewModel supplied
 * by LocalMediaPlayerViewModel, which fills a progress bar behind the row and shows the remaining
 * time. Rewarded ringtones send their categoryIndex to onRewardedRingtoneClick from the row, the
 * play button and the details button, and they get no favourite button.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyravel.mostPopularRingtonesFree.R
import com.norlerel.apps.data.Ringtone
import app.theme.AppColors
import app.viewmodel.LocalMediaPlayerViewModel
import app.viewmodel.MediaPlayerViewModel
import app.ringtone.permission.PlaybackState
import app.ads.RingtoneLibrary

/**
 * The row keeps no state of its own: playing, loading and favourite status all arrive through
 * ringtone, so the caller must update that object after a callback for the row to change. The
 * height follows the width through aspectRatio(4.852f); for example, a row 360 dp wide is about 74
 * dp tall.
 */
@Composable
fun RingtoneListItem(
    ringtone: Ringtone,
    onRingtonePlayStopClick: (Ringtone) -> Unit,
    onRewardedRingtoneClick: (Int) -> Unit, // rewarded category index
    onRingtoneDetailsClick : (Ringtone) -> Unit,
    onRingtoneFavoriteClick : (Ringtone) -> Unit,
) {
    // The context is used only to look up a string resource by the ringtone's name.
    val context = LocalContext.current
    // Only countDownTimerFlow is read from this view model, and only while the ringtone is
    // playing.
    val mediaPlayerViewModel: MediaPlayerViewModel = LocalMediaPlayerViewModel.current

    // PLAYING drives both the progress overlay and the countdown text; LOADING is handled
    // separately in the button area below.
    val isPlaying = ringtone.playingStatus == PlaybackState.PLAYING

    // This value is in seconds; every use multiplies it by 1000 to match the timer's millisecond
    // values.
    val musicLength = ringtone.length // length in sec

    //background

    Box(
        modifier = Modifier
            .background(AppColors.lightScheme)
            .fillMaxWidth()
            .aspectRatio(4.852f)
            .clickable {
                // A tap anywhere on the row that no child clickable catches opens the rewarded
                // flow for that category if the ringtone is rewarded, and otherwise opens the
                // details.
                if (ringtone.isRewarded) {
                    onRewardedRingtoneClick(ringtone.categoryIndex)
                } else {
                    onRingtoneDetailsClick(ringtone)
                }
            },
        contentAlignment = Alignment.CenterStart
    ) {

        //Visibility for when ringtone is playing
        if (isPlaying) {
            // The initial value is the full length in milliseconds, so the bar starts empty before
            // the flow emits anything.
            val countDownTimer = mediaPlayerViewModel.countDownTimerFlow
                .collectAsState(initial = musicLength * 1000L)
            // Progress is the elapsed fraction; for a 30 s ringtone with 12000 ms left, it is 1 -
            // 12000/30000 = 0.6. The bar comes first in the Box, so it is drawn behind the Column,
            // and its track is transparent.
            LinearProgressIndicator(
                progress = 1f - (countDownTimer.value.toFloat() / (musicLength * 1000f)),
                modifier = Modifier.fillMaxSize(),
                color = AppColors.ripple,
                trackColor = Color.Transparent
            )
        }

        // weight(1f) on the Row gives it all of the height except what the divider takes at the
        // bottom.
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            Row(
                modifier = Modifier
                    .padding(vertical = 6.dp)
                    .weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                //Spacer
                Spacer(modifier = Modifier.width(8.dp))

                //Like and play Row
                val showLoading = ringtone.playingStatus == PlaybackState.LOADING
                // The spinner box stays clickable, so a tap during loading still reaches
                // onRingtonePlayStopClick.
                if (showLoading) {
                    Box(
                        modifier = Modifier
                            .size(50.dp)
                            .clickable {
                                onRingtonePlayStopClick(ringtone)
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = MaterialTheme.colorScheme.primary,
                            strokeWidth = 2.dp
                        )
                    }
                } else {

                    // Determine the icon resource based on whether the ringtone is rewarded
                    val iconRes = when {
                        // The reward icon comes before the playing check, so a rewarded ringtone
                        // shows it whatever its playback state.
                        ringtone.isRewarded -> R.drawable.ic_reward
                        isPlaying -> R.drawable.btn_stop
                        else -> R.drawable.btn_play
                    }

                    // play/stop button
                    Image(
                        painter = painterResource(iconRes),
                        contentDescription = null,
                        modifier = Modifier
                            .size(50.dp)
                            .clickable {
                                // Rewarded ringtones never reach onRingtonePlayStopClick from this
                                // button; they go to the rewarded flow instead.
                                if (ringtone.isRewarded) {
                                    onRewardedRingtoneClick(ringtone.categoryIndex)
                                } else {
                                    onRingtonePlayStopClick(ringtone)
                                }
                            }
                    )

                }
                //Spacer
                Spacer(modifier = Modifier.width(8.dp))

                // The weight lets the text column take whatever width the fixed 50 dp and 54 dp
                // buttons leave over.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    verticalArrangement = Arrangement.Center
                ) {
                    //ringtone name text
                    val ringtoneName: String = try {
                        // If the name parses as an integer, it is shown as it is; otherwise the
                        // exception sends it to the resource lookup below.
                        Integer.parseInt(ringtone.ringtoneName)
                        ringtone.ringtoneName
                    } catch (e: Exception) {
                        val identifier = context.resources.getIdentifier(
                            ringtone.ringtoneName, "string", context.packageName
                        )
                        // getIdentifier returns 0 when the app package has no string resource with
                        // that name; in that case the raw name is shown.
                        if (identifier != 0) {
                            stringResource(identifier)
                        } else {
                            ringtone.ringtoneName
                        }
                    }

                    Text(
                        text = ringtoneName,
                        color = MaterialTheme.colorScheme.primary,
                        maxLines = 2
                    )

                    //ringtone length text
                    val duration = if (isPlaying) {
                        // This collects the same flow as the progress bar, so the text shows the
                        // remaining milliseconds, for example 12000 ms, rather than the full
                        // length.
                        val countDownTimer = mediaPlayerViewModel.countDownTimerFlow
                            .collectAsState(initial = musicLength * 1000L)
                        RingtoneLibrary.formatDuration(countDownTimer.value.toLong())
                    } else {
                        // An idle row shows the full length; 30 s becomes 30000 ms, the same unit
                        // the countdown uses.
                        RingtoneLibrary.formatDuration(ringtone.length.toLong() * 1000)
                    }
                    Text(
                        text = duration,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                //Like Button
                if (!ringtone.isRewarded) {
                    // The favourite button exists only for ringtones that are not rewarded; its
                    // icon is filled when isFavorite is true and outlined otherwise.
                    IconButton(
                        onClick = {
                            onRingtoneFavoriteClick(ringtone)
                        },
                        modifier = Modifier
                            .size(54.dp)
                    ) {
                        Icon(
                            imageVector = if (ringtone.isFavorite)
                                Icons.Filled.Favorite
                            else
                                Icons.Filled.FavoriteBorder,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                }

                //Details Button
                IconButton(
                    onClick = {
                        if (ringtone.isRewarded) {
                            // The details button sends rewarded ringtones to the rewarded flow
                            // too, so they never reach onRingtoneDetailsClick from any tap.
                            onRewardedRingtoneClick(ringtone.categoryIndex)
                        } else {
                            onRingtoneDetailsClick(ringtone)
                        }
                    },
                    modifier = Modifier
                        .size(54.dp)
                ) {
                    // The icon has no content description, so accessibility services get no label
                    // for this button.
                    Icon(
                        imageVector = Icons.Filled.MoreVert,
                        contentDescription = null
                    )
                }

            }

            // Bottom divider, faded at both ends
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

    }

}
