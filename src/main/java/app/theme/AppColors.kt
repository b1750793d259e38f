/*
 * Holds the app's fixed palette as private Color values plus two diagonal gradient brushes, and
 * exposes each through a read-only getter that AppTheme and the container-color classes read. The
 * public names do not always match the private value they return: container returns GradientEnd,
 * while surface and background return their own fields. The getters at the bottom are the only
 * place where this mapping is set.
 */
package app.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object AppColors {

    private val Primary = Color(0xFF27090C)
    private val Secondary = Color(0xFF92AD1C)
    private val Background = Color(0xFFFFFFFF)
    private val Surface = Color(0xFFFFFFFF)
    private val Error = Color(0xFF2F80ED)

    private val OnPrimary = Color(0xFFF4F4F4)
    private val OnSurface = Color(0xFFFFFFFF)

    // Gradient Colors
    private val GradientStart = Color(0xFFE43547)
    private val GradientEnd = Color(0xFFC21B92)

    private val Tertiary = Color(0xFF4F4F4F)
    private val SurfaceVariant = Color(0xFF9AD476)
    private val Outline = Color(0xFF4F4F4F)
    private val Variant = Color(0xFF4F4F4F)
    private val Green = Color(0xFF27AE60)

    /**
     * The leading 0x1A byte is the alpha channel of the ARGB value, so this black is mostly
     * transparent.
     */
    private val Ripple = Color(0x1A000000)

    // Diagonal gradients between the two gradient colors, running in opposite directions
    private val LightScheme = Brush.linearGradient(
        colors = listOf(GradientStart, GradientEnd),
        start = Offset(0f, Float.POSITIVE_INFINITY),
        end = Offset(Float.POSITIVE_INFINITY, 0f)
    )

    /**
     * Compose replaces infinite offsets with the drawn width or height when it builds the shader.
     * This brush therefore runs from the top-right corner to the bottom-left, and LightScheme runs
     * from the bottom-left to the top-right.
     */
    private val DarkScheme = Brush.linearGradient(
        colors = listOf(GradientStart, GradientEnd),
        start = Offset(Float.POSITIVE_INFINITY, 0f),
        end = Offset(0f, Float.POSITIVE_INFINITY)
    )

    /**
     * Each getter returns the same stored instance on every read and computes nothing.
     */
    val onPrimary get() = OnPrimary
    val darkScheme get() = DarkScheme
    val container get() = GradientEnd
    val gradientStart get() = GradientStart
    val surfaceVariant get() = SurfaceVariant
    val error get() = Error
    val tertiary get() = Tertiary
    val surface get() = Surface
    val background get() = Background
    val outline get() = Outline
    val primary get() = Primary
    val lightScheme get() = LightScheme
    val ripple get() = Ripple
    val secondary get() = Secondary
    val onSurface get() = OnSurface

}
