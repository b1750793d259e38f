/*
 * Lays out the ringtone list screen and, over it, an actions panel that slides in while the panel
 * state is not Collapsed. The list receives callback objects that forward clicks to the list and
 * player view models. The panel state is shared between the list and the handler that runs the
 * chosen action.
 */
package com.norlerel.apps

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.CoroutineScope
import app.ui.PanelState
import app.viewmodel.LocalSharedViewModel
import app.viewmodel.MediaPlayerViewModel
import app.viewmodel.RingtonesListViewModel

/**
 * Screen body with the actions panel for the selected ringtone.
 */
class SheetContent(
    private val ringtonesListViewModel: RingtonesListViewModel,
    private val playerViewModel: MediaPlayerViewModel,
    private val context: Context,
    private val title: MutableState<String>,
    private val scope: CoroutineScope,
    private val keyboardController: SoftwareKeyboardController?,
    private val onAction: () -> Unit,
) {
    @Composable
    fun drawContent(contentPadding: PaddingValues) {
        // Remembered per composition and starting as Collapsed, so the panel stays hidden until
        // RingtonesScreen changes this state; the handler sets it back to Collapsed.
        val sheetState = remember { mutableStateOf(PanelState.Collapsed) }
        // Passed on as a State rather than its value, so the handler reads whichever ringtone is
        // selected at the moment an action is picked.
        val selectedRingtone =
            LocalSharedViewModel.current.selectedRingtone.collectAsStateWithLifecycle()
        RingtonesScreen(
            modifier = Modifier.padding(contentPadding),
            title = title,
            scope = scope,
            keyboardController = keyboardController,
            onAction = onAction,
            panelState = sheetState,
            onPlayStopClick = PlayStopClickFunction(playerViewModel),
            onRingtonesDetailsClick = RingtoneDetailsClickFunction(ringtonesListViewModel),
            onRewardedRingtoneClick = RewardedRingtoneClickFunction(ringtonesListViewModel),
            onFavoriteClick = FavoriteClickFunction(ringtonesListViewModel),
        )
        // PackedOffsetMapper returns an initial offset equal to the panel's full width and height,
        // so the panel slides in from below and to the right of its final place.
        AnimatedVisibility(
            visible = sheetState.value != PanelState.Collapsed,
            enter = slideIn(initialOffset = PackedOffsetMapper()),
        ) {
            RingtoneActions(
                onUserAction = ShowRingtoneActionHandler(sheetState, selectedRingtone, context)
            )
        }
    }
}
