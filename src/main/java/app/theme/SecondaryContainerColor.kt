/*
 * Works as a callable color: on each call it recomputes a lighter shade of AppColors.secondary,
 * keeping hue and saturation, and the companion holds one shared instance.
 */
package app.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils

internal class SecondaryContainerColor : () -> Color {
    companion object {
        val Instance = SecondaryContainerColor()
    }

    // Secondary color with its HSL lightness moved halfway towards white
    fun computeSecondaryContainer(): Color {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(AppColors.secondary.toArgb(), hsl)
        // Lightness L becomes (1 + L) / 2, so 0.4 becomes 0.7 and 1.0 stays 1.0.
        hsl[2] = hsl[2] + (1f - hsl[2]) * 0.5f
        return Color(ColorUtils.HSLToColor(hsl))
    }

    override fun invoke(): Color = computeSecondaryContainer()


}
