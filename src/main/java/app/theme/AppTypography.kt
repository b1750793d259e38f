/*
 * Supplies the Typography used by AppTheme; only bodyLarge is customised, and every other style
 * keeps the Material3 default from the constructor.
 */
package app.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

object AppTypography {
    private val Typography = Typography(
      bodyLarge = TextStyle(
          fontFamily = FontFamily.Default,
          fontSize = 16.sp,
          lineHeight = 24.sp,
          letterSpacing = 0.5.sp,
          fontWeight = FontWeight.Normal
      )
    )
    val typography get() = Typography
}
