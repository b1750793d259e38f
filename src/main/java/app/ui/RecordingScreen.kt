package app.ui

import android.Manifest
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ads.RingtoneLibrary
import app.theme.AppColors
import app.viewmodel.AudioRecorderViewModel.RecorderState
import app.viewmodel.RecordButtonAction
import com.cyravel.mostPopularRingtonesFree.R
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import kotlinx.coroutines.launch

/**
 * The central action button used in [RecordingScreen].
 *
 * This button visually changes based on the current recording [app.viewmodel.AudioRecorderViewModel.RecorderState].
 * It provides an appropriate icon for starting recording, stopping recording, playing back,
 * or stopping playback.
 *
 * Permission Requesting:
 * This composable requests the RECORD_AUDIO permission from the user directly within the UI flow.
 * It uses `rememberPermissionState`. When starting a recording without the permission granted,
 * it shows a rationale snackbar whose action launches the system permission dialog.
 *
 * @param modifier A [Modifier] to apply custom styling, layout, or behavior to the button.
 * Default is [Modifier].
 * @param onAction A callback invoked with the corresponding [RecordButtonAction] when the button is clicked
 * and the appropriate precondition (e.g., permission granted) is met.
 * @param state The current [app.viewmodel.AudioRecorderViewModel.RecorderState], used to determine
 * which button icon is displayed.
 * @param snackbarHostState The [SnackbarHostState] used for displaying permission-related messages
 * (e.g., showing the rationale if permission is denied).
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
private fun RecordButton(
    modifier: Modifier = Modifier,
    onAction: (RecordButtonAction) -> Unit = {},
    state: RecorderState = RecorderState.IDLE,
    snackbarHostState: SnackbarHostState
) {
    // Inspection mode is fixed for the whole composition, so skipping rememberPermissionState in
    // preview keeps the order of composable calls stable across recompositions.
    val isPreview = LocalInspectionMode.current
    // Strings are resolved through the Context because the snackbar text is built inside
    // coroutines, where stringResource cannot be called.
    val localContext = LocalContext.current
    // This scope is cancelled when the button leaves composition, which also drops any pending
    // snackbar launched from it.
    val coroutineScope = rememberCoroutineScope()

    // 🔒 Remember permission state once (except in preview)
    val permissionState: PermissionState? = if (!isPreview) {
            // Accompanist calls this after the system permission dialog closes. A grant starts
            // recording right away, so the user need not tap again, but only while the recorder is
            // still IDLE. A denial shows a message only if no snackbar is already on screen.
            rememberPermissionState(Manifest.permission.RECORD_AUDIO) { isGranted ->
                Log.d("appdebug", "RecordButton: Permission START_RECORDING isGranted = $isGranted")
                // ✅ Callback → Beobachtungen auf __bei__bestätigung durchgeführt
                if (isGranted && state == RecorderState.IDLE) {
                    onAction(RecordButtonAction.START_RECORDING)
                } else if (!isGranted && snackbarHostState.currentSnackbarData == null) {
                    coroutineScope.launch {
                        RingtoneLibrary.showComposeSnackBar(
                            localContext.getString(R.string.permission_storage_denied),
                            localContext.getString(R.string.dialog_ok),
                            snackbarHostState
                        )
                    }
                }
            }
        } else {
            // No permission state exists in preview, so the permission callback never runs there.
            null // In Preview kein echter Zugriff
        }

    // The icon button fills 55% of this box's height and is kept square. A 200 dp tall box gives a
    // 110 dp button.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // ✅ Haupt-Button (runder Microphone-Icon)
        IconButton(
            onClick = {
                when (state) {
                    RecorderState.IDLE -> {
                        // In preview, tapping the button while IDLE does nothing.
                        if (!isPreview) {
                            // permissionState is null only in preview; comparing with true treats
                            // that null as not granted.
                            val permissionGranted = permissionState?.status?.isGranted == true
                            if (permissionGranted) {
                                onAction(RecordButtonAction.START_RECORDING)
                            } else if (snackbarHostState.currentSnackbarData == null) {
                                coroutineScope.launch {
                                    // Tapping the snackbar's OK action opens the system dialog.
                                    // Recording then starts from the permission callback above,
                                    // not from this click.
                                    RingtoneLibrary.showComposeSnackBar(
                                        localContext.getString(R.string.permission_storage_rationale),
                                        localContext.getString(R.string.dialog_ok),
                                        snackbarHostState
                                    ) {
                                        // ✅ Wenn User auf "OK" klickt → Permission-Fenster öffnen
                                // Standard-Mechanismus von Accompanist: Call trigger für permission prompt
                                permissionState?.launchPermissionRequest()
                            }
                                }
                            }
                        }
                    }
                    // Each state maps to exactly one action. Keep this mapping in step with the
                    // icon choice below, so the icon always shows what a tap will do.
                    RecorderState.RECORDING -> onAction(RecordButtonAction.STOP_RECORDING)
                    RecorderState.RECORDING_FINISHED -> onAction(RecordButtonAction.START_PLAYING)
                    RecorderState.PLAYING -> onAction(RecordButtonAction.STOP_PLAYING)
                }
            },
            modifier = Modifier
                .fillMaxHeight(0.55f)
                .aspectRatio(1f)
        ) {
            Image(
                painter = painterResource(
                    id = when (state) {
                       RecorderState.IDLE -> R.drawable.ic_start_record_button
                        // RECORDING and PLAYING both show the stop icon, matching STOP_RECORDING
                        // and STOP_PLAYING.
                        RecorderState.RECORDING -> R.drawable.ic_stop_button
                        RecorderState.RECORDING_FINISHED -> R.drawable.ic_play_button
                        RecorderState.PLAYING -> R.drawable.ic_stop_button
                    },
                ),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .aspectRatio(1f)
            )
        }
    }
}

/**
 * The main screen for the voice recording feature.
 *
 * It arranges the core recording components including the visualizer (via the source composable),
 * the recording status/timer, and the [RecordButton].
 *
 * Recording Layout:
 * - The record icon is always visible. The visualization is shown on top of it only while
 *   recording is active and fills the available space without any manual offsets.
 *
 * @param modifier A [Modifier] to apply custom styling, layout, or behavior to the screen.
 * Default is [Modifier].
 * @param onAction A callback invoked when the **[RecordButton]** is pressed, delegating the
 * corresponding [RecordButtonAction] back to the caller (e.g., the ViewModel).
 * Default is a no-op that does nothing.
 * @param state The current [RecorderState], which influences button appearance and animation visibility.
 * @param durationMillis The current duration of the recording or playback in milliseconds.
 *
 * @see [RecordButton]
 * @see [RecordingVisualization]
 */
@Composable
fun RecordingScreen(
    modifier: Modifier = Modifier,                    // Modifier for the whole screen layout.
    onAction: (RecordButtonAction) -> Unit = {},      // Callback to handle actions from the RecordButton.
    state: RecorderState = RecorderState.IDLE,        // Current state of the recorder.
    durationMillis: Long = 0L,                        // Duration of the recording/playback in milliseconds.
    onDeleteClick: () -> Unit = {},                   // Callback for the delete button press.
    onStopClick: () -> Unit = {},                     // Callback for the stop button press.
    snackbarHostState: SnackbarHostState // Snackbarhost
) {
    // Check if a recording has finished successfully.
    val isRecordingFinished = state == RecorderState.RECORDING_FINISHED
    // Delete and stop are active only in RECORDING_FINISHED, so they do nothing while idle,
    // recording or playing.
    val canDeleteOrStop = isRecordingFinished // Alias for clarity.

    // The four regions share the height by weight 4:2:1:1, out of 8 in total. On an 800 dp column
    // they get 400, 200, 100 and 100 dp.
    Column(
        modifier = modifier
            .fillMaxSize().background(AppColors.darkScheme),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        //region 1. Recording Visualizer / Icon Area (weight: 4)
        Box(
            modifier = Modifier
                .weight(4f) // Takes a large portion of the vertical space.
                .padding(16.dp)
        ) {
            // Recording icon (always visible)
            Image(
                painter = painterResource(id = R.drawable.ic_record_start_animation),
                contentDescription = "",
                modifier = Modifier
                    .size(
                        dimensionResource(R.dimen.big_item_record_animation)
                    )
                    .align(Alignment.Center)
            )
            // The dynamic visualizer composable is only shown during recording.
            if (state == RecorderState.RECORDING) {
                // This is drawn only while RECORDING, so isRecording is always true here. The
                // animation is layered over the static icon, which stays visible.
                MyLottieAnimation(
                    modifier = Modifier
                        .fillMaxSize()
                        .aspectRatio(1f),
                    isPlaying = state == RecorderState.RECORDING,
                    filename = "vizualizator.json"
                )
            }
        }
        //endregion

        //region 2. The Animated Record Button (weight: 2)
        RecordButton(
            modifier = Modifier
                .fillMaxSize()
                .weight(2f), // Occupies a smaller portion of the vertical space.
            onAction = onAction,
            state = state,
            snackbarHostState = snackbarHostState
        )
        //endregion

        //region 3. Status Text / Timer (weight: 1)
        Box(
            modifier = Modifier.weight(1f), // Occupies a small portion of the space below the button.
            contentAlignment = Alignment.Center
        ) {
            // Displays the formatted time.
            Text(
                text = RingtoneLibrary.formatDuration(durationMillis),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge.copy(
                    color = MaterialTheme.colorScheme.primary
                )
            )
        }
        //endregion

        //region 4. Bottom Bar (Delete & Stop Buttons) (weight: 1)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .weight(1f),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Delete Button (clickable only when a recording is available)
            Image(
                painter = painterResource(
                    id = if (canDeleteOrStop) R.drawable.ic_delete_enabled else R.drawable.ic_delete_disabled
                ),
                contentDescription = "",
                modifier = Modifier.clickable { if (canDeleteOrStop) onDeleteClick() }
            )

            // Stop Button (clickable only when a recording is available)
            FloatingActionButton(
                onClick = { if (canDeleteOrStop) onStopClick() },
                shape = MaterialTheme.shapes.medium.copy(all = CornerSize(50)), // Rounded corners.
                containerColor = MaterialTheme.colorScheme.primary
            ) {
                // The FAB is always drawn and always clickable, but its onClick ignores taps
                // unless a recording has finished.
                Text(text = stringResource(id = R.string.btn_stop))
            }
        }
        //endregion
    }
}
