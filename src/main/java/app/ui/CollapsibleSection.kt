package app.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One header of the about drawer. A section with rows expands to show them; one without rows acts
 * as a link.
 */
data class CollapsibleSection(
    val title: String,
    val icon: ImageVector?,
    val rows: List<String>
)
