/*
 * Composes the app root. It reads the shared navigation, downloader and player view models from
 * composition locals and builds the RingtonesListViewModel from them. It then collects that view
 * model's tab, search-field and search-text flows into states. It provides the list view model to
 * descendants and wraps the screen in a modal drawer that shows AboutAppContent, whose swipe
 * gestures follow drawerGesturesEnabled. All the gathered state and callbacks go to
 * RingtoneScreenContent, which draws the body.
 */
package com.norlerel.apps

import android.content.Context
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import com.cyravel.mostPopularRingtonesFree.R
import app.viewmodel.LocalDownloaderViewModel
import app.viewmodel.LocalMediaPlayerViewModel
import app.viewmodel.LocalSharedViewModel
import app.viewmodel.LocalRingtonesListViewModel
import app.viewmodel.RingtonesListViewModel
import app.ui.AboutAppContent

@Composable
fun RingtoneApp(onAction: () -> Unit = {}) {
    val navigationManager = LocalSharedViewModel.current
    val scope = rememberCoroutineScope()
    // This is a delegated State, so RingtoneApp recomposes on every back stack change, and
    // currentDest is null while no entry exists.
    val backStackEntry by navigationManager.navController.currentBackStackEntryAsState()
    val currentDest = backStackEntry?.destination
    val snackbarHostState = remember { SnackbarHostState() }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val keyboardController = LocalSoftwareKeyboardController.current
    val nestedScrollConnection = object : NestedScrollConnection {}
    val localContext: Context = LocalContext.current
    val downloaderViewModel = LocalDownloaderViewModel.current
    val playerViewModel = LocalMediaPlayerViewModel.current
    // The factory runs only when no such view model is stored yet, so later recompositions reuse
    // that instance with the dependencies captured the first time.
    val ringtonesListViewModel: RingtonesListViewModel = viewModel {
        RingtonesListViewModel(navigationManager, downloaderViewModel, playerViewModel)
    }
    // rememberSaveable keeps a changed title across recreation; the app name string is only the
    // starting value.
    val title = rememberSaveable {
        mutableStateOf(localContext.resources.getString(R.string.app_name))
    }
    // Starts true and is saved, so the drawer's gesture setting survives recreation; it is read
    // below as gesturesEnabled.
    val drawerGesturesEnabled = rememberSaveable { mutableStateOf(true) }
    // Remembered so that getSearchFieldState is called once rather than on each recomposition.
    val searchFieldState = remember { ringtonesListViewModel.getSearchFieldState() }
    val isSearchShown = searchFieldState.collectAsStateWithLifecycle()
    // Holds the selected tab index that the top bar marks as selected.
    val count = ringtonesListViewModel.selectedTabState.collectAsStateWithLifecycle()
    val text = ringtonesListViewModel.searchTextState.collectAsStateWithLifecycle()
    // Set by the navigation graph: true only while the list route is the current entry.
    val showTopBar = remember { mutableStateOf(true) }
    // One callback for the interstitials shown from the graph; it clears the spent ad.
    val interstitialListener = remember { InterstitialAdCallback() }
    val uriHandler = LocalUriHandler.current
    // Descendants reading LocalRingtonesListViewModel get this same instance.
    CompositionLocalProvider(LocalRingtonesListViewModel provides ringtonesListViewModel) {
        // Reading drawerGesturesEnabled.value here makes the drawer recompose whenever the flag is
        // changed.
        ModalNavigationDrawer(
            drawerContent = { ModalDrawerSheet { AboutAppContent() } },
            drawerState = drawerState,
            gesturesEnabled = drawerGesturesEnabled.value,
        ) {
            RingtoneScreenContent(
                currentDest, ringtonesListViewModel, drawerState,
                title, count, isSearchShown, text,
                snackbarHostState, drawerGesturesEnabled, playerViewModel,
                scope, onAction, nestedScrollConnection,
                navigationManager, showTopBar, interstitialListener,
                localContext, keyboardController,
                uriHandler,
            ).drawContent()
        }
    }
}
