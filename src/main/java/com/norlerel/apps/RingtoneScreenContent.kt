package com.norlerel.apps

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.UriHandler
import androidx.navigation.NavDestination
import kotlinx.coroutines.CoroutineScope

import app.viewmodel.MediaPlayerViewModel
import app.viewmodel.RingtonesListViewModel
import app.viewmodel.SharedViewModel

/**
 * Content of the navigation drawer: top bar, snackbar host and the screen body.
 *
 * Content block for the screen. It keeps no state of its own and only hands its captured values on
 * to SearchBarContent, SheetContent and RingtoneAppContent, so any new value they need must
 * be passed through here too.
 */
class RingtoneScreenContent(
    private val currentDest: NavDestination?,
    private val ringtonesListViewModel: RingtonesListViewModel,
    private val drawerState: DrawerState,
    private val title: MutableState<String>,
    private val count: State<Int>,
    private val isSearchShown: State<Boolean>,
    private val text: State<String>,
    private val snackbarHostState: SnackbarHostState,
    private val drawerGesturesEnabled: MutableState<Boolean>,
    private val playerViewModel: MediaPlayerViewModel,
    private val scope: CoroutineScope,
    private val onAction: () -> Unit,
    private val nestedScrollConnection: NestedScrollConnection,
    private val sharedViewModel: SharedViewModel,
    private val showTopBar: MutableState<Boolean>,
    private val adCallback: InterstitialAdCallback,
    private val context: Context,
    private val keyboardController: SoftwareKeyboardController?,
    private val uriHandler: UriHandler,
) {
    /**
     * Scaffold supplies contentPadding so the body is laid out below the top bar.
     */
    @Composable
    fun drawContent() {
        Scaffold(
            modifier = Modifier.nestedScroll(nestedScrollConnection),
            topBar = {
                SearchBarContent(
                    currentDest,
                    ringtonesListViewModel,
                    drawerState,
                    title,
                    count,
                    isSearchShown,
                    text,
                ).drawContent()
            },
            snackbarHost = {
                SnackbarHost(snackbarHostState, snackbar = { data -> Snackbar(data) })
            },
        ) { contentPadding ->
            LaunchedEffect(currentDest) {
                // Keyed on currentDest, so this runs once per navigation rather than on every
                // recomposition. It runs after composition, so the first frame of a new
                // destination still uses the previous gesture setting.
                DestinationChangeEffect(currentDest, drawerGesturesEnabled).run()
            }
            // The navigation graph; its RINGTONES_LIST route draws drawListContent below.
            RingtoneAppContent(
                contentPadding,
                sharedViewModel.navController,
                sharedViewModel,
                showTopBar,
                ringtonesListViewModel,
                playerViewModel,
                title,
                drawerState,
                scope,
                onAction,
                adCallback,
                context,
                uriHandler,
                snackbarHostState,
            )
        }
    }

    companion object {
        /**
         * Body of the RINGTONES_LIST route: the list and the actions panel for the selected
         * ringtone. The keyboard controller lets the list close the search keyboard.
         */
        @Composable
        fun drawListContent(
            ringtonesListViewModel: RingtonesListViewModel,
            playerViewModel: MediaPlayerViewModel,
            context: Context,
            title: MutableState<String>,
            scope: CoroutineScope,
            keyboardController: SoftwareKeyboardController?,
            onAction: () -> Unit,
            contentPadding: PaddingValues,
        ) {
            // contentPadding must reach the body's modifier, or the list would draw under the top
            // bar.
            SheetContent(
                ringtonesListViewModel,
                playerViewModel,
                context,
                title,
                scope,
                keyboardController,
                onAction,
            ).drawContent(contentPadding)
        }
    }
}
