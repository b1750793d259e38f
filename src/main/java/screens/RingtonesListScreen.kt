package screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import app.viewmodel.MediaPlayerViewModel
import app.viewmodel.RingtonesListViewModel
import app.viewmodel.SharedViewModel
import com.norlerel.apps.InterstitialAdCallback
import com.norlerel.apps.RingtoneScreenContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The RINGTONES_LIST route: the list with its actions panel. The graph is already laid out inside
 * the scaffold's padding, so the body gets none. Back closes the open drawer before the list
 * handles it.
 */
@Composable
fun RingtonesListScreen(
    ringtonesListViewModel: RingtonesListViewModel,
    sharedViewModel: SharedViewModel,
    mediaPlayerViewModel: MediaPlayerViewModel,
    titleState: MutableState<String>,
    drawerState: DrawerState,
    scope: CoroutineScope,
    onListEvent: () -> Unit,
    interstitialListener: InterstitialAdCallback,
) {
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current

    Box(modifier = Modifier.fillMaxSize()) {
        RingtoneScreenContent.drawListContent(
            ringtonesListViewModel,
            mediaPlayerViewModel,
            context,
            titleState,
            scope,
            keyboardController,
            onListEvent,
            PaddingValues(0.dp),
        )
    }

    // Registered after the list's own handler, so it is asked first while the drawer is open.
    BackHandler(enabled = drawerState.isOpen) {
        scope.launch { drawerState.close() }
    }
}
