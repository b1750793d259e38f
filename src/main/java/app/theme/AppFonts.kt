package app.theme

import androidx.compose.ui.unit.sp

/**
 * Font sizes used outside the typography; B4 is the body size of AppTypography's bodyLarge.
 */
object AppFonts {
    val B4 = 16.sp
}
