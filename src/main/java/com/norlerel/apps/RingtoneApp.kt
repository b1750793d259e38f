/*
 * Hosts the app's navigation graph inside the scaffold padding and routes between the ringtone
 * list, the editor, the recorder and several dialogs. The NavHost runs on the shared view model's
 * navController, and the dialogs close themselves through that same controller's navigateUp. A
 * launched effect watches back-stack changes and shows the top bar only on the list route. The
 * recorder and reward destinations also call into the ad layer: leaving the recorder may show an
 * interstitial, and accepting the reward dialog shows a rewarded ad whose callback unlocks a
 * category on the hosting activity.
 */
package com.norlerel.apps

import app.ads.AppPrefs
import app.ads.AdFetcher
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.navArgument
import com.cyravel.mostPopularRingtonesFree.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import screens.AdBanner
import screens.EditRingtoneScreen
import screens.RateDialog
import app.ui.RecordingScreen
import app.ui.rewardDialog
import screens.RingtonesListScreen
import screens.SetTimerDialog
import app.ui.WidgetDialog
import app.viewmodel.AudioRecorderViewModel
import app.viewmodel.MediaPlayerViewModel
import app.viewmodel.RingtonesListViewModel
import app.viewmodel.SharedViewModel

/**
 * Scaffold content of RingtoneApp: hosts the navigation graph inside the scaffold padding.
 */
@Composable
internal fun RingtoneAppContent(
    innerPadding: PaddingValues,
    navController: NavHostController,
    sharedViewModel: SharedViewModel,
    showTopBar: MutableState<Boolean>,
    ringtonesListViewModel: RingtonesListViewModel,
    mediaPlayerViewModel: MediaPlayerViewModel,
    titleState: MutableState<String>,
    drawerState: DrawerState,
    scope: CoroutineScope,
    onListEvent: () -> Unit,
    interstitialListener: InterstitialAdCallback,
    context: Context,
    uriHandler: UriHandler,
    snackbarHostState: SnackbarHostState,
) {
    // Keyed on navController, so collection restarts only when a different controller is passed
    // in. Dialog entries count as destinations here too, so opening RATE_DIALOG from the list
    // hides the top bar, and popping back to RINGTONES_LIST shows it again.
    LaunchedEffect(navController) {
        navController.currentBackStackEntryFlow.collect { entry ->
            showTopBar.value = entry.destination.route == "RINGTONES_LIST"
        }
    }

    // Routes are plain strings, so every navigate call elsewhere must spell them exactly as
    // declared below, or it fails at runtime.
    NavHost(
        navController = sharedViewModel.navController,
        startDestination = "RINGTONES_LIST",
        modifier = Modifier.padding(innerPadding)
    ) {
        composable("RINGTONES_LIST") {
            RingtonesListScreen(
                ringtonesListViewModel,
                sharedViewModel,
                mediaPlayerViewModel,
                titleState,
                drawerState,
                scope,
                onListEvent,
                interstitialListener
            )
        }
        composable("EDIT_RINGTONE") {
            EditRingtoneScreen(context, sharedViewModel, titleState, drawerState, scope)
        }
        // Back press or a tap outside pops the dialog entry, which returns to whichever screen
        // opened it.
        dialog(
            "SET_TIMER_DIALOG",
            dialogProperties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true)
        ) {
            SetTimerDialog(context, sharedViewModel)
        }
        dialog(
            "RATE_DIALOG",
            dialogProperties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true)
        ) {
            RateDialog(uriHandler, sharedViewModel)
        }
        dialog(
            "WIDGET_DIALOG",
            dialogProperties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true)
        ) {
            WidgetDialog(onDismissRequest = { sharedViewModel.navController.navigateUp() })
        }
        composable("RECORD_RINGTONE") {
            // Runs on every recomposition of this destination, so it overwrites any title the
            // previous screen left behind.
            titleState.value = context.resources.getString(R.string.app_name)
            // Inside a NavHost destination the default store owner is the back-stack entry, so the
            // recorder survives recomposition and is cleared when this entry is popped.
            val recordViewModel: AudioRecorderViewModel = viewModel { AudioRecorderViewModel(context) }
            DisposableEffectWithComposableWithPlayer(recordViewModel, context)
            Column {
                // The weight gives the recorder all leftover height, which keeps the optional
                // banner pinned below it.
                RecordingScreen(
                    Modifier.weight(1f),
                    recordViewModel::handleAction,
                    recordViewModel.state,
                    recordViewModel.elapsedMillis,
                    recordViewModel::reset,
                    recordViewModel::saveRecordingAsRingtone,
                    snackbarHostState
                )
                if (AdFetcher.shouldShowBanner()) {
                    AdBanner()
                }
            }
            // Back closes the open drawer first; otherwise an interstitial is shown and the screen is left.
            BackHandler {
                if (drawerState.isOpen) {
                    scope.launch { drawerState.close() }
                } else {
                    // The exit count is bumped before the interstitial check, so that check
                    // already sees this exit. The cast assumes the context is a MainActivity and
                    // throws otherwise.
                    AppPrefs.incrementBackToMainCount()
                    AdFetcher.showInterstitialIfNeeded(context as MainActivity, interstitialListener)
                    sharedViewModel.navController.navigateUp()
                }
            }
        }
        // The argument is parsed as an Int, so navigating to REWARD_DIALOG/2 yields categoryIndex
        // 2, and a non-integer segment does not match this route.
        dialog(
            "REWARD_DIALOG/{categoryIndex}",
            arguments = listOf(navArgument("categoryIndex") { type = NavType.IntType }),
            dialogProperties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true)
        ) { backStackEntry ->
            val categoryIndex = requireNotNull(backStackEntry.arguments).getInt("categoryIndex")
            Log.d("appdebug", "RingtoneApp: categoryIndex: $categoryIndex")
            // The positive action pops the dialog before it tries the ad, so the dialog is gone in
            // both outcomes.
            rewardDialog(
                onDialogPositiveButtonClicked = {
                    sharedViewModel.navController.navigateUp()
                    val rewardedAd = AdFetcher.getRewardedAd()
                    if (rewardedAd != null) {
                        // The callback unlocks the index captured from the route, so
                        // REWARD_DIALOG/3 unlocks category 3 only after the reward is earned.
                        rewardedAd.show(context as MainActivity) { rewardItem ->
                            Log.d("appdebug", "User earned the reward.")
                            (context as MainActivity).onUserRewarded(categoryIndex)
                        }
                    } else {
                        // With no ad ready, a new load is requested and the user sees an error
                        // toast, so a later tap can succeed once the load completes.
                        AdFetcher.loadRewardedAd()
                        Toast.makeText(context, context.getString(R.string.error_msg), Toast.LENGTH_SHORT).show()
                        Log.d("appdebug", "The rewarded ad wasn't ready yet.")
                    }
                },
                onDismissRequest = { sharedViewModel.navController.navigateUp() },
                rewardType = categoryIndex
            )
        }
    }
}
