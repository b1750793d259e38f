package com.norlerel.apps

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.ui.PanelState
import app.ui.RingtonesList
import app.viewmodel.LocalRingtonesListViewModel
import app.viewmodel.LocalSharedViewModel
import app.viewmodel.LocalMediaPlayerViewModel
import app.viewmodel.Orientation
import com.cyravel.mostPopularRingtonesFree.R
import com.norlerel.apps.data.Ringtone
import kotlinx.coroutines.CoroutineScope

/**
 * The ringtone list of the RINGTONES_LIST route, as a vertical list or, once a ringtone is
 * selected, as a pager of cards. It opens the actions panel while the selection in view can take
 * an action, and binds the list's player to the lifecycle.
 *
 * Back collapses the open panel, else returns from the pager to the list, else calls onAction.
 */
@Composable
fun RingtonesScreen(
    modifier: Modifier,
    title: MutableState<String>,
    scope: CoroutineScope,
    keyboardController: SoftwareKeyboardController?,
    onAction: () -> Unit,
    panelState: MutableState<PanelState>,
    onPlayStopClick: (Ringtone) -> Unit,
    onRingtonesDetailsClick: (Ringtone) -> Unit,
    onRewardedRingtoneClick: (Int) -> Unit,
    onFavoriteClick: (Ringtone) -> Unit,
) {
    val context = LocalContext.current
    val ringtonesListViewModel = LocalRingtonesListViewModel.current
    val sharedViewModel = LocalSharedViewModel.current
    val mediaPlayerViewModel = LocalMediaPlayerViewModel.current

    // The list's player is prepared and released with the host's lifecycle.
    DisposableEffectWithComposableWithPlayer(mediaPlayerViewModel, context)

    val listItems by ringtonesListViewModel.combinedItems.collectAsStateWithLifecycle(emptyList())
    val orientation by ringtonesListViewModel.orientationState.collectAsStateWithLifecycle()
    val selectedRingtone by sharedViewModel.selectedRingtone.collectAsStateWithLifecycle()
    // True while a ringtone that is not rewarded nor downloading is in view in the pager.
    val canTakeAction by ringtonesListViewModel.canTakeAction.collectAsStateWithLifecycle()

    LaunchedEffect(Unit) {
        title.value = context.resources.getString(R.string.app_name)
    }

    // Runs only when the flag changes, so a panel collapsed by an action or by back stays
    // collapsed until the next ringtone that can take an action comes into view.
    LaunchedEffect(canTakeAction) {
        panelState.value = if (canTakeAction) PanelState.Expanded else PanelState.Collapsed
    }

    BackHandler {
        if (panelState.value == PanelState.Expanded) {
            panelState.value = PanelState.Collapsed
        } else if (orientation == Orientation.HORIZONTAL) {
            ringtonesListViewModel.setOrientation(Orientation.VERTICAL)
        } else {
            onAction()
        }
    }

    RingtonesList(
        modifier = modifier,
        allListItems = listItems,
        ringtone = selectedRingtone,
        onRingtoneDetailsClick = { ringtone ->
            // A tap on a ringtone leaves the search text as it is but closes the keyboard.
            keyboardController?.hide()
            onRingtonesDetailsClick(ringtone)
        },
        onRingtonePlayPauseClick = onPlayStopClick,
        orientation = orientation,
        onRewardedRingtoneClick = onRewardedRingtoneClick,
        onFavoriteClick = onFavoriteClick
    )
}
