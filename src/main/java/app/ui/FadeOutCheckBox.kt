/*
 * Shows a checkbox and a rotated signal icon side by side in one clickable row, styled in the
 * theme's onPrimary colour. The checked value is kept inside the composable, so the caller only
 * learns of changes through the callback and cannot set the value.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SignalCellular4Bar
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import app.theme.AppColors

/**
 * Tapping the row or the box flips one shared state and passes the new value to onFadeOutClicked.
 */
@Composable
fun FadeOutCheckBox(
    onFadeOutClicked: (Boolean) -> Unit
) {
    // Starts unchecked every time this enters composition and survives recompositions through
    // remember; the parameter plays no part in it.
    var ischecked by remember {
        mutableStateOf(false)
    }

    Row(
        modifier = Modifier.clickable(
            onClick = {
                ischecked = !ischecked
                onFadeOutClicked(ischecked)
            }
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // onCheckedChange is given the negation of the current value, so tapping the box gives the
        // same flip and callback as tapping the row.
        Checkbox(
            checked = ischecked,
            onCheckedChange = {
                ischecked = it
                onFadeOutClicked(ischecked)
            },
            enabled = true,
            colors = CheckboxDefaults.colors(
                checkedColor = MaterialTheme.colorScheme.onPrimary,
                uncheckedColor = MaterialTheme.colorScheme.onPrimary,
                checkmarkColor = AppColors.container
            )
        )
        // Padding comes before size, so the glyph stays 24dp while taking 16dp on each side (56dp
        // wide). The -90 degree rotate only changes drawing, not layout.
        Icon(
            imageVector = Icons.Default.SignalCellular4Bar,
            contentDescription = "",
            modifier = Modifier
                .rotate(-90f)
                .padding(horizontal = 16.dp)
                .size(24.dp),
            tint = MaterialTheme.colorScheme.onPrimary
        )
    }
}
