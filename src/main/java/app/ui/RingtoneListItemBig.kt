/*
 * Draws one large ringtone card in Compose, picking its centre control, title, favourite heart,
 * time label and download overlay from the Ringtone's playback, download, reward and favourite
 * fields. Taps are not handled here but are passed to the three callbacks. While the ringtone is
 * playing, the time label follows a countdown flow read from the MediaPlayerViewModel in
 * LocalMediaPlayerViewModel. While it is downloading, a looping Lottie animation tinted with the
 * theme primary colour sits in the bottom-end corner.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.ripple
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieDynamicProperties
import com.airbnb.lottie.compose.rememberLottieDynamicProperty
import com.cyravel.mostPopularRingtonesFree.R
import com.norlerel.apps.data.Ringtone
import app.viewmodel.DownloadState
import app.viewmodel.LocalMediaPlayerViewModel
import app.viewmodel.MediaPlayerViewModel
import app.ringtone.permission.PlaybackState
import app.theme.AppColors
import app.ads.RingtoneLibrary

/**
 * Plays the "download.json" asset from the app's assets in an endless loop, sized by the caller's
 * modifier.
 */
@Composable
fun DownloadAnimation(modifier: Modifier) {
    // The composition loads asynchronously, so it is null for the first frames, and both the
    // progress animation and LottieAnimation accept that null.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.Asset("download.json")
    )

    // With IterateForever, progress cycles from 0 to 1 for as long as this composable stays in the
    // composition, so only the caller's condition stops it.
    val progress by animateLottieCompositionAsState(
        composition = composition,
        iterations = LottieConstants.IterateForever
    )

    // Tint the whole animation with the theme's primary color
    val dynamicProperties = rememberLottieDynamicProperties(
        rememberLottieDynamicProperty(
            property = LottieProperty.COLOR_FILTER,
            value = SimpleColorFilter(MaterialTheme.colorScheme.primary.toArgb()),
            keyPath = arrayOf("**")
        )
    )

    // fillMaxWidth is appended after the caller's modifier, so an earlier size(32.dp) still fixes
    // the box and the animation fills only those 32dp, scaled with Fit to keep its aspect ratio.
    LottieAnimation(
        composition = composition,
        progress = progress,
        modifier = modifier.fillMaxWidth(),
        enableMergePaths = true,
        dynamicProperties = dynamicProperties,
        contentScale = ContentScale.Fit
    )
}

/**
 * Rewarded rows pass the ringtone's categoryIndex to onRewardedRingtoneClick, while play/stop and
 * favourite taps pass the whole Ringtone.
 */
@Composable
fun RingtoneListItemBig(
    ringtone: Ringtone,
    onRingtonePlayStopClick: (Ringtone) -> Unit,
    onRewardedRingtoneClick: (Int) -> Unit,
    onRingtoneFavoriteClick: (Ringtone) -> Unit
) {
    // Only used below to turn a ringtone name into a string resource id.
    val context = LocalContext.current

    val mediaPlayerViewModel: MediaPlayerViewModel = LocalMediaPlayerViewModel.current
    val bgColor = AppColors.lightScheme

    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(bgColor)
    ) {
        // Seven references are created, but some are bound only in some states. On rewarded rows
        // the title anchors to parent.end, so favoriteButton is linked to only when it is
        // composed.
        val (playingAnimation, playButton, ringtoneName, favoriteButton, durationText, loadingSpinner, downloadAnimation) = createRefs()

        // Animation just before play stop button
        if (ringtone.playingStatus == PlaybackState.PLAYING) {
            // It is emitted first and its box is pinned to all four parent edges with
            // fillToConstraints, so it covers the whole card and later children draw over it.
            MyLottieAnimation(
                modifier = Modifier.constrainAs(playingAnimation) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                },
                isPlaying = ringtone.playingStatus == PlaybackState.PLAYING,
                filename = "vizualizator.json"
            )
        }

        // In the LOADING state the spinner replaces the play/stop image completely, so there is
        // never both at once.
        val loading = ringtone.playingStatus == PlaybackState.LOADING

        // Loading spinner
        if (loading) {
            // The spinner is centred and 48dp, and tapping it still calls the play/stop callback,
            // so that handler also gets taps made while loading.
            CircularProgressIndicator(
                modifier = Modifier
                    .constrainAs(loadingSpinner) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
                    .clickable {
                        onRingtonePlayStopClick(ringtone)
                    }
                    .size(48.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 2.dp
            )
        } else {
            // Ringtone play stop button
            val size = if (ringtone.isRewarded) {
                (dimensionResource(id = R.dimen.big_item_play_button_width_height).value * 0.75).dp
            } else {
                // Rewarded rows use 75% of this dimension, so a 64dp value gives 64 × 0.75 = 48dp.
                // All other rows use it unchanged.
                dimensionResource(id = R.dimen.big_item_play_button_width_height)
            }
            // The reward icon comes first, so a rewarded ringtone shows it even when its status is
            // PLAYING. Otherwise PLAYING shows stop and every other status shows play.
            Image(
                painter = painterResource(
                    if (ringtone.isRewarded) R.drawable.ic_reward
                    else if (ringtone.playingStatus == PlaybackState.PLAYING) R.drawable.btn_ringtone_stop
                    else R.drawable.btn_ringtone_play
                ),
                contentDescription = null,
                modifier = Modifier
                    .constrainAs(playButton) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
                    .size(size)
                    .clickable {
                        // A rewarded tap never reaches the play/stop callback. Only the category
                        // index is passed on.
                        if (ringtone.isRewarded) {
                            onRewardedRingtoneClick(ringtone.categoryIndex)
                        } else {
                            onRingtonePlayStopClick(ringtone)
                        }
                    }
            )
        }

        // Ringtone name TextView
        val marginTopTitle =
            dimensionResource(id = R.dimen.big_item_title_margin_top)
        val marginLeftTitle =
            dimensionResource(id = R.dimen.big_item_title_margin_left)
        val marginRightTitle =
            dimensionResource(id = R.dimen.big_item_title_margin_right)

        // Non-numeric names are looked up as string resources
        var name: String = ringtone.ringtoneName
        // Names that parse as an Int are shown as they are, so "123" appears as "123". Any other
        // name, for example "ringtone_x", goes to the catch branch and is looked up as a string
        // resource.
        try {
            Integer.parseInt(ringtone.ringtoneName)
        } catch (nfe: Exception) {
            // getIdentifier returns 0 when no string of that name exists in the package. The raw
            // name is then shown instead.
            val resourceId = context.resources
                .getIdentifier(ringtone.ringtoneName, "string", context.packageName)
            name = if (resourceId != 0) {
                stringResource(resourceId)
            } else {
                ringtone.ringtoneName
            }
        }

        Text(
            text = name,
            modifier = Modifier.constrainAs(ringtoneName) {
                top.linkTo(parent.top, margin = marginTopTitle)
                start.linkTo(parent.start, margin = marginLeftTitle)
                // The title fills the space between its left margin and the favorite button, or
                // the card's end on rewarded rows, which have no favorite button.
                end.linkTo(if (ringtone.isRewarded) parent.end else favoriteButton.start, margin = marginRightTitle)
                // With both ends anchored, fillToConstraints limits the title's width to the space
                // between those anchors, so long names cannot run under the heart.
                width = Dimension.fillToConstraints
            },
            color = colorResource(id = R.color.ringtone_text_color),
            fontSize = dimensionResource(id = R.dimen.big_item_title_text_size).value.sp
        )

        // Favorite button

        val marginRightFavorite =
            dimensionResource(id = R.dimen.big_item_fav_button_margin_right)

        // The heart appears only on non-rewarded rows, which matches the title's end anchor above.
        if (ringtone.isRewarded.not()) {
            val favWidthHeight =
                dimensionResource(id = R.dimen.big_item_fav_button_width_height)
            // A filled heart shows a favourite and an outline shows a non-favourite. Both are
            // tinted red by the colour filter.
            Image(
                imageVector = if (ringtone.isFavorite)
                    Icons.Default.Favorite
                else
                    Icons.Default.FavoriteBorder,
                contentDescription = null,
                modifier = Modifier
                    .constrainAs(favoriteButton) {
                        // It is centred vertically on the title line, not on the card, and pinned
                        // to the card's end.
                        top.linkTo(ringtoneName.top)
                        bottom.linkTo(ringtoneName.bottom)
                        end.linkTo(parent.end, margin = marginRightFavorite)
                    }
                    .size(favWidthHeight)
                    .clickable(
                        interactionSource = MutableInteractionSource(),
                        indication = ripple(bounded = false, radius = 48.dp),
                        onClick = { onRingtoneFavoriteClick(ringtone) }
                    ),
                contentScale = ContentScale.Fit,
                colorFilter = ColorFilter.tint(Color.Red)
            )
        }

        // Ringtone time TextView
        val marginTopTime =
            dimensionResource(id = R.dimen.big_item_ringtone_time_margin_top)

        // While PLAYING, the remaining time comes from the countdown flow and starts at the full
        // length until the first value arrives. For example, a length of 30 gives 30000 ms. In any
        // other state the full length is shown and the flow is not collected.
        val durationMillis = if (ringtone.playingStatus == PlaybackState.PLAYING) {
            mediaPlayerViewModel.countDownTimerFlow
                .collectAsState(initial = ringtone.length * 1000L).value
        } else
            ringtone.length * 1000L
        // The value is passed in milliseconds, since length is multiplied by 1000 in both
        // branches.
        val timeText = RingtoneLibrary.formatDuration(durationMillis)

        Text(
            text = timeText,
            modifier = Modifier.constrainAs(durationText) {
                // The time sits below the title by the margin and lines up with the title's start.
                top.linkTo(ringtoneName.bottom, margin = marginTopTime)
                start.linkTo(ringtoneName.start)
            },
            color = colorResource(id = R.color.ringtone_text_color),
            fontSize = dimensionResource(id = R.dimen.big_item_ringtone_time_text_size).value.sp
        )

        // The download overlay is composed only while the ringtone's download status is
        // DOWNLOADING, and it disappears as soon as that changes.
        if (ringtone.downloadingStatus == DownloadState.DOWNLOADING) {
            val modifier = Modifier
                .size(32.dp)
                .constrainAs(downloadAnimation) {
                    // size(32.dp) comes before the constraints, which place a 32dp box 16dp in
                    // from the bottom and end edges. DownloadAnimation then fills that box.
                    bottom.linkTo(parent.bottom, margin = 16.dp)
                    end.linkTo(parent.end, margin = 16.dp)
                }
            DownloadAnimation(
                modifier = modifier
            )
        }
    }
}
