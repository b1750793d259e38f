package app.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

import d2.l_2
import d2.z_2

object AppTypography {
    /**
     * Only bodyLarge is set; every other style keeps the Material3 defaults.
     */
    private val Typography = Typography(
      bodyLarge = TextStyle(
          fontFamily = l_2.b.a(),
          fontSize = 16.sp,
          lineHeight = 24.sp,
          letterSpacing = 0.5.sp,
          fontWeight = z_2.b.d()
      )
    )
    val typography get() = Typography
}
