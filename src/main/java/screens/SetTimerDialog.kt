package screens

import android.content.Context
import androidx.compose.runtime.Composable
import app.viewmodel.SharedViewModel
import com.norlerel.apps.RingtoneActivity

/**
 * The SET_TIMER_DIALOG route: the timer picker for the selected ringtone. OK schedules the alarm
 * through the activity and leaves the dialog; a dismissal only leaves it. The context must be a
 * RingtoneActivity.
 */
@Composable
fun SetTimerDialog(context: Context, sharedViewModel: SharedViewModel) {
    app.ui.SetTimerDialog(
        onSetTimerOkButtonClicked = { seconds ->
            (context as RingtoneActivity).scheduleTimer(
                seconds,
                sharedViewModel.selectedRingtone.value
            )
            // Navigation runs only after the request has been handed the selected ringtone.
            sharedViewModel.navController.popBackStack()
        },
        onDismissRequest = {
            sharedViewModel.navController.navigateUp()
        }
    )
}
