/*
 * Works as a callable color: on each call it recomputes a darker shade of AppColors.secondary, and
 * the companion holds one shared instance.
 */
package app.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils

internal class PrimaryContainerColor : () -> Color {
    companion object {
        val Instance = PrimaryContainerColor()
    }

    // Secondary color with its HSL lightness halved
    fun computePrimaryContainer(): Color {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(AppColors.secondary.toArgb(), hsl)
        // HSL lightness lies in 0..1, so 0.4 becomes 0.2, and the result stays in range for any
        // input.
        hsl[2] = hsl[2] * 0.5f
        return Color(ColorUtils.HSLToColor(hsl))
    }

    override fun invoke(): Color = computePrimaryContainer()


}
