/*
 * Shows a timer dialog with a header, a number picker and Cancel/OK buttons for choosing one of
 * fifteen preset durations. The picker is a classic Android NumberPicker inflated through
 * AndroidView. It displays the labels from the values table, and its index maps back to a number
 * of seconds. Picker changes are written into the remembered selectedValue state, and only the OK
 * button reads that state, passing it in seconds to onSetTimerOkButtonClicked. Cancel calls
 * onDismissRequest directly without reporting any value.
 */
package app.ui

import android.util.Log
import android.view.LayoutInflater
import android.widget.NumberPicker
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.theme.AppTextStyles
import app.theme.HeaderBrush
import com.cyravel.mostPopularRingtonesFree.R

@Composable
fun SetTimerDialog(
    modifier: Modifier = Modifier,
    onSetTimerOkButtonClicked: (seconds: Int) -> Unit,
    onDismissRequest: () -> Unit
) {
    // Label-to-seconds pairs in ascending order; the picker shows the labels and its index selects
    // a pair, so each label must agree with its seconds, e.g. "2 min" to 120.
    val values = arrayOf(
        "5 sec" to 5,
        "10 sec" to 10,
        "15 sec" to 15,
        "20 sec" to 20,
        "25 sec" to 25,
        "30 sec" to 30,
        "45 sec" to 45,
        "1 min" to 60,
        "2 min" to 120,
        "5 min" to 300,
        "10 min" to 600,
        "20 min" to 1200,
        "30 min" to 1800,
        "45 min" to 2700,
        "1 h" to 3600,
    )
    // Starts at values[2], i.e. 15 seconds, and is remembered so a picker change survives
    // recomposition; OK reports 15 if the picker is never moved.
    var selectedValue by remember { mutableStateOf(values[2].second) }
    Surface(
        modifier = modifier.clip(AppTextStyles.dialogShape),
        color = MaterialTheme.colorScheme.background
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(HeaderBrush),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    stringResource(id = R.string.set_timer),
                    color = MaterialTheme.colorScheme.onPrimary,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(modifier = Modifier.height(18.dp))
            // The factory runs once when the view is created, and there is no update block, so the
            // picker is not re-synced from selectedValue afterwards; data only flows from the
            // picker into the state.
            AndroidView(modifier = Modifier.fillMaxWidth(),
                factory = { context ->
                    (LayoutInflater.from(context).inflate(R.layout.number_picker, null, false) as NumberPicker)
                        .apply {
                            minValue = 0
                            // Index range 0..14, one slot per entry; NumberPicker needs at least
                            // maxValue - minValue + 1 displayed labels, and mapping the whole
                            // table gives exactly 15.
                            maxValue = values.size - 1
                            displayedValues = values.map { it.first }.toTypedArray()
                            // Derives the starting index from the state: 15 seconds is found at
                            // index 2.
                            value = values.indexOfFirst { it.second == selectedValue }
                            // newVal is the picker index, translated back to seconds; e.g. index 7
                            // stores 60.
                            setOnValueChangedListener { _, _, newVal ->
                                selectedValue = values[newVal].second
                                Log.d("appdebug", "setTimerDialog: selected value is $selectedValue")
                            }
                        }
                }
            )
            Row(modifier = Modifier.fillMaxWidth()) {
                Spacer(modifier = Modifier.width(16.dp))
                OutlinedButton(
                    onClick = onDismissRequest,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(containerColor = MaterialTheme.colorScheme.surface),
                    border = ButtonDefaults.outlinedButtonBorder.copy(
                        brush = Brush.linearGradient(
                            listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.primary)
                        )
                    )
                ) {
                    Text(text = stringResource(id = android.R.string.cancel))
                }
                Spacer(modifier = Modifier.width(16.dp))
                OutlinedButton(
                    onClick = { onSetTimerOkButtonClicked(selectedValue) },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(containerColor = MaterialTheme.colorScheme.surface),
                    border = ButtonDefaults.outlinedButtonBorder.copy(
                        brush = Brush.linearGradient(
                            listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.primary)
                        )
                    )
                ) {
                    Text(text = stringResource(id = android.R.string.ok))
                }
                Spacer(modifier = Modifier.width(16.dp))
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}
