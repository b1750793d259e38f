/*
 * Handles a picked action by collapsing the panel and then handing the action and the currently
 * selected ringtone to the RingtoneActivity.
 */
package com.norlerel.apps

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import android.content.Context
import app.ringtone.permission.UserAction
import com.norlerel.apps.data.Ringtone
import app.ui.PanelState

/**
 * Collapses the panel and forwards the chosen action for the selected ringtone to the activity.
 */
class ShowRingtoneActionHandler(
    private val sheetState: MutableState<PanelState>,
    private val selectedRingtone: State<Ringtone?>,
    private val context: Context,
) : (UserAction) -> Unit {
    override fun invoke(userAction: UserAction) {
        sheetState.value = PanelState.Collapsed
        // With no selected ringtone the panel still collapses but nothing is dispatched; the
        // context must be a RingtoneActivity, or the cast throws.
        selectedRingtone.value?.let { ringtone ->
            val activity = context as RingtoneActivity
            activity.dispatchUserAction(userAction, ringtone)
        }
    }
}
