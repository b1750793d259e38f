/*
 * Shows a rotated signal-bars icon beside a checkbox and reports each toggle of a fade-in flag to
 * the caller. The flag lives only in this composable's remembered state and starts unchecked. Both
 * a row click and a checkbox change update it, then pass the new value to onFadeInClicked.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SignalCellular4Bar
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import app.theme.AppColors

@Composable
fun FadeInCheckBox(onFadeInClicked: (Boolean)-> Unit) {
    // Remembered without keys, so the value survives recomposition, but the caller can neither set
    // nor reset it.
    val checked = remember {
        mutableStateOf(false)
    }
    Row(
        modifier = Modifier
            .clickable {
                // Flip first, then report, so the callback gets the new value: from false, a row
                // click stores true and invokes onFadeInClicked(true).
                checked.value = !checked.value
                onFadeInClicked.invoke(checked.value)
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceEvenly
    ) {
        // The rotation affects drawing only; layout still reserves 16dp of padding on each side of
        // the 24dp icon, 56dp wide.
        Icon(
            modifier = Modifier
                .rotate(90f)
                .padding(horizontal = 16.dp)
                .size(24.dp),
            imageVector = Icons.Default.SignalCellular4Bar,
            contentDescription = "",
            tint = MaterialTheme.colorScheme.onBackground
        )
        // Stores the value the checkbox reports instead of flipping it, then reports that same
        // value.
        Checkbox(
            checked = checked.value,
            onCheckedChange = { setChecked ->
                checked.value = setChecked
                onFadeInClicked.invoke(checked.value)
            },
            enabled = true,
            colors = CheckboxDefaults.colors(
                checkedColor = MaterialTheme.colorScheme.onBackground,
                uncheckedColor = MaterialTheme.colorScheme.onBackground,
                checkmarkColor = AppColors.container
            ),
        )
    }
}
