package screens

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ads.AdFetcher
import app.ringtone.permission.UserAction
import app.ui.MultiFloatingButton
import app.ui.PanelState
import app.ui.listOfMiniItems
import app.viewmodel.EditRingtoneViewModel
import app.viewmodel.SharedViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The EDIT_RINGTONE route: the editor for the selected ringtone with the action menu over it and a
 * banner below. The main button saves the selection as the ringtone, a menu item saves it for that
 * item's action. Back closes the drawer, else collapses the menu, else leaves the editor.
 */
@Composable
fun EditRingtoneScreen(
    context: Context,
    sharedViewModel: SharedViewModel,
    titleState: MutableState<String>,
    drawerState: DrawerState,
    scope: CoroutineScope,
) {
    val viewModel: EditRingtoneViewModel = viewModel { EditRingtoneViewModel(context, sharedViewModel) }
    // A numeric title is shown as it is; other text is taken as a string resource name, and shown
    // as it is when no such resource exists.
    val titleText = viewModel.titleText
    val resourceId = if (titleText.toIntOrNull() == null) {
        context.resources.getIdentifier(titleText, "string", context.packageName)
    } else 0
    titleState.value = if (resourceId != 0) stringResource(resourceId) else titleText

    var menuState by remember { mutableStateOf(PanelState.Collapsed) }

    Column {
        Box(modifier = Modifier.weight(1f)) {
            app.ui.EditRingtoneScreen(Modifier.fillMaxSize(), viewModel)
            // Named in full: inside the Column the ColumnScope overload would be picked.
            androidx.compose.animation.AnimatedVisibility(
                visible = menuState == PanelState.Expanded,
                enter = fadeIn() + slideInVertically { fullHeight -> fullHeight },
                exit = fadeOut() + slideOutVertically { fullHeight -> fullHeight },
            ) {
                // Dims the editor while the menu is open; a tap on it closes the menu.
                Column(
                    modifier = Modifier
                        .background(Color.Black.copy(alpha = 0.6f))
                        .fillMaxSize()
                        .clickable { menuState = PanelState.Collapsed }
                ) {}
            }
            val miniItems = listOfMiniItems()
            MultiFloatingButton(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp),
                onStateChange = { menuState = it },
                items = miniItems.subList(2, miniItems.size),
                state = menuState,
                mainButtonAction = {
                    menuState = PanelState.Collapsed
                    viewModel.saveSelection(UserAction.RINGTONE)
                },
                onMiniFabItemClicked = { userAction ->
                    menuState = PanelState.Collapsed
                    viewModel.saveSelection(userAction)
                },
                enabled = !viewModel.loading,
            )
        }
        if (AdFetcher.shouldShowBanner()) {
            AdBanner()
        }
    }

    BackHandler {
        if (drawerState.isOpen) {
            scope.launch { drawerState.close() }
        } else if (menuState == PanelState.Expanded) {
            menuState = PanelState.Collapsed
        } else {
            sharedViewModel.navController.popBackStack()
            viewModel.releaseResources()
        }
    }
}
