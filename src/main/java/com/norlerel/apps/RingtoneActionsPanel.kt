package com.norlerel.apps

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ringtone.permission.UserAction
import app.ui.MultiFloatingButton
import app.ui.PanelState
import app.ui.listOfMiniItems

/**
 * The actions panel of the list screen: the floating action menu at the bottom end. The main button
 * sets the selected ringtone as the ringtone; each item asks for its own action. Every choice goes
 * to onUserAction.
 */
@Composable
fun RingtoneActions(onUserAction: (UserAction) -> Unit) {
    // The menu opens from its main button; the panel around it is shown and hidden by the caller.
    var menuState by remember { mutableStateOf(PanelState.Collapsed) }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomEnd
    ) {
        MultiFloatingButton(
            modifier = Modifier.padding(16.dp),
            onStateChange = { menuState = it },
            items = listOfMiniItems(),
            state = menuState,
            mainButtonAction = { onUserAction(UserAction.RINGTONE) },
            onMiniFabItemClicked = { userAction ->
                menuState = PanelState.Collapsed
                onUserAction(userAction)
            }
        )
    }
}
