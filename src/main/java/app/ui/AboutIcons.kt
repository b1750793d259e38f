/*
 * Each name is a getter rather than a stored field, so every access reads the matching Material
 * filled icon again and nothing is kept. A section header can take one of these for its
 * ImageVector, or none, since CollapsibleSection allows a null icon.
 */
package app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Widgets
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Icons of the about drawer: one per section, and the arrows and link mark at a header's end.
 */
object AboutIcons {
    /**
     * The names follow the drawer entries, not the artwork. For example, permissions draws the
     * Security shield and legal draws the Gavel, so rename here rather than at each caller.
     */
    val link: ImageVector get() = Icons.Filled.Link
    val expandLess: ImageVector get() = Icons.Filled.ExpandLess
    val expandMore: ImageVector get() = Icons.Filled.ExpandMore
    val alarm: ImageVector get() = Icons.Filled.Alarm
    val widget: ImageVector get() = Icons.Filled.Widgets
    /**
     * Changing the icon returned here changes it on every screen that reads
     * AboutIcons.permissions.
     */
    val permissions: ImageVector get() = Icons.Filled.Security
    val legal: ImageVector get() = Icons.Filled.Gavel
    val privacy: ImageVector get() = Icons.Filled.PrivacyTip
    val moreApps: ImageVector get() = Icons.Filled.Apps
    val share: ImageVector get() = Icons.Filled.Share
}
