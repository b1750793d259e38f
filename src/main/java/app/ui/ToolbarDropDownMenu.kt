/*
 * Shows the icon at selectedIndex as a toolbar button, and tapping it toggles a dropdown that
 * lists every icon in iconList. Choosing an entry reports its index through onMenuItemClicked and
 * closes the menu. Only the open or closed flag is held here. The selected index belongs to the
 * caller, so the button icon changes only when the caller recomposes with a new selectedIndex.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
fun ToolbarDropDownMenu(iconList: List<ImageVector>, selectedIndex: Int, onMenuItemClicked: (Int) -> Unit) {
    // Remembered so the flag survives recomposition; it goes back to closed when the composable
    // leaves the composition.
    var expanded by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopEnd,
    ) {
        // Icon button to open the dropdown
        IconButton(
            onClick = { expanded = !expanded },
        ) {
            // selectedIndex must be a valid index into iconList, so an empty list or an
            // out-of-range index throws here.
            Icon(
                imageVector = iconList[selectedIndex],
                contentDescription = "",
                tint = MaterialTheme.colorScheme.onSurface
            )
        }

        // Dropdown menu
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.background(
                color = MaterialTheme.colorScheme.surface
            ),
        ) {
            // The value passed back is the icon's position in iconList, so tapping the third icon
            // calls onMenuItemClicked(2).
            iconList.forEachIndexed { index, icon ->
                IconButton(
                    onClick = {
                        onMenuItemClicked(index)
                        expanded = false
                    },
                ) {
                    Icon(imageVector = icon, contentDescription = null, tint = MaterialTheme.colorScheme.onSurface)
                }
            }
        }
    }
}
