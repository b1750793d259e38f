/*
 * Bundles an icon and a label with the UserAction it represents; every field is read-only.
 */
package app.ui

import androidx.compose.ui.graphics.vector.ImageVector
import app.ringtone.permission.UserAction

class ActionItem(
    val icon: ImageVector,
    val label: String,
    val userAction: UserAction
)
